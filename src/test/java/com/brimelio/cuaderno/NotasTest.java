/*
 * Exercises one student's marks screen under Robolectric. setUp builds a subject on base 10 with
 * one evaluation, one criterion Examen weighted 100, two enrolled students, and two Examen marks
 * of 6 and 8 for Ana only, giving her a criterion mean of 7. Each test may add rows first and then
 * calls start(), which refreshes the application's subject cache and opens NotasActivity for Ana.
 * Rows are read by flat position after row() forces a layout. The database is queried directly to
 * confirm edits and deletions, and to confirm that refused actions changed nothing.
 */
package com.brimelio.cuaderno;

import static com.brimelio.cuaderno.TestSupport.chooseItem;
import static com.brimelio.cuaderno.TestSupport.idle;
import static com.brimelio.cuaderno.TestSupport.pickDate;
import static com.brimelio.cuaderno.TestSupport.pressOk;
import static com.brimelio.cuaderno.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.fragments.NotasAlumnoListaFragment;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.alumnos.AlumnoAsignatura;
import com.brimelio.cuaderno.modelo.alumnos.Contacto;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.modelo.cursos.Criterio;
import com.brimelio.cuaderno.modelo.cursos.Equivalencia;
import com.brimelio.cuaderno.modelo.cursos.Evaluacion;
import com.brimelio.cuaderno.modelo.cursos.TablaEquivalencia;
import com.brimelio.cuaderno.modelo.cursos.Tarea;
import com.brimelio.cuaderno.modelo.datos.Nota;
import com.brimelio.cuaderno.modelo.datos.NotaTarea;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/** Marks summary through NotasActivity, the evaluation detail and a criterion's marks. */
@RunWith(RobolectricTestRunner.class)
public class NotasTest {

    private CuadernoApplication app;
    private DatabaseHelper db;
    private Asignatura asignatura;
    private Evaluacion evaluacion;
    /**
     * Examen, weight 100 on base 10; one test lowers its weight to 50 before starting.
     */
    private Criterio examen;
    /**
     * The only student with marks and a family contact; mark() always writes for her.
     */
    private Alumno ana;
    /**
     * Kept so tearDown can destroy the activity; it stays null if a test never calls start().
     */
    private ActivityController<NotasActivity> controller;
    private NotasActivity activity;

    @Before
    public void setUp() throws Exception {
        app = (CuadernoApplication) RuntimeEnvironment.getApplication();
        db = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        asignatura = new Asignatura();
        asignatura.setMateria("Lengua");
        asignatura.setBase(10);
        db.getAsignaturaDao().create(asignatura);
        evaluacion = new Evaluacion(asignatura, "Primera", null);
        db.getEvaluacionDao().create(evaluacion);
        examen = criterion("Examen", 100, 10);
        Contacto contacto = new Contacto();
        contacto.setTelefono1("600111222");
        contacto.setCorreo1("familia@example.org");
        db.getContactoDao().create(contacto);
        // Ana gets the contact the alert test reads from; Luis is enrolled with none.
        ana = student("Ana", contacto);
        student("Luis", null);
        // Marks of 6 and 8 on different days give a mean of 7; sorted by date, the 6 comes first.
        mark(examen, 6, 10);
        mark(examen, 8, 20);
    }

    @After
    public void tearDown() {
        // Destroying the activity releases its database helper, so the next test gets a fresh one.
        if (controller != null) controller.pause().stop().destroy();
        OpenHelperManager.releaseHelper();
    }

    private Criterio criterion(String nombre, double peso, int base) throws Exception {
        Criterio c = new Criterio();
        c.setEvaluacion(evaluacion);
        c.setNombre(nombre);
        c.setPeso(peso);
        c.setBase(base);
        // The pass mark is half the base: base 10 gives 5.0 and base 100 gives 50.0.
        c.setAprobado(base / 2.0);
        db.getCriterioDao().create(c);
        return c;
    }

    private Alumno student(String nombre, Contacto contacto) throws Exception {
        Alumno alumno = new Alumno();
        alumno.setNombre(nombre);
        // The surname is the name prefixed with "A", for example "AAna".
        alumno.setApellido1("A" + nombre);
        alumno.setContacto(contacto);
        db.getAlumnoDao().create(alumno);
        // This link row enrols the student in the subject.
        db.getAlumnoAsignaturaDao().create(new AlumnoAsignatura(alumno, asignatura));
        return alumno;
    }

    private void mark(Criterio c, double valor, int day) throws Exception {
        // Only the calendar date is set; the time of day comes from the current clock, and day
        // chooses the day within a fixed month and year.
        Calendar fecha = Calendar.getInstance();
        fecha.set(2025, Calendar.JANUARY, day);
        Nota n = new Nota();
        n.setAlumno(ana);
        n.setAsignatura(asignatura);
        n.setEvaluacion(evaluacion);
        n.setCriterio(c);
        n.setNota(valor);
        n.setFecha(fecha.getTime());
        db.getNotaDao().create(n);
    }

    private void start() {
        // Reloads the application's subject cache so it includes changes made after setUp, such as
        // an attached equivalence table, before the activity reads it.
        app.loadAsignaturas(db);
        controller = Robolectric.buildActivity(NotasActivity.class,
                new Intent(app, NotasActivity.class).putExtra("id_alumno", ana.getId())).setup();
        activity = controller.get();
        idle();
    }

    /** The visible child at a flat position of the fragment's list, after laying it out. */
    private View row(int position) {
        ListView list = (ListView) activity.findViewById(R.id.fragment).findViewById(android.R.id.list);
        // A list in a test is not laid out by itself; measuring it and laying it out in an 800 by
        // 4000 box creates child views tall enough for every row these tests read.
        list.measure(0, 0);
        list.layout(0, 0, 800, 4000);
        // getChildAt counts visible children, which matches the flat position only because the
        // layout starts at the top of the list.
        return list.getChildAt(position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the first evaluation's criterion at the given position in the evaluation detail. */
    private void openCriterion(int child) {
        // After group 0 is expanded, row 1 is the evaluation's group row and criteria follow from
        // position 2, so child 0 is at position 2; the click goes through the list's own
        // item-click path with id 0.
        ExpandableListView list = (ExpandableListView) activity.findViewById(android.R.id.list);
        list.expandGroup(0);
        list.performItemClick(row(2 + child), 2 + child, 0);
        idle();
    }

    private List<Nota> marks() throws Exception {
        // Sorted by date ascending, so index 0 is the earliest mark; the tests that add or edit a
        // mark with an earlier year read it there.
        return db.getNotaDao().queryBuilder().orderBy("fecha", true).query();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void theDetailShowsTheCriterionsMeanAndTheWeightedMarkWithItsEquivalence() throws Exception {
        TablaEquivalencia tabla = new TablaEquivalencia();
        tabla.setNombre("Boletín");
        db.getTablaEquivalenciaDao().create(tabla);
        // Each band is minimum, maximum, name and abbreviation; 7 lies on the edge between Bien
        // and Notable, and the checks below expect it to show as NT.
        String[][] bandas = {{"0", "5", "Insuficiente", "IN"}, {"5", "7", "Bien", "BI"}, {"7", "10", "Notable", "NT"}};
        for (String[] banda : bandas) {
            Equivalencia e = new Equivalencia();
            e.setTablaEquivalencia(tabla);
            e.setMinimo(Double.parseDouble(banda[0]));
            e.setMaximo(Double.parseDouble(banda[1]));
            e.setNombre(banda[2]);
            e.setAbreviatura(banda[3]);
            db.getEquivalenciaDao().create(e);
        }
        asignatura.setTablaEquivalencia(tabla);
        // The link is saved before start() so the cache reload sees it.
        db.getAsignaturaDao().update(asignatura);
        start();

        ((ExpandableListView) activity.findViewById(android.R.id.list)).expandGroup(0);
        View grupo = row(1);
        assertEquals("Primera", text(grupo, R.id.titulo));
        // (6 + 8) / 2 = 7 on Examen's weight of 100 gives the evaluation a 7.
        assertEquals("7", text(grupo, R.id.nota));
        assertTrue(text(grupo, R.id.datos).endsWith("NT"));
        // The number of marks appears in brackets after the criterion's name.
        assertEquals("Examen (2)", text(row(2), R.id.titulo));
        assertEquals("7", text(row(2), R.id.nota));
        // The row after the last criterion carries the evaluation's weighted mark with its
        // abbreviation.
        assertEquals("NT", text(row(3), R.id.datos));
        assertEquals("7", text(row(3), R.id.nota));

        // Opened for one student, Back leaves the screen.
        activity.onBackPressed();
        // Because the screen was opened for one student, Back finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aCriterionsMarksAreListedAddedEditedAndDeleted() throws Exception {
        start();
        openCriterion(0);
        NotasAlumnoListaFragment fragment = (NotasAlumnoListaFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // The adapter holds Ana's two Examen marks; a row before them takes position 0, so mark
        // rows begin at 1 in date order.
        assertEquals(2, fragment.getListAdapter().getCount());
        assertEquals("6", text(row(1), R.id.nota));
        assertEquals("8", text(row(2), R.id.nota));

        click(R.id.nueva_nota);
        // The new mark has an earlier year than the setUp marks, so it sorts first in marks() and
        // appears at row 1.
        pickDate(activity, 2024, Calendar.MARCH, 5);
        assertEquals(3, marks().size());
        Calendar c = Calendar.getInstance();
        c.setTime(marks().get(0).getFecha());
        assertEquals(2024, c.get(Calendar.YEAR));
        assertEquals(5, c.get(Calendar.DAY_OF_MONTH));

        // Row 1 is now the new mark; its value, date and annotation are each changed through their
        // own dialog.
        row(1).findViewById(R.id.nota).performClick();
        idle();
        type(activity, "9");
        row(1).findViewById(R.id.fecha).performClick();
        idle();
        pickDate(activity, 2024, Calendar.APRIL, 1);
        row(1).findViewById(R.id.anotacion).performClick();
        idle();
        type(activity, "Recupera");
        // Re-reading the earliest mark from the database shows all three edits stored.
        Nota editada = marks().get(0);
        assertEquals(9.0, editada.getNota(), 0);
        c.setTime(editada.getFecha());
        assertEquals(Calendar.APRIL, c.get(Calendar.MONTH));
        assertEquals("Recupera", editada.getAnotacion());

        // The edited mark and the 6 are selected; once the delete is confirmed, only the 8
        // remains, and a success toast is shown.
        row(1).findViewById(R.id.check_nota).performClick();
        row(2).findViewById(R.id.check_nota).performClick();
        click(R.id.eliminar_notas);
        pressOk();
        assertEquals(1, marks().size());
        assertEquals(8.0, marks().get(0).getNota(), 0);
        assertEquals(activity.getString(R.string.notas_eliminadas_exito), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAlertForASelectedMarkGoesToTheFamilyBySmsOrEMail() throws Exception {
        start();
        openCriterion(0);
        // Selects the 6, the first mark by date.
        row(1).findViewById(R.id.check_nota).performClick();

        click(R.id.enviar_alerta);
        // Item 0 of the channel list sends by SMS: a view intent that carries the contact's first
        // phone and a body naming the criterion.
        chooseItem(0);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("600111222", sms.getStringExtra("address"));
        assertTrue(sms.getStringExtra("sms_body").contains("Examen"));

        // The selection made above still holds for this second alert.
        click(R.id.enviar_alerta);
        // Item 2 sends by e-mail to the contact's first address, and the text includes the mark's
        // date in day/month/year form.
        chooseItem(2);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("familia@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("10/01/2025"));
    }

    @Test
    public void deletingOrAlertingNeedsOneSelectedMark() throws Exception {
        start();
        openCriterion(0);
        // With nothing selected, both actions refuse with the same empty-selection toast.
        click(R.id.eliminar_notas);
        assertEquals(activity.getString(R.string.empty_selection), ShadowToast.getTextOfLatestToast());
        click(R.id.enviar_alerta);
        assertEquals(activity.getString(R.string.empty_selection), ShadowToast.getTextOfLatestToast());

        row(1).findViewById(R.id.check_nota).performClick();
        row(2).findViewById(R.id.check_nota).performClick();
        // An alert accepts only one mark; delete accepts several but asks for confirmation, and
        // the negative button keeps both marks.
        click(R.id.enviar_alerta);
        assertEquals(activity.getString(R.string.asistencia_alerta_muchos), ShadowToast.getTextOfLatestToast());
        click(R.id.eliminar_notas);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, marks().size());
    }

    @Test
    public void aMarkOfATaskLinkedCriterionCannotBeChangedHere() throws Exception {
        Tarea tarea = new Tarea();
        tarea.setAsignatura(asignatura);
        tarea.setNombre("Lecturas");
        db.getTareaDao().create(tarea);
        // Created after Examen, this criterion is opened below as criterion 1.
        Criterio lecturas = criterion("Lecturas", 0, 10);
        lecturas.setTarea(tarea);
        db.getCriterioDao().update(lecturas);
        NotaTarea notaTarea = new NotaTarea();
        notaTarea.setAlumno(ana);
        notaTarea.setAsignatura(asignatura);
        notaTarea.setTarea(tarea);
        // The criterion's shown mark of 4 comes from this task mark, since there is no Nota row
        // for it.
        notaTarea.setNota(4);
        db.getNotaTareaDao().create(notaTarea);
        start();
        openCriterion(1);
        assertEquals("4", text(row(1), R.id.nota));

        String vinculada = activity.getString(R.string.notas_nota_vinculada_matriz);
        row(1).findViewById(R.id.nota).performClick();
        idle();
        assertEquals(vinculada, ShadowToast.getTextOfLatestToast());
        // Each reset makes the next check see only a toast raised by the action that follows it.
        ShadowToast.reset();
        click(R.id.nueva_nota);
        assertEquals(vinculada, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        click(R.id.eliminar_notas);
        assertEquals(vinculada, ShadowToast.getTextOfLatestToast());
        // Nothing changed: both Examen marks remain, and the task mark still holds 4.
        assertEquals(2, marks().size());
        assertEquals(4.0, db.getNotaTareaDao().queryForId(notaTarea.getId()).getNota(), 0);
    }

    @Test
    public void theEvaluationWeighsCriteriaAndRescalesAnotherBase() throws Exception {
        // Examen, with a mean of 7, and the new Oral criterion each weigh 50.
        examen.setPeso(50);
        db.getCriterioDao().update(examen);
        Criterio oral = criterion("Oral", 50, 100);
        // 50 on Oral's base of 100 rescales to 5 on the subject's base of 10.
        mark(oral, 50, 15);
        start();

        ((ExpandableListView) activity.findViewById(android.R.id.list)).expandGroup(0);
        // (7 × 50 + 5 × 50) / 100 = 6, shown both in the group row and in the row after the last
        // criterion.
        assertEquals("6", text(row(1), R.id.nota));
        assertEquals("7", text(row(2), R.id.nota));
        assertEquals("Oral", text(row(3), R.id.titulo));
        assertEquals("5", text(row(3), R.id.nota));
        assertEquals("6", text(row(4), R.id.nota));
    }
}
