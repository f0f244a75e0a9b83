/*
 * Exercises grading under Robolectric against the app's ORMLite database. setUp builds an
 * equivalence table with two bands, a subject that uses it, one evaluation with a single criterion
 * (weight 1, base 10, pass mark 5) and two enrolled students. start launches CalificarActivity as
 * the class list, or with id_alumno as one student's record shown in CalificarAlumnoFragment.
 * Tests type into dialogs through the TestSupport helpers and read marks back by alumno_id.
 * tearDown finishes the lifecycle and then releases the shared helper.
 */
package com.brimelio.cuaderno;

import static com.brimelio.cuaderno.TestSupport.chooseItem;
import static com.brimelio.cuaderno.TestSupport.idle;
import static com.brimelio.cuaderno.TestSupport.pickDate;
import static com.brimelio.cuaderno.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.fragments.CalificarAlumnoFragment;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.ColorAlumno;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.alumnos.AlumnoAsignatura;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.modelo.cursos.Criterio;
import com.brimelio.cuaderno.modelo.cursos.Equivalencia;
import com.brimelio.cuaderno.modelo.cursos.Evaluacion;
import com.brimelio.cuaderno.modelo.cursos.TablaEquivalencia;
import com.brimelio.cuaderno.modelo.datos.Nota;
import com.brimelio.cuaderno.util.TextFormats;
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
import java.util.Date;
import java.util.List;

/** Grading through CalificarActivity, its student list and the student's mark. */
@RunWith(RobolectricTestRunner.class)
public class CalificarTest {

    private CuadernoApplication app;
    private DatabaseHelper db;
    private Asignatura asignatura;
    private Evaluacion evaluacion;
    /**
     * The only criterion, so every mark typed or seeded here is filed against it.
     */
    private Criterio criterio;
    /**
     * Created in this order; the tests expect Ana first in the list and in the record's
     * previous/next navigation.
     */
    private Alumno ana, luis;
    private CalificarActivity activity;
    private ActivityController<CalificarActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = (CuadernoApplication) RuntimeEnvironment.getApplication();
        db = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        TablaEquivalencia tabla = new TablaEquivalencia();
        tabla.setNombre("Notas");
        db.getTablaEquivalenciaDao().create(tabla);
        // With these bands, 4 falls under IN and 7.5 under AP.
        band(tabla, 0, 5, "IN");
        band(tabla, 5, 10, "AP");
        asignatura = new Asignatura();
        asignatura.setMateria("Lengua");
        asignatura.setBase(10);
        asignatura.setTablaEquivalencia(tabla);
        db.getAsignaturaDao().create(asignatura);
        evaluacion = new Evaluacion(asignatura, "Primera", null);
        db.getEvaluacionDao().create(evaluacion);
        criterio = new Criterio();
        criterio.setEvaluacion(evaluacion);
        criterio.setNombre("Examen");
        criterio.setPeso(1);
        criterio.setBase(10);
        criterio.setAprobado(5);
        db.getCriterioDao().create(criterio);
        ana = student("Ana");
        luis = student("Luis");
        app.loadAsignaturas(db);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        OpenHelperManager.releaseHelper();
    }

    /**
     * Name and abbreviation get the same text, so the label check holds whichever of the two the
     * screen displays.
     */
    private void band(TablaEquivalencia tabla, double min, double max, String abreviatura) throws Exception {
        Equivalencia e = new Equivalencia();
        e.setTablaEquivalencia(tabla);
        e.setMinimo(min);
        e.setMaximo(max);
        e.setNombre(abreviatura);
        e.setAbreviatura(abreviatura);
        db.getEquivalenciaDao().create(e);
    }

    private Alumno student(String nombre) throws Exception {
        Alumno alumno = new Alumno();
        alumno.setNombre(nombre);
        alumno.setApellido1("A" + nombre);
        db.getAlumnoDao().create(alumno);
        db.getAlumnoAsignaturaDao().create(new AlumnoAsignatura(alumno, asignatura));
        return alumno;
    }

    /**
     * Dated now, so seeded marks belong to today's grading date, which the list starts on.
     */
    private void mark(Alumno alumno, double valor) throws Exception {
        Nota n = new Nota();
        n.setAlumno(alumno);
        n.setAsignatura(asignatura);
        n.setEvaluacion(evaluacion);
        n.setCriterio(criterio);
        n.setNota(valor);
        n.setFecha(new Date());
        db.getNotaDao().create(n);
    }

    /**
     * A null student launches the class list instead of a single record.
     */
    private void start(Alumno alumno) {
        Intent intent = new Intent(app, CalificarActivity.class);
        if (alumno != null) intent.putExtra("id_alumno", alumno.getId());
        controller = Robolectric.buildActivity(CalificarActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private void click(View v) {
        v.performClick();
        idle();
    }

    /**
     * Measure and layout create the children of an unsized Robolectric ListView; without
     * scrolling, child index equals adapter position.
     */
    private View row(int position) {
        ListView list = (ListView) view(android.R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list.getChildAt(position);
    }

    private List<Nota> marks(Alumno alumno) throws Exception {
        // "alumno_id" is the foreign-key column ORMLite uses for the mark's student.
        return db.getNotaDao().queryForEq("alumno_id", alumno.getId());
    }

    /**
     * Text that is not a number stores nothing. 7.5 is stored against the criterion, evaluation
     * and subject and shown with its AP band. Reopening offers choices; option 1 followed by an
     * empty entry deletes the mark, and the screen shows "-".
     */
    @Test
    public void aMarkTypedInTheRecordIsStoredAndAnEmptyMarkDeletesIt() throws Exception {
        start(ana);
        click(view(R.id.alumno_nota_layout));
        type(activity, "siete");
        assertTrue(marks(ana).isEmpty());
        click(view(R.id.alumno_nota_layout));
        type(activity, "7.5");

        Nota nota = marks(ana).get(0);
        assertEquals(7.5, nota.getNota(), 0);
        assertEquals(criterio.getId(), nota.getCriterio().getId());
        assertEquals(evaluacion.getId(), nota.getEvaluacion().getId());
        assertEquals(asignatura.getId(), nota.getAsignatura().getId());
        assertEquals(TextFormats.formatNumber(7.5), text(R.id.alumno_nota));
        assertEquals("AP", text(R.id.alumno_nota_equivalencia));

        click(view(R.id.alumno_nota_layout));
        chooseItem(1);
        type(activity, "");
        assertTrue(marks(ana).isEmpty());
        assertEquals("-", text(R.id.alumno_nota));
    }

    /**
     * Marks 4 and 8 give a mean of 6, a range of 4/8, and with a pass mark of 5 one pass and one
     * fail out of two.
     */
    @Test
    public void theRecordShowsTheCriterionStatisticsAndMovesBetweenStudents() throws Exception {
        mark(ana, 4);
        mark(luis, 8);
        start(ana);
        assertEquals("X= " + TextFormats.formatNumber(6.0), text(R.id.media));
        assertEquals(TextFormats.formatNumber(4.0) + "/" + TextFormats.formatNumber(8.0), text(R.id.min_max));
        assertEquals("1/2", text(R.id.aprobados));
        assertEquals("1/2", text(R.id.suspensos));
        final int[] bars = {0};
        View grafico = view(R.id.grafico);
        // The chart has no size until laid out. The Canvas subclass counts calls to the
        // five-argument drawRect only, expecting one bar per student.
        grafico.layout(0, 0, 200, 120);
        grafico.draw(new Canvas(Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(float l, float t, float r, float b, Paint paint) {
                bars[0]++;
            }
        });
        assertEquals(2, bars[0]);

        // Ana is first, so previous starts disabled; after moving to Luis, next is disabled.
        assertFalse(view(R.id.alumno_anterior_boton).isEnabled());
        click(view(R.id.alumno_siguiente_boton));
        assertTrue(text(R.id.alumno_nombre).startsWith("Luis"));
        assertEquals(TextFormats.formatNumber(8.0), text(R.id.alumno_nota));
        assertFalse(view(R.id.alumno_siguiente_boton).isEnabled());
        click(view(R.id.alumno_anterior_boton));
        assertTrue(text(R.id.alumno_nombre).startsWith("Ana"));
    }

    /**
     * After picking 5 March 2024, a mark typed on row 0 is stored with that day. Reopening lists
     * the marks already on that date, the second entry reading "1: 8". Option 0 adds a second
     * mark, and option 2 with an empty entry removes one, leaving Luis untouched.
     */
    @Test
    public void theListGradesOnThePickedDateAndOffersEachMarkOfThatDate() throws Exception {
        start(null);
        assertEquals(2, ((ListView) view(android.R.id.list)).getAdapter().getCount());
        click(view(R.id.fecha));
        pickDate(activity, 2024, Calendar.MARCH, 5);

        click(row(0).findViewById(R.id.alumno_nota_layout));
        type(activity, "8");
        Calendar c = Calendar.getInstance();
        c.setTime(marks(ana).get(0).getFecha());
        assertEquals(5, c.get(Calendar.DAY_OF_MONTH));
        assertEquals(TextFormats.formatNumber(8.0), ((TextView) row(0).findViewById(R.id.alumno_nota)).getText().toString());

        click(row(0).findViewById(R.id.alumno_nota_layout));
        assertEquals("1: " + TextFormats.formatNumber(8.0), ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(1));
        chooseItem(0);
        type(activity, "6");
        assertEquals(2, marks(ana).size());

        click(row(0).findViewById(R.id.alumno_nota_layout));
        chooseItem(2);
        type(activity, "");
        assertEquals(1, marks(ana).size());
        assertTrue(marks(luis).isEmpty());
    }

    /**
     * Tapping row 1 swaps the list for the student record; back restores the two-row list.
     */
    @Test
    public void aRowOpensTheStudentsRecord() throws Exception {
        start(null);
        ListView list = (ListView) view(android.R.id.list);
        list.performItemClick(row(1), 1, list.getItemIdAtPosition(1));
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment) instanceof CalificarAlumnoFragment);
        assertTrue(text(R.id.alumno_nombre).startsWith("Luis"));
        activity.onBackPressed();
        idle();
        assertEquals(2, ((ListView) view(android.R.id.list)).getAdapter().getCount());
    }

    /**
     * The note is stored on the mark. After pause and stop it is also found in the default
     * preferences under "observacionesPref_0". A fresh record for Luis then offers it as option 1.
     */
    @Test
    public void anObservationIsStoredOnTheMarkAndOfferedAgain() throws Exception {
        mark(ana, 6);
        mark(luis, 7);
        start(ana);
        click(view(R.id.anotacion));
        type(activity, "Muy bien");
        assertEquals("Muy bien", marks(ana).get(0).getAnotacion());
        controller.pause().stop();
        assertEquals("Muy bien", PreferenceManager.getDefaultSharedPreferences(app).getString("observacionesPref_0", null));
        // Destroyed here because start replaces controller, and tearDown only finishes the last
        // one.
        controller.destroy();

        start(luis);
        click(view(R.id.anotacion));
        chooseItem(1);
        type(activity, "Muy bien");
        assertEquals("Muy bien", marks(luis).get(0).getAnotacion());
    }

    /**
     * Ana has no mark here, so asking for an observation is refused with a toast.
     */
    @Test
    public void anObservationNeedsAMark() throws Exception {
        start(ana);
        click(view(R.id.anotacion));
        assertEquals(activity.getString(R.string.calificar_observaciones_nota_vacia), ShadowToast.getTextOfLatestToast());
    }

    /**
     * With the criterion flagged as a group one and both students given ColorAlumno(3), grading
     * Ana also stores 9 for Luis. Clearing her mark removes both marks.
     */
    @Test
    public void aGroupCriterionPassesTheMarkToTheGroup() throws Exception {
        criterio.setGrupo(true);
        db.getCriterioDao().update(criterio);
        for (Alumno a : new Alumno[] {ana, luis}) {
            a.setColor2(new ColorAlumno(3));
            db.getAlumnoDao().update(a);
        }
        start(null);
        click(row(0).findViewById(R.id.alumno_nota_layout));
        type(activity, "9");
        assertEquals(1, marks(ana).size());
        assertEquals(9, marks(luis).get(0).getNota(), 0);

        click(row(0).findViewById(R.id.alumno_nota_layout));
        chooseItem(1);
        type(activity, "");
        assertTrue(marks(ana).isEmpty());
        assertTrue(marks(luis).isEmpty());
    }

    /**
     * With no criterion, the list refuses with a toast while the record shows the same text in a
     * dialog; no mark is stored either way.
     */
    @Test
    public void gradingWithoutCriteriaIsRefused() throws Exception {
        db.getCriterioDao().delete(criterio);
        start(null);
        click(row(0).findViewById(R.id.alumno_nota_layout));
        assertEquals(activity.getString(R.string.calificar_sin_criterios), ShadowToast.getTextOfLatestToast());
        ListView list = (ListView) view(android.R.id.list);
        list.performItemClick(row(0), 0, list.getItemIdAtPosition(0));
        idle();
        click(view(R.id.alumno_nota_layout));
        assertEquals(activity.getString(R.string.calificar_sin_criterios),
                org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(db.getNotaDao().queryForAll().isEmpty());
    }
}
