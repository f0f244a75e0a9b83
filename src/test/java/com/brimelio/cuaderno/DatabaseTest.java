/*
 * Checks two database behaviours on the shared ORMLite helper under Robolectric. The first is how
 * CuadernoApplication.loadAsignaturas builds its subject list and the selected subject's counts;
 * the second is which marks DbQueries.findNotasByAsignaturaFecha returns for a date range. The
 * helper methods create rows directly through the DAOs and return the entities carrying their
 * generated ids. Tests chain them in dependency order: subject, then students linked to subjects,
 * evaluation, criterion and mark.
 */
package com.brimelio.cuaderno;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.database.DbQueries;
import com.brimelio.cuaderno.database.SubjectSnapshot;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.alumnos.AlumnoAsignatura;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.modelo.cursos.Criterio;
import com.brimelio.cuaderno.modelo.cursos.Evaluacion;
import com.brimelio.cuaderno.modelo.datos.Nota;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private CuadernoApplication app;
    private DatabaseHelper db;

    @Before
    public void setUp() {
        app = (CuadernoApplication) RuntimeEnvironment.getApplication();
        db = OpenHelperManager.getHelper(app, DatabaseHelper.class);
    }

    @After
    public void tearDown() {
        OpenHelperManager.releaseHelper();
    }

    /**
     * Every subject gets base 10; orden sets its position among the subjects.
     */
    private Asignatura subject(String materia, int orden) throws Exception {
        Asignatura a = new Asignatura();
        a.setMateria(materia);
        a.setOrden(orden);
        a.setBase(10);
        db.getAsignaturaDao().create(a);
        return a;
    }

    /**
     * The student is created first so that its generated id is set before one AlumnoAsignatura
     * link per subject is stored.
     */
    private Alumno student(String nombre, boolean repetidor, Asignatura... asignaturas) throws Exception {
        Alumno alumno = new Alumno();
        alumno.setNombre(nombre);
        alumno.setRepetidor(repetidor);
        db.getAlumnoDao().create(alumno);
        for (Asignatura a : asignaturas) {
            db.getAlumnoAsignaturaDao().create(new AlumnoAsignatura(alumno, a));
        }
        return alumno;
    }

    private Evaluacion evaluation(Asignatura a) throws Exception {
        Evaluacion e = new Evaluacion(a, "Primera", null);
        e.setSesiones(20);
        db.getEvaluacionDao().create(e);
        return e;
    }

    private Criterio criterion(Evaluacion e, String nombre, double peso) throws Exception {
        Criterio c = new Criterio();
        c.setEvaluacion(e);
        c.setNombre(nombre);
        c.setPeso(peso);
        c.setBase(10);
        db.getCriterioDao().create(c);
        return c;
    }

    /**
     * The mark's evaluation is taken from the criterion, so the two always agree.
     */
    private Nota mark(Alumno alumno, Asignatura a, Criterio c, double valor, Date fecha) throws Exception {
        Nota n = new Nota();
        n.setAlumno(alumno);
        n.setAsignatura(a);
        n.setEvaluacion(c.getEvaluacion());
        n.setCriterio(c);
        n.setNota(valor);
        n.setFecha(fecha);
        db.getNotaDao().create(n);
        return n;
    }

    @Test
    public void loadAsignaturasCountsStudentsAndKeepsTheSavedSelection() throws Exception {
        Asignatura first = subject("Lengua", 0);
        Asignatura second = subject("Historia", 1);
        student("Ana", true, second);
        student("Luis", false, first, second);
        // Saves the second subject as the selection before loading, so loadAsignaturas must
        // restore that choice.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("asignatura_seleccionada", second.getId()).commit();

        app.loadAsignaturas(db);

        SubjectSnapshot selected = app.getAsignaturaSeleccionada();
        assertEquals(second.getId(), selected.id);
        // Historia has both students, so the count is 2; only Ana repeats, so the repeater count
        // is 1. Both counts come back as strings.
        assertEquals("2", selected.numAlumnos);
        assertEquals("1", selected.numRepetidores);
        assertEquals(2, app.getAsignaturas().size());
    }

    @Test
    public void marksByDateRangeKeepTheEndDayAndLeaveOutOthers() throws Exception {
        Asignatura a = subject("Lengua", 0);
        Alumno alumno = student("Ana", false, a);
        Criterio c = criterion(evaluation(a), "Examen", 100);
        // One day in milliseconds, 86400000; every date below is a whole number of days after the
        // epoch.
        long day = 24L * 60 * 60 * 1000;
        Date from = new Date(10 * day);
        Date to = new Date(12 * day);
        // Day 9 falls before the range and must be left out, day 11 falls inside, and day 12
        // equals the end and must be kept.
        mark(alumno, a, c, 5, new Date(9 * day));
        mark(alumno, a, c, 6, new Date(11 * day));
        mark(alumno, a, c, 7, to);

        List<Nota> notas = DbQueries.findNotasByAsignaturaFecha(db.getNotaDao(), a.getId(), from, to);

        assertEquals(2, notas.size());
        // Results come newest first: the day-12 mark (7) before the day-11 mark (6).
        assertEquals(7.0, notas.get(0).getNota(), 0);
        assertEquals(6.0, notas.get(1).getNota(), 0);
    }
}
