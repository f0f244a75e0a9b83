/*
 * Runs at start-up: detects the first run, shows either a welcome dialog or, at most once a day,
 * an interstitial ad, and then moves on. First run is detected by an "INICIADO" flag in a
 * "primeraVez" preference file, and flags in two other preference files also count as an earlier
 * run. showTaskOrDemo either starts a DemoTaskFragment (first run) or opens the main screen.
 * onTaskFinished reloads the subjects into the application before opening it. openMainScreen goes
 * to the community screen when launched with the "avisos" extra, otherwise schedules notices and
 * opens the timetable, and finishes this activity either way.
 */
package com.brimelio.cuaderno;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.fragments.tasks.DemoTaskFragment;
import com.brimelio.cuaderno.fragments.tasks.TaskFragment;
import com.brimelio.cuaderno.fragments.tasks.TaskListener;
import com.brimelio.cuaderno.fragments.tasks.TaskResult;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.services.AvisosService;
import com.brimelio.cuaderno.util.DialogHelper;

import io.fabric.sdk.android.Fabric;

/**
 * Activity de arranque: muestra el aviso de la primera ejecución o un anuncio
 * y después abre la pantalla principal.
 */
public class InicioActivity extends AppCompatActivity implements TaskListener {

    /**
     * Obtained lazily in getDbHelper and released in onDestroy; null means no helper is currently
     * held.
     */
    private DatabaseHelper dbHelper = null;
    /**
     * Created only when an ad is due and the network check passes.
     */
    InterstitialAd interstitialAd;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is set up before any other start-up work.
        Fabric.with(this, new Crashlytics());

        boolean primera = false;
        SharedPreferences settings;
        SharedPreferences.Editor editor = null;
        settings = getSharedPreferences("primeraVez", Activity.MODE_PRIVATE);
        if (!settings.contains("INICIADO")) {
            primera = true;
            editor = settings.edit();
            // The flag is only staged here. It is saved by the single apply at the end of
            // onCreate.
            editor.putBoolean("INICIADO", true);
            // settings is left on the last file checked, and the publicidad timestamp below is
            // read from that same file.
            settings = getSharedPreferences("InicioActivity", Activity.MODE_PRIVATE);
            if (settings.contains("INICIADO")) {
                primera = false;
            } else {
                settings = getSharedPreferences(InicioActivity.class.getName(), Activity.MODE_PRIVATE);
                if (settings.contains("INICIADO")) {
                    primera = false;
                }
            }
        }
        setContentView(R.layout.activity_inicio);
        if (primera) {
            final AlertDialog.Builder builder = DialogHelper.createBuilder(this);
            builder.setTitle(R.string.inicio_dialogo_titulo);
            builder.setMessage(R.string.inicio_dialogo_mensaje);
            builder.setOnCancelListener(new InicioCancelListener(this));
            builder.setPositiveButton(android.R.string.ok, new InicioConfirmListener(this));
            builder.setNegativeButton(android.R.string.cancel, new InicioDialogListener(this));
            builder.show();
        } else {
            // Creamos el intertitial anuncio
            long publicidad = settings.getLong("publicidad", 0);
            final long ahora = System.currentTimeMillis();
            // An ad is due when the stored time lies in the future or is more than a day old.
            // Example: stored yesterday at 10:00 and now 11:00 gives more than DAY_IN_MILLIS, so
            // an ad is loaded.
            if (publicidad > ahora || ahora - publicidad > DateUtils.DAY_IN_MILLIS) {
                // Con una fecha guardada en el futuro no se comprueba la red
                boolean netAlcanzable = true;
                if (publicidad <= ahora) {
                    final ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    netAlcanzable = networkInfo != null && networkInfo.isConnectedOrConnecting();
                }
                if (netAlcanzable) {
                    // The timestamp is staged only when no editor exists yet. When the first-run
                    // flag was just staged, the timestamp is not written.
                    if (editor == null) {
                        editor = settings.edit();
                        editor.putLong("publicidad", ahora);
                    }
                    interstitialAd = new InterstitialAd(this);
                    interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

                    // Crea el Ad request.
                    AdRequest adRequest = new AdRequest.Builder().build();

                    // On this path nothing here continues to the main screen; the ad listener
                    // receives the ad's events.
                    interstitialAd.setAdListener(new InicioAdListener(this));

                    interstitialAd.loadAd(adRequest);
                } else {
                    // Sin red, se continúa sin anuncio.
                    showTaskOrDemo(false);
                }
            } else {
                // Solo muestra anuncio una vez al día
                showTaskOrDemo(false);
            }
        }
        // A single apply saves both the first-run flag and the ad timestamp.
        if (editor != null) {
            editor.apply();
        }
    }
    void showTaskOrDemo(final boolean primeraVez) {
        final FragmentManager fm = getSupportFragmentManager();
        // If a task fragment already exists, nothing new is started. A finished one is handled at
        // once, and a running one is left to call onTaskFinished itself.
        TaskFragment taskFragment = (TaskFragment) fm.findFragmentByTag("task");

        if (taskFragment == null) {
            if (primeraVez) {
                taskFragment = new DemoTaskFragment();
                final Bundle bundle = new Bundle();
                // The demo task is given an empty id array as its argument.
                bundle.putIntArray("argIds", new int[0]);
                taskFragment.setArguments(bundle);
                fm.beginTransaction().add(taskFragment, "task").commit();
            } else {
                openMainScreen();
            }
        } else if (taskFragment.getResult() != null) {
            onTaskFinished(taskFragment.getResult());
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper is released only if getDbHelper actually obtained it, which keeps acquire and
        // release paired.
        if (dbHelper != null) {
            OpenHelperManager.releaseHelper();
            dbHelper = null;
        }
    }

    @Override
    public final DatabaseHelper getDbHelper() {
        if (dbHelper == null) {
            dbHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return dbHelper;
    }

    @Override
    public final void onTaskFinished(final TaskResult result) {
        ((CuadernoApplication) getApplication()).loadAsignaturas(getDbHelper());
        openMainScreen();
    }
    final void openMainScreen() {
        // A launch carrying the "avisos" extra opens the community screen at section 0. Notices
        // are scheduled only on the other path.
        if (getIntent() != null && getIntent().getBooleanExtra("avisos", false)) {
            final Intent intent = new Intent(getApplicationContext(), ComunidadActivity.class);
            intent.putExtra("seccion", 0);
            startActivity(intent);
            finish();
        } else {
            AvisosService.scheduleAvisos(this, 0L);
            startActivity(new Intent(getApplicationContext(), HorarioActivity.class));
            finish();
        }
    }
}
