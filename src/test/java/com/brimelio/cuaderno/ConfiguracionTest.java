/*
 * Robolectric tests drive ConfiguracionActivity and AjustesActivity through clicks, text entries,
 * list choices and spinner selections, then check the ORMLite tables and the application's subject
 * list. Each test seeds rows directly through the shared DatabaseHelper using the small builder
 * helpers. It then opens the activity on a section chosen by the "seccion" extra and acts on the
 * detail fragment hosted in R.id.fragment. setUp makes paused AsyncTasks run on the calling thread
 * and every interaction is followed by idle(), so background work has finished before the
 * assertions read the database. Each controller built is remembered so tearDown can destroy it
 * before the helper obtained in setUp is released.
 */
package com.brimelio.cuaderno;

import static com.brimelio.cuaderno.TestSupport.chooseItem;
import static com.brimelio.cuaderno.TestSupport.idle;
import static com.brimelio.cuaderno.TestSupport.pressOk;
import static com.brimelio.cuaderno.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.fragments.EditarAlumnosFragment;
import com.brimelio.cuaderno.fragments.EditarColumnasTareasFragment;
import com.brimelio.cuaderno.fragments.EditarEquivalenciaFragment;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.alumnos.AlumnoAsignatura;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.modelo.cursos.ColorTarea;
import com.brimelio.cuaderno.modelo.cursos.ColumnaTarea;
import com.brimelio.cuaderno.modelo.cursos.Criterio;
import com.brimelio.cuaderno.modelo.cursos.Equivalencia;
import com.brimelio.cuaderno.modelo.cursos.Evaluacion;
import com.brimelio.cuaderno.modelo.cursos.TablaEquivalencia;
import com.brimelio.cuaderno.modelo.cursos.Tarea;
import com.brimelio.cuaderno.modelo.datos.Asistencia;
import com.brimelio.cuaderno.modelo.datos.Nota;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Configuración de asignaturas, evaluaciones, criterios, tareas, equivalencias, alumnos y ajustes. */
@RunWith(RobolectricTestRunner.class)
public class ConfiguracionTest {

    /**
     * Application instance whose loaded subject list is compared with the database after saves,
     * copies and deletions.
     */
    private CuadernoApplication app;
    /**
     * Helper obtained once in setUp and released once in tearDown; tests use it both to seed rows
     * and to read back results.
     */
    private DatabaseHelper db;
    /**
     * Most recently opened activity; open() replaces it, so click, detail, row and select always
     * act on the latest screen.
     */
    private ConfiguracionActivity activity;
    /**
     * Every controller built in a test, including the one for AjustesActivity, so tearDown can
     * pause, stop and destroy each.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Shared counter for subject and evaluation order; JUnit makes a fresh instance per test, so
     * it starts at 0 and the first subject gets 1, an evaluation created after it gets 2, and so
     * on.
     */
    private int orden;

    @Before
    public void setUp() {
        // Running AsyncTask work inline on the calling thread lets a click's background save, copy
        // or delete complete before the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = (CuadernoApplication) RuntimeEnvironment.getApplication();
        // OpenHelperManager counts references; this acquisition is balanced by the single
        // releaseHelper call in tearDown.
        db = OpenHelperManager.getHelper(app, DatabaseHelper.class);
    }

    @After
    public void tearDown() {
        // Destroying the activities releases their database helpers, so the next test gets a fresh database.
        for (ActivityController<?> controller : controllers) controller.pause().stop().destroy();
        // Runs after the controllers are destroyed, matching the getHelper call in setUp.
        OpenHelperManager.releaseHelper();
    }

    /**
     * Creates a subject with a fixed level and group, then calls loadAsignaturas so the
     * application's list includes it before any screen is opened.
     */
    private Asignatura subject(String materia) throws Exception {
        Asignatura a = new Asignatura();
        a.setMateria(materia);
        a.setNivel("1º ESO");
        a.setGrupo("A");
        a.setOrden(++orden);
        db.getAsignaturaDao().create(a);
        app.loadAsignaturas(db);
        return a;
    }

    /**
     * Creates an evaluation taking the next shared order value; the third constructor argument is
     * passed as null.
     */
    private Evaluacion evaluation(Asignatura a, String nombre) throws Exception {
        Evaluacion e = new Evaluacion(a, nombre, null);
        e.setOrden(++orden);
        db.getEvaluacionDao().create(e);
        return e;
    }

    /**
     * Creates a criterion with only a name and evaluation; the copy and delete tests count rows
     * and never read its other fields.
     */
    private Criterio criterion(Evaluacion e, String nombre) throws Exception {
        Criterio c = new Criterio();
        c.setNombre(nombre);
        c.setEvaluacion(e);
        db.getCriterioDao().create(c);
        return c;
    }

    /**
     * Creates a task with only a subject and name, enough for the copy, column and stale-row
     * tests.
     */
    private Tarea task(Asignatura a, String nombre) throws Exception {
        Tarea t = new Tarea();
        t.setAsignatura(a);
        t.setNombre(nombre);
        db.getTareaDao().create(t);
        return t;
    }

    /**
     * Takes a raw Dao so any DAO returned by the helper can be counted; countOf returns the number
     * of rows in the whole table.
     */
    private long count(Dao dao) throws Exception {
        return dao.countOf();
    }

    /**
     * A negative section omits the extra, and the test shows the activity then shows its section
     * list; setup() runs the activity through create, start and resume before idle flushes queued
     * main-thread work.
     */
    private void open(int seccion) {
        Intent intent = new Intent(app, ConfiguracionActivity.class);
        if (seccion >= 0) intent.putExtra("seccion", seccion);
        ActivityController<ConfiguracionActivity> controller = Robolectric.buildActivity(ConfiguracionActivity.class, intent);
        controllers.add(controller);
        activity = controller.setup().get();
        idle();
    }

    /**
     * The editor for the current section is the fragment in R.id.fragment; tests cast it to
     * ListFragment or check its type.
     */
    private Fragment detail() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /**
     * idle() after the click lets dialogs and fragment changes posted by the handler appear before
     * the next step looks for them.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Asks the adapter of the detail list for the view at a position, passing no view to recycle,
     * so child views can be clicked without depending on list layout.
     */
    private View row(int position) {
        ListView lv = ((ListFragment) detail()).getListView();
        return lv.getAdapter().getView(position, null, lv);
    }

    /**
     * The idle lets the spinner's selection change be dispatched before the test continues.
     */
    private void select(int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        idle();
    }

    @Test
    public void opensSectionsFromExtraAndList() {
        // Extra 4 opens the student editor directly in the detail pane.
        open(4);
        assertTrue(detail() instanceof EditarAlumnosFragment);

        // Without the extra the detail pane holds the section list, so row() here reads that list.
        open(-1);
        ListView lv = ((ListFragment) detail()).getListView();
        // No subject exists yet, so choosing item 1 shows the toast asking to create a course
        // instead of opening its editor.
        lv.performItemClick(row(1), 1, 1);
        idle();
        assertEquals(app.getString(R.string.edit_create_course), ShadowToast.getTextOfLatestToast());
        // Item 6 starts AjustesActivity; the shadow records the started intent at once, so no idle
        // is needed before reading it.
        lv.performItemClick(row(6), 6, 6);
        assertEquals(AjustesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void createsNamesAndSavesSubject() throws Exception {
        // Section 0 is the subject editor; each field click opens a text entry that type() fills
        // in.
        open(0);
        click(R.id.nuevo_curso);
        type(activity, "Lengua");
        click(R.id.nivel);
        type(activity, "2º ESO");
        click(R.id.grupo);
        type(activity, "B");
        click(R.id.guardar_curso);

        // The table was empty before, so the only row is the one just saved.
        Asignatura a = db.getAsignaturaDao().queryForAll().get(0);
        assertEquals(Arrays.asList("Lengua", "2º ESO", "B"), Arrays.asList(a.getMateria(), a.getNivel(), a.getGrupo()));
        // Saving also updates the application's subject list to one entry.
        assertEquals(1, app.getAsignaturas().size());
        assertEquals(app.getString(R.string.editar_asignatura_guardar_exito), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void duplicatesSubjectWithItsData() throws Exception {
        // One evaluation with one criterion and one task, so after the copy each of those tables
        // and the subject table hold exactly 2 rows.
        Asignatura s = subject("Lengua");
        criterion(evaluation(s, "1ª"), "Examen");
        task(s, "Lectura");
        open(0);
        click(R.id.duplicar_curso);

        assertEquals(2, count(db.getAsignaturaDao()));
        // The copy keeps the name with the duplicate suffix appended, so exactly one row matches
        // the combined string.
        assertEquals(1, db.getAsignaturaDao().queryForEq("materia", "Lengua" + app.getString(R.string.duplicate_suffix)).size());
        assertEquals(2, count(db.getEvaluacionDao()));
        assertEquals(2, count(db.getCriterioDao()));
        assertEquals(2, count(db.getTareaDao()));
        assertEquals(2, app.getAsignaturas().size());
    }

    @Test
    public void deletesSubjectWithItsData() throws Exception {
        // Seeds a row in every table tied to the subject: evaluation, criterion, enrolment, mark
        // and attendance.
        Asignatura s = subject("Lengua");
        Evaluacion e = evaluation(s, "1ª");
        Criterio c = criterion(e, "Examen");
        Alumno alumno = new Alumno();
        alumno.setNombre("Ana");
        db.getAlumnoDao().create(alumno);
        db.getAlumnoAsignaturaDao().create(new AlumnoAsignatura(alumno, s));
        Nota nota = new Nota();
        nota.setAlumno(alumno);
        nota.setAsignatura(s);
        nota.setEvaluacion(e);
        nota.setCriterio(c);
        nota.setFecha(new Date());
        db.getNotaDao().create(nota);
        Asistencia falta = new Asistencia();
        falta.setAlumno(alumno);
        falta.setAsignatura(s);
        falta.setFecha(new Date());
        db.getAsistenciaDao().create(falta);

        open(0);
        click(R.id.eliminar_curso);
        // Confirms the deletion dialog; nothing is removed before this.
        pressOk();

        // Every table that refers to the subject must be empty after the cascade.
        for (Dao dao : new Dao[] {db.getAsignaturaDao(), db.getEvaluacionDao(), db.getCriterioDao(),
                db.getAlumnoAsignaturaDao(), db.getNotaDao(), db.getAsistenciaDao()}) {
            assertEquals(0, count(dao));
        }
        // The student row itself survives, because students exist apart from any subject.
        assertEquals(1, count(db.getAlumnoDao()));
        assertTrue(app.getAsignaturas().isEmpty());
    }

    @Test
    public void createsEvaluationsWithSessionsWeightAndOrder() throws Exception {
        subject("Lengua");
        // Section 1 is the evaluation editor; a subject has to exist for it to have somewhere to
        // add evaluations.
        open(1);
        click(R.id.nueva_evaluacion);
        type(activity, "1ª Evaluación");
        // 30 sessions are typed and checked later as getSesiones() == 30.
        click(R.id.sesiones);
        type(activity, "30");
        click(R.id.peso);
        chooseItem(2);    // otro peso: confirma dejar el peso inicial y pide el valor
        pressOk();
        type(activity, "100");
        // Starts a second evaluation after the first one has been entered.
        click(R.id.nueva_evaluacion);
        type(activity, "2ª Evaluación");
        click(R.id.orden);
        chooseItem(0);    // la segunda pasa al primer puesto
        // Order traced: the first evaluation sits at 1 and the second would be 2, but moving the
        // second to the first place pushes the first to 2, which the assertions below expect.
        click(R.id.guardar_evaluacion);

        Evaluacion primera = db.getEvaluacionDao().queryForEq("nombre", "1ª Evaluación").get(0);
        Evaluacion segunda = db.getEvaluacionDao().queryForEq("nombre", "2ª Evaluación").get(0);
        assertEquals(30, primera.getSesiones());
        assertEquals(100.0, primera.getPeso(), 0.001);
        assertEquals(2, primera.getOrden());
        assertEquals(1, segunda.getOrden());
    }

    @Test
    public void duplicatesEvaluationToOtherSubjectAndDeletesIt() throws Exception {
        // Two subjects ordered Lengua then Música; only Lengua has an evaluation, with one
        // criterion.
        Asignatura s1 = subject("Lengua");
        Asignatura s2 = subject("Música");
        criterion(evaluation(s1, "1ª"), "Examen");
        open(1);
        click(R.id.duplicar_evaluacion);
        // Item 1 is the target subject Música, so the copy lands under s2.
        chooseItem(1);

        List copias = db.getEvaluacionDao().queryForEq("asignatura_id", s2.getId());
        assertEquals(1, copias.size());
        // The evaluation's criterion is copied along with it and tied to the new evaluation id.
        assertEquals(1, db.getCriterioDao().queryForEq("evaluacion_id", ((Evaluacion) copias.get(0)).getId()).size());

        click(R.id.eliminar_evaluacion);    // el editor muestra la copia
        pressOk();
        // Only the copy is gone: s1 keeps its evaluation and the original criterion remains, so
        // the copy's criterion went with it.
        assertEquals(0, db.getEvaluacionDao().queryForEq("asignatura_id", s2.getId()).size());
        assertEquals(1, db.getEvaluacionDao().queryForEq("asignatura_id", s1.getId()).size());
        assertEquals(1, count(db.getCriterioDao()));
    }

    /**
     * Fills every criterion field (base 10, pass mark 5, cut-off 3) and takes the weight as a
     * parameter so another test can pass a value over 100.
     */
    private void createCriterion(String peso) {
        click(R.id.nuevo_criterio);
        type(activity, "Examen");
        click(R.id.base);
        type(activity, "10");
        click(R.id.peso);
        type(activity, peso);
        click(R.id.aprobado);
        type(activity, "5");
        click(R.id.nota_corte);
        type(activity, "3");
        click(R.id.guardar_criterio);
    }

    @Test
    public void savesCriterionWithMarks() throws Exception {
        Evaluacion e = evaluation(subject("Lengua"), "1ª");
        // Section 2 is the criterion editor; the evaluation created above gives the criterion its
        // parent.
        open(2);
        createCriterion("40");

        Criterio c = db.getCriterioDao().queryForAll().get(0);
        assertEquals("Examen", c.getNombre());
        assertEquals(e.getId(), c.getEvaluacion().getId());
        // The base is compared as an int while weight, pass mark and cut-off are compared as
        // doubles.
        assertEquals(10, c.getBase());
        assertEquals(40.0, c.getPeso(), 0.001);
        assertEquals(5.0, c.getAprobado(), 0.001);
        assertEquals(3.0, c.getNotaCorte(), 0.001);
    }

    @Test
    public void duplicatesAndDeletesCriterion() throws Exception {
        Asignatura s = subject("Lengua");
        Evaluacion e1 = evaluation(s, "1ª");
        Evaluacion e2 = evaluation(s, "2ª");
        criterion(e1, "Examen");
        open(2);
        click(R.id.duplicar_criterio);
        // Item 1 is the second evaluation, so the copy is stored under e2.
        chooseItem(1);
        assertEquals(1, db.getCriterioDao().queryForEq("evaluacion_id", e2.getId()).size());

        click(R.id.eliminar_criterio);    // el editor muestra la copia
        pressOk();
        assertEquals(0, db.getCriterioDao().queryForEq("evaluacion_id", e2.getId()).size());
        // Deleting the copy leaves the original under e1 untouched.
        assertEquals(1, db.getCriterioDao().queryForEq("evaluacion_id", e1.getId()).size());
    }

    @Test
    public void createsColoursDuplicatesAndDeletesTask() throws Exception {
        subject("Lengua");
        // Section 3 is the task editor; creating a task also creates one colour row per entry in
        // DatabaseHelper.defaultColors.
        open(3);
        click(R.id.nueva_tarea);
        type(activity, "Lectura");
        int colores = DatabaseHelper.defaultColors.length;
        assertEquals(1, count(db.getTareaDao()));
        assertEquals(colores, count(db.getColorTareaDao()));

        ListView lista = (ListView) activity.findViewById(R.id.colores);
        // Opens the text entry of the first colour row, so its label becomes "Bien" once the task
        // is saved.
        lista.getAdapter().getView(0, null, lista).findViewById(R.id.color_tarea_texto).performClick();
        idle();
        type(activity, "Bien");
        click(R.id.guardar_tarea);
        assertEquals(1, db.getColorTareaDao().queryForEq(ColorTarea.C_TEXTO, "Bien").size());

        click(R.id.duplicar_tarea);
        // Item 0 is the only subject, so the copy stays in Lengua with the duplicate suffix and
        // its own full set of colours, doubling the colour count.
        chooseItem(0);
        assertEquals(1, db.getTareaDao().queryForEq("nombre", "Lectura" + app.getString(R.string.duplicate_suffix)).size());
        assertEquals(2 * colores, count(db.getColorTareaDao()));

        // The editor now shows the copy; deleting it removes its colours too, leaving one task and
        // one colour set.
        click(R.id.eliminar_tarea);
        pressOk();
        assertEquals(1, count(db.getTareaDao()));
        assertEquals(colores, count(db.getColorTareaDao()));
    }

    @Test
    public void addsRenamesAndDeletesTaskColumns() throws Exception {
        Tarea t = task(subject("Lengua"), "Lectura");
        open(3);
        // The columns button swaps the detail pane to the column editor for the task shown.
        click(R.id.columnas_tarea);
        assertTrue(detail() instanceof EditarColumnasTareasFragment);

        click(R.id.nueva_columna);
        // Typing 3 adds three columns to task t.
        type(activity, "3");
        assertEquals(3, db.getColumnaTareaDao().queryForEq(ColumnaTarea.C_TAREA_ID, t.getId()).size());

        // Renames the first column to "Primera" through its name field, then saves.
        row(0).findViewById(R.id.nombre).performClick();
        idle();
        type(activity, "Primera");
        click(R.id.guardar_columnas);
        assertEquals(1, db.getColumnaTareaDao().queryForEq(ColumnaTarea.C_NOMBRE, "Primera").size());

        // Checks the first column before deleting, so 3 columns become 2 and "Primera" is gone.
        row(0).findViewById(R.id.check).performClick();
        click(R.id.eliminar_columnas);
        assertEquals(2, count(db.getColumnaTareaDao()));
        assertEquals(0, db.getColumnaTareaDao().queryForEq(ColumnaTarea.C_NOMBRE, "Primera").size());
    }

    @Test
    public void savesLinksAndDeletesEquivalenceTable() throws Exception {
        Asignatura s = subject("Lengua");
        open(0);
        // Selecting spinner item 0 in the subject editor opens the equivalence table editor in the
        // detail pane.
        select(R.id.equivalencias, 0);
        assertTrue(detail() instanceof EditarEquivalenciaFragment);
        click(R.id.nueva_equivalencia);
        type(activity, "Calificación");
        click(R.id.num_equivalencias);
        // Asks for three equivalence rows in the new table.
        type(activity, "3");
        row(2).findViewById(R.id.nota).performClick();
        idle();
        // Enters a pair of values, 5 and 7, for a row's mark range.
        type(activity, "5", "7");
        row(3).findViewById(R.id.nota).performClick();
        idle();
        type(activity, "7", "10");
        row(2).findViewById(R.id.nota).performClick();
        idle();
        // Edits the same row again with "-" and "8"; after saving the test still expects a row
        // with minimum 5 and maximum 7.
        type(activity, "-", "8");
        row(3).findViewById(R.id.equivalencia).performClick();
        idle();
        type(activity, "Notable");
        // Saving stores one table with three equivalences, one of them named "Notable".
        click(R.id.guardar_equivalencia);
        assertEquals(1, count(db.getTablaEquivalenciaDao()));
        assertEquals(3, count(db.getEquivalenciaDao()));
        assertEquals(1, db.getEquivalenciaDao().queryForEq("nombre", "Notable").size());
        assertEquals(7.0, ((Equivalencia) db.getEquivalenciaDao().queryForEq(Equivalencia.C_MINIMO, 5.0).get(0)).getMaximo(), 0);

        // Going back returns to the subject editor, where spinner item 2 is expected to be the
        // saved table; saving the subject links it.
        activity.onBackPressed();
        idle();
        select(R.id.equivalencias, 2);
        click(R.id.guardar_curso);
        TablaEquivalencia tabla = (TablaEquivalencia) db.getTablaEquivalenciaDao().queryForAll().get(0);
        assertEquals(tabla.getId(), db.getAsignaturaDao().queryForId(s.getId()).getTablaEquivalencia().getId());

        // Reopening the equivalence editor and deleting the table removes its rows and leaves the
        // subject with no table.
        select(R.id.equivalencias, 0);
        click(R.id.eliminar_equivalencia);
        pressOk();
        assertEquals(0, count(db.getTablaEquivalenciaDao()));
        assertEquals(0, count(db.getEquivalenciaDao()));
        assertNull(db.getAsignaturaDao().queryForId(s.getId()).getTablaEquivalencia());
    }

    /**
     * Clicks the check box in a student row of the detail list.
     */
    private void check(int position) {
        row(position).findViewById(R.id.check_alumno).performClick();
    }

    @Test
    public void createsEnrolsRemovesAndDeletesStudent() throws Exception {
        Asignatura s = subject("Lengua");
        open(4);
        click(R.id.nuevo_alumno);
        // Two values are entered, first name and surname, and the test reads the surname back.
        type(activity, "Ana", "Pérez");
        Alumno ana = (Alumno) db.getAlumnoDao().queryForAll().get(0);
        assertEquals("Pérez", ana.getApellido1());

        check(0);    // filtro: todos los alumnos
        // Item 0 in the choice list is the only subject, so one enrolment is created for s.
        click(R.id.anyadir_cursos);
        chooseItem(0);
        assertEquals(1, db.getAlumnoAsignaturaDao().queryForEq("asignatura_id", s.getId()).size());

        // Spinner item 1 filters the list to the subject's students; removing them from the course
        // deletes the enrolment but keeps the student.
        select(R.id.cursos, 1);
        check(0);
        click(R.id.eliminar_alumnos_curso);
        pressOk();
        assertEquals(0, count(db.getAlumnoAsignaturaDao()));
        assertEquals(1, count(db.getAlumnoDao()));

        select(R.id.cursos, 2);    // todos los alumnos
        check(0);
        click(R.id.eliminar_alumnos);
        pressOk();
        assertEquals(0, count(db.getAlumnoDao()));
        // After the student is deleted the spinner stays on the all-students entry.
        assertEquals(2, ((Spinner) activity.findViewById(R.id.cursos)).getSelectedItemPosition());
    }

    @Test
    public void settingsSaveSeparatorCheckStudentsAndClearObservations() throws Exception {
        Asignatura s = subject("Lengua");
        Alumno alumno = new Alumno();
        db.getAlumnoDao().create(alumno);
        // Three identical enrolments for one student and subject; checking students keeps 1 and
        // the toast reports the 2 removed.
        for (int i = 0; i < 3; i++) db.getAlumnoAsignaturaDao().create(new AlumnoAsignatura(alumno, s));
        AjustesActivity.setObservaciones(app, Arrays.asList("Trae el libro"));

        ActivityController<AjustesActivity> controller = Robolectric.buildActivity(AjustesActivity.class);
        controllers.add(controller);
        AjustesActivity ajustes = controller.setup().get();
        ListView lv = ajustes.getListView();
        // Clicks the first three settings items in turn, checking the students after the first;
        // after the loop the saved observations list is empty.
        for (int position : new int[] {0, 1, 2}) {
            lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
            idle();
            if (position == 0) {
                assertEquals(1, count(db.getAlumnoAsignaturaDao()));
                assertEquals(app.getString(R.string.ajustes_comprobar_alumnos_exito, 2), ShadowToast.getTextOfLatestToast());
            }
        }
        assertTrue(AjustesActivity.getObservaciones(app).isEmpty());

        // Sets the separator to a comma by editing the preference's text and pressing the dialog's
        // positive button.
        EditTextPreference separador = (EditTextPreference) ajustes.findPreference("separadorPref");
        separador.getEditText().setText(",");
        ((AlertDialog) separador.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(",", AjustesActivity.getSeparator(app));
        // The summary is rebuilt from the new value through the summary format string.
        assertEquals(app.getString(R.string.ajustes_separador_resumen, ","), separador.getSummary().toString());
    }

    // Reglas y errores de los editores

    @Test
    public void liteVersionRefusesThirdSubjectAndItsCopy() throws Exception {
        // With two subjects already present, both new and duplicate show the limit dialog instead
        // of acting.
        subject("Lengua");
        subject("Música");
        open(0);
        for (int boton : new int[] {R.id.nuevo_curso, R.id.duplicar_curso}) {
            click(boton);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.version_lite_dialogo_mensaje), shadowOf(dialog).getMessage().toString());
            dialog.dismiss();
        }
        // No text picker or background task fragment was added, and the subject count stays 2.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("textPicker"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("task"));
        assertEquals(2, count(db.getAsignaturaDao()));
    }

    @Test
    public void criterionWeightOver100IsRefused() throws Exception {
        evaluation(subject("Lengua"), "1ª");
        open(2);
        // A weight of 150 brings up the weight toast, yet the criterion row exists with weight 0.
        createCriterion("150");
        assertEquals(app.getString(R.string.editar_criterio_crear_peso), ShadowToast.getTextOfLatestToast());
        assertEquals(0.0, db.getCriterioDao().queryForAll().get(0).getPeso(), 0.001);
    }

    @Test
    public void copiesOfRowsDeletedMeanwhileCopyNothingAndCloseTheTask() throws Exception {
        // The task is deleted behind the open editor, so the copy finds nothing to copy, creates
        // no row and leaves no "task" fragment behind.
        Asignatura s = subject("Lengua");
        Tarea t = task(s, "Lectura");
        open(3);
        // Otra pantalla borra la tarea y la asignatura mientras el editor las muestra.
        db.getTareaDao().deleteById(t.getId());
        click(R.id.duplicar_tarea);
        chooseItem(0);
        assertEquals(0, count(db.getTareaDao()));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("task"));

        open(0);
        // The same holds for a subject deleted while its editor is shown: the copy creates no
        // subject and leaves no task fragment.
        db.getAsignaturaDao().deleteById(s.getId());
        click(R.id.duplicar_curso);
        assertEquals(0, count(db.getAsignaturaDao()));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("task"));
    }
}
