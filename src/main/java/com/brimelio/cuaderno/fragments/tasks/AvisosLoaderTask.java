package com.brimelio.cuaderno.fragments.tasks;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.brimelio.cuaderno.modelo.Aviso;
import com.brimelio.cuaderno.util.AvisosRepository;
import com.brimelio.cuaderno.util.LogUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Loads notices, fetching new ones only when the stored check date is more than a day old.
 */
final class AvisosLoaderTask extends AsyncTask<Date, Void, List> {

    private AvisosRepository syncProxy;
    private Dao dao;
    private SharedPreferences.Editor prefEditor;
    final AvisosTaskFragment owner;

    public AvisosLoaderTask(AvisosTaskFragment owner, AvisosRepository syncProxy, Dao dao,
                            SharedPreferences.Editor prefEditor) {
        super();
        this.owner = owner;
        this.syncProxy = syncProxy;
        this.dao = dao;
        this.prefEditor = prefEditor;
    }

    @Override
    protected List doInBackground(Date... params) {
        List result = null;
        Calendar today = GregorianCalendar.getInstance();
        today.add(Calendar.DAY_OF_YEAR, -1);
        Date yesterday = today.getTime();
        // params[0] is the last check date; if it is newer than yesterday the remote fetch is
        // skipped.
        if (params[0].compareTo(yesterday) < 0) {
            // Solicitamos los avisos a partir de la fecha indicada
            List data = syncProxy.fetchAvisos(params[0]);
            // Si se han recibido datos...
            if (data != null && !data.isEmpty()) {
                try {
                    // ...borrar los anteriores...
                    // The old notices are replaced only when the fetch returned data, so an empty
                    // or failed fetch keeps them.
                    dao.delete(dao.deleteBuilder().prepare());
                    // ...guardarlos...
                    for (Object object : data) {
                        Aviso aviso = (Aviso) object;
                        dao.create(aviso);
                    }
                    // ...y dejarlos para devolverlos
                    result = data;
                } catch (Exception ex) {
                    LogUtil.error("AvisosTaskFragment", ex);
                    // If saving fails, the fetched list is still kept as the result in case the
                    // query below also fails.
                    result = data;
                }
            }
            // This undoes the minus one day from above, so the stored value is the current time.
            today.add(Calendar.DAY_OF_YEAR, +1);
            // En cualquier caso, guardar la fecha comprobada para no repetir la consulta
            // hasta que pase un día
            prefEditor.putLong("fechaAvisosPref", today.getTimeInMillis()).commit();
        }
        // Devolver los avisos guardados, ordenados por fecha
        try {
            QueryBuilder qb = dao.queryBuilder().orderBy("fecha", false);
            // The result is always re-read from the table when possible, newest first, replacing
            // the fetched list.
            result = dao.query(qb.prepare());
        } catch (Exception ex) {
            LogUtil.error("AvisosTaskFragment", ex);
        }
        return result;
    }

    @Override
    protected final void onPostExecute(List result) {
        if (owner.listener != null) owner.listener.showAvisos(result);
        else owner.avisos = result;
    }
}
