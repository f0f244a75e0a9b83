/*
 * Runs a background check for new notices, stores them and posts a notification when any arrived.
 * onHandleIntent calls fetchNewAvisos, which throttles itself with a timestamp kept in the private
 * "AvisosPref" preferences. Only when the last check is more than a day old does it ask
 * AvisosRepository for a count since then, fetch the list, delete every stored Aviso row and
 * insert the new ones. scheduleAvisos registers a daily alarm that starts this service.
 */
package com.brimelio.cuaderno.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.brimelio.cuaderno.InicioActivity;
import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.Aviso;
import com.brimelio.cuaderno.util.AvisosRepository;
import com.brimelio.cuaderno.util.LogUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Servicio que se lanza en segundo plano y que se encarga de comprobar si hay avisos nuevos,
 * guardarlos y mostrar una notificación
 * 
 */
public class AvisosService extends IntentService {

    private static final String TAG = "AvisosService";

    // Actualizar la información de avisos cada día (24 * 60 * 60 * 1000)
    private static final long UPDATE_DELAY = AlarmManager.INTERVAL_DAY;
    /**
     * Key holding the time the last check started, in epoch milliseconds.
     */
    private static final String FECHA_AVISOS_PREF = "fechaAvisosPref";

    /**
     * Inicializa el servicio
     */
    public AvisosService() {
        super(TAG);
    }

    /**
     * @see android.app.IntentService#onHandleIntent(android.content.Intent)
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        /*
         * Si se han descargado nuevos avisos, mostrar una notificación en la barra
         */

        if (fetchNewAvisos(this) > 0) {
            // Reached only when the repository reported a positive count, whether or not the rows
            // were then stored.
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // instantiate the notification builder
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.alerta_barra)
                            .setTicker(getString(R.string.notificacion_ticker))
                            .setContentTitle(getString(R.string.notificacion_titulo))
                            .setContentText(getString(R.string.notificacion_mensaje))
                            .setAutoCancel(true);
            Intent notificationIntent = new Intent(this, InicioActivity.class);
            notificationIntent.putExtra("avisos", true);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent intencionPendiente =
                    PendingIntent.getActivity(this, 0, notificationIntent, 0);

            builder.setContentIntent(intencionPendiente);

            // Posting under a fixed id replaces any earlier notice notification instead of adding
            // another.
            mNotificationManager.notify(R.id.notificacion_avisos, builder.build());

        }

    }

    private static int fetchNewAvisos(Context context) {
        LogUtil.debug(TAG, "Comprobando avisos", null);
        int nuevosAvisos = 0;
        SharedPreferences preferencias = context.getSharedPreferences("AvisosPref", Context.MODE_PRIVATE);

        // With no saved value the default 0 is the epoch, so the first run always counts as stale.
        Long lastUpdateMillis = preferencias.getLong(FECHA_AVISOS_PREF, 0L);
        Date fechaActualizado = new Date(lastUpdateMillis);

        Calendar limiteUltimaActualizacion = GregorianCalendar.getInstance();
        limiteUltimaActualizacion.add(Calendar.DAY_OF_YEAR, -1);

        // Example: if the last check was Monday 10:00, a run on Tuesday 09:00 gets a limit of
        // Monday 09:00, the saved time is later, and nothing is fetched. A run on Tuesday 11:00
        // gets a limit of Monday 11:00, and the fetch goes ahead.
        if (fechaActualizado.compareTo(limiteUltimaActualizacion.getTime()) < 0) {

            AvisosRepository repositorioAvisos = AvisosRepository.getInstance();

            /*
             * Contar cuántos avisos nuevos hay
             */
            int totalAvisos = repositorioAvisos.fetchAvisosCount(fechaActualizado);

            // A negative count leaves the result at 0, so no rows change and no notification is
            // shown, yet the timestamp below is still written.
            if (totalAvisos >= 0) {
                nuevosAvisos = totalAvisos;
                if (nuevosAvisos > 0) {

                    List<Aviso> avisos = repositorioAvisos.fetchAvisos(fechaActualizado);

                    if (avisos != null && !avisos.isEmpty()) {
                        DatabaseHelper dbHelper =
                                OpenHelperManager.getHelper(context, DatabaseHelper.class);
                        Dao<Aviso, Integer> avisoDao = dbHelper.getAvisoDao();
                        // The delete and the inserts share one try. An exception partway through
                        // is only logged and leaves whatever rows were created before it.
                        try {
                            // borrar los avisos antiguos
                            avisoDao.delete(avisoDao.deleteBuilder().prepare());
                            // añadir los avisos nuevos
                            for (Aviso aviso : avisos) {
                                avisoDao.create(aviso);
                            }
                        } catch (Exception e) {
                            // No tiramos abajo la aplicación por esto
                            LogUtil.error(TAG, e);
                        }
                    }
                }
            }

            // guardar en las preferencias la fecha actual
            limiteUltimaActualizacion.add(Calendar.DAY_OF_YEAR, 1);
            // Adding the day back restores the instant taken when the check began, so that is the
            // time saved. commit writes synchronously, which suits the worker thread.
            preferencias.edit().putLong(FECHA_AVISOS_PREF, limiteUltimaActualizacion.getTimeInMillis())
                    .commit();
        }

        return nuevosAvisos;

    }

    /**
     * delay is an offset from now: the first run comes that long after the call.
     */
    public static void scheduleAvisos(Context context, long delay) {
        LogUtil.debug(TAG, "Añadiendo alarma", null);

        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call, so
        // AlarmManager replaces the earlier alarm rather than adding one.
        PendingIntent serviceIntent =
                PendingIntent.getService(context, 0, new Intent(context, AvisosService.class),
                        PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // RTC does not wake a sleeping device, and the inexact repeat lets the system shift each
        // firing. A delay of 300000 ms first fires about five minutes after the call, then roughly
        // once a day.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + delay, UPDATE_DELAY, serviceIntent);

    }
}
