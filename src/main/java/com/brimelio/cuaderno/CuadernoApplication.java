/*
 * Keeps app-wide state: a list of subject snapshots with student counts, the selected subject, and
 * a user-chosen locale. onCreate borrows the database helper to load subjects, then releases it.
 * It also applies the locale stored under "idiomaPref", which onConfigurationChanged applies
 * again. loadAsignaturas can be called again later, for example after an import; it rebuilds the
 * list and reselects the subject whose id setAsignaturaSeleccionada saved in preferences.
 */
package com.brimelio.cuaderno;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.database.SubjectSnapshot;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.util.LogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CuadernoApplication extends Application {
    /**
     * List of SubjectSnapshot. If the query throws, it keeps its previous value, which is null
     * before the first successful load.
     */
    private List asignaturas;
    private SubjectSnapshot asignaturaSeleccionada;
    /**
     * Null means no preference is set and the device locale is left alone.
     */
    private Locale locale;

    @Override
    public void onCreate() {
        super.onCreate();
        DatabaseHelper helper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        loadAsignaturas(helper);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String idioma = prefs.getString("idiomaPref", null);
        if (TextUtils.isEmpty(idioma)) {
            locale = null;
        } else {
            // The value is split at the first underscore. For example, "es" gives Locale("es") and
            // "pt_BR" gives Locale("pt", "BR").
            int pos = idioma.indexOf('_');
            if (pos < 0) {
                locale = new Locale(idioma);
            } else {
                locale = new Locale(idioma.substring(0, pos), idioma.substring(pos + 1));
            }
            Locale.setDefault(locale);
            Configuration conf = new Configuration();
            conf.locale = locale;
            getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
        }
        // Balances the getHelper call above; loadAsignaturas does not keep the helper.
        OpenHelperManager.releaseHelper();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The incoming configuration carries the device locale, so the chosen locale is written
        // into a copy of it and applied again.
        if (locale != null) {
            Configuration conf = new Configuration(newConfig);
            conf.locale = locale;
            Locale.setDefault(locale);
            getResources().updateConfiguration(conf, getResources().getDisplayMetrics());
        }
    }

    public final List getAsignaturas() {
        return asignaturas;
    }

    public final SubjectSnapshot getAsignaturaSeleccionada() {
        return asignaturaSeleccionada;
    }

    public final boolean setAsignaturaSeleccionada(SubjectSnapshot asignatura) {
        // Compares by subjectId, so passing a different object for the same subject returns false
        // and writes nothing. The id is saved with apply, which writes asynchronously.
        if (asignaturaSeleccionada == null || asignaturaSeleccionada.subjectId != asignatura.subjectId) {
            asignaturaSeleccionada = asignatura;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("asignatura_seleccionada", asignaturaSeleccionada.subjectId);
            editor.apply();
            return true;
        }
        return false;
    }

    /**
     * Builds one snapshot per subject in "orden" order. Each snapshot runs a raw query that joins
     * students to this subject and returns a single row: the count and two sums.
     */
    public final void loadAsignaturas(DatabaseHelper helper) {
        Dao asignaturaDao = helper.getAsignaturaDao();
        try {
            List result = new ArrayList();
            QueryBuilder query = asignaturaDao.queryBuilder();
            query.orderBy("orden", true);
            List asignaturas = asignaturaDao.query(query.prepare());
            if (asignaturas != null) {
                for (Object obj : asignaturas) {
                    Asignatura asignatura = (Asignatura) obj;
                    SubjectSnapshot snapshot = new SubjectSnapshot(asignatura);
                    GenericRawResults rawResults =
                            asignaturaDao.queryRaw("SELECT count(alumnos._id), sum(atencionEspecial), sum(repetidor) FROM alumnos, alumnos_asignaturas WHERE alumnos._id = alumno_id AND asignatura_id = ?",
                                    Integer.toString(asignatura.getId()));
                    if (rawResults != null) {
                        String[] counts = (String[]) rawResults.getFirstResult();
                        if (counts != null && counts.length == 3) {
                            // These counts are stored in fields named numAlumnos, numEspeciales and numRepetidores.
                            snapshot.numAlumnos = counts[0] == null ? "0" : counts[0];
                            snapshot.numEspeciales = counts[1] == null ? "0" : counts[1];
                            snapshot.numRepetidores = counts[2] == null ? "0" : counts[2];
                        }
                    }
                    // Closed on each iteration, so a large subject list does not keep one open
                    // result set per subject.
                    if (rawResults != null) {
                        rawResults.close();
                    }
                    result.add(snapshot);
                }
            }
            this.asignaturas = result;
        } catch (SQLException e) {
            LogUtil.error("CuadernoApplication", e);
        }
        // Reads the field, not the local list in the try block. The first subject is the default;
        // a saved id of 0 or one no longer present keeps it. For example, saved 7 with ids 3 and 7
        // selects 7, and saved 9 selects 3. An empty or null list leaves the selection null.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int asignaturaSaved = prefs.getInt("asignatura_seleccionada", 0);
        asignaturaSeleccionada = null;
        if (asignaturas != null && !asignaturas.isEmpty()) {
            asignaturaSeleccionada = (SubjectSnapshot) asignaturas.get(0);
            if (asignaturaSaved > 0) {
                for (Object asignatura : asignaturas) {
                    SubjectSnapshot snapshot = (SubjectSnapshot) asignatura;
                    if (snapshot.subjectId == asignaturaSaved) {
                        asignaturaSeleccionada = snapshot;
                        break;
                    }
                }
            }
        }
    }
}
