/*
 * Exercises the task matrix under Robolectric. setUp enrols Ana and Luis in a subject on base 10.
 * task() adds a task with two columns and two active colours worth 2 and 4. start() opens
 * TareasActivity in a visible window so rows get real sizes. Tests choose a colour with
 * chooseColour, paint or clear Ana's cells with tapCell, and read back the stored cells and her
 * single task mark through anaMark. A colour is chosen before cells are tapped, because the tests
 * expect a tap to apply the colour currently selected.
 */
package com.brimelio.cuaderno;

import static com.brimelio.cuaderno.TestSupport.chooseItem;
import static com.brimelio.cuaderno.TestSupport.idle;
import static com.brimelio.cuaderno.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.alumnos.AlumnoAsignatura;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.modelo.cursos.ColorTarea;
import com.brimelio.cuaderno.modelo.cursos.ColumnaTarea;
import com.brimelio.cuaderno.modelo.cursos.Tarea;
import com.brimelio.cuaderno.modelo.datos.CeldaTarea;
import com.brimelio.cuaderno.modelo.datos.NotaTarea;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Task matrix through TareasActivity and its pages of TareasAlumnoFragment. */
@RunWith(RobolectricTestRunner.class)
public class TareasTest {

    private CuadernoApplication app;
    private DatabaseHelper db;
    private Asignatura asignatura;
    private Alumno ana;
    private ActivityController<TareasActivity> controller;
    /**
     * Typed as FragmentActivity so the tests can reach the support fragment manager.
     */
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        app = (CuadernoApplication) RuntimeEnvironment.getApplication();
        db = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        asignatura = new Asignatura();
        asignatura.setMateria("Lengua");
        asignatura.setBase(10);
        db.getAsignaturaDao().create(asignatura);
        // Ana gets surname "A" and Luis "B"; anaRow takes the first list row as hers.
        ana = student("Ana", "A");
        student("Luis", "B");
        // The subject cache is filled before any activity opens; the demo test replaces the tables
        // afterwards.
        app.loadAsignaturas(db);
    }

    @After
    public void tearDown() {
        // Destroying the activity releases its database helper, so the next test gets a fresh one.
        if (controller != null) controller.pause().stop().destroy();
        OpenHelperManager.releaseHelper();
    }

    private Alumno student(String nombre, String apellido) throws Exception {
        Alumno alumno = new Alumno();
        alumno.setNombre(nombre);
        alumno.setApellido1(apellido);
        db.getAlumnoDao().create(alumno);
        db.getAlumnoAsignaturaDao().create(new AlumnoAsignatura(alumno, asignatura));
        return alumno;
    }

    /** A task with two columns and, when it takes colour values, colours worth 2 and 4. */
    private Tarea task(boolean colorValor, int tipo) throws Exception {
        // colorValor decides whether colour values form the mark, and tipo chooses how they
        // combine: with TIPO_SUMA, 4 and 2 give 6; with TIPO_MEDIA, they give 3.
        Tarea tarea = new Tarea();
        tarea.setAsignatura(asignatura);
        tarea.setNombre("Lecturas");
        tarea.setColorValor(colorValor);
        tarea.setTipo(tipo);
        tarea.setMostrarValor(true);
        db.getTareaDao().create(tarea);
        for (int i = 0; i < 2; i++) {
            ColumnaTarea columna = new ColumnaTarea();
            columna.setTarea(tarea);
            columna.setOrden(i);
            columna.setNombre("S" + (i + 1));
            db.getColumnaTareaDao().create(columna);
            ColorTarea color = new ColorTarea();
            color.setTarea(tarea);
            color.setColorCurso(i == 0 ? 0xFFFFC107 : 0xFF4CAF50);
            // i = 0 is worth 2 and i = 1 is worth 4, so chooseColour(0) and chooseColour(1) pick
            // those values.
            color.setValor(2 * (i + 1));
            color.setTexto(i == 0 ? "Regular" : "Bien");
            color.setActiva(true);
            db.getColorTareaDao().create(color);
        }
        return tarea;
    }

    /** Opens the matrix in its real window, laid out as on the device. */
    private void start() {
        // visible() attaches the activity to a window so the matrix is measured and laid out; the
        // demo test's row-height check depends on this.
        controller = Robolectric.buildActivity(TareasActivity.class, new Intent(app, TareasActivity.class)).setup().visible();
        activity = controller.get();
        idle();
    }

    /** The row of the first student (Ana) on the page shown. */
    private View anaRow() {
        return ((ListView) activity.findViewById(android.R.id.list)).getChildAt(0);
    }

    private void chooseColour(int which) {
        activity.findViewById(R.id.color).performClick();
        idle();
        chooseItem(which);
    }

    /**
     * Cells are the children of the row's tareas_layout, indexed by column from 0.
     */
    private void tapCell(int column) {
        ((ViewGroup) anaRow().findViewById(R.id.tareas_layout)).getChildAt(column).performClick();
        idle();
    }

    private double anaMark() throws Exception {
        // Fails unless Ana has exactly one task mark, so repeated edits must update her mark
        // rather than add rows.
        List<NotaTarea> notas = db.getNotaTareaDao().queryForEq("alumno_id", ana.getId());
        assertEquals(1, notas.size());
        return notas.get(0).getNota();
    }

    @Test
    public void paintingCellsStoresThemAndSumsTheColourValues() throws Exception {
        task(true, Tarea.TIPO_SUMA);
        start();

        // Colour 1 is worth 4: one tap gives one stored cell for Ana and a mark of 4.
        chooseColour(1);
        tapCell(0);
        List<CeldaTarea> celdas = db.getCeldaTareaDao().queryForAll();
        assertEquals(1, celdas.size());
        assertEquals(ana.getId(), celdas.get(0).getAlumno().getId());
        assertEquals(4.0, ((ColorTarea) db.getColorTareaDao().queryForId(celdas.get(0).getColorTarea().getId())).getValor(), 0);
        assertEquals(4.0, anaMark(), 0);

        // Painting column 1 with the colour worth 2 makes the sum 4 + 2 = 6.
        chooseColour(0);
        tapCell(1);
        assertEquals(2, db.getCeldaTareaDao().countOf());
        assertEquals(6.0, anaMark(), 0);

        // Tapping a cell with the colour it already has clears it, leaving one cell and a mark of
        // 4.
        tapCell(1);
        assertEquals(1, db.getCeldaTareaDao().countOf());
        assertEquals(4.0, anaMark(), 0);
    }

    /**
     * The phone-sized 360 by 640 dp screen checks that rows still lay out there.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theDemoMatrixListsItsStudentsOnAPhoneAndItsMeanStaysWithinTheBase() throws Exception {
        // Removes setUp's rows so only the demo data is present, and Ana is read again from it.
        db.clearAllTables();
        TestSupport.loadDemo(app, db);
        ana = (Alumno) db.getAlumnoDao().queryForEq("nombre", "Ana").get(0);
        start();
        ((Spinner) activity.findViewById(R.id.evaluaciones)).setSelection(1);
        // The matrix is checked for the evaluation at spinner position 1.
        idle();

        // "Cuaderno" has three columns, so its only page holds a spacer beside the mark's header.
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // All 7 rows exist as laid-out children with a positive height, which needs the visible
        // window from start().
        assertEquals(7, list.getAdapter().getCount());
        assertEquals(7, list.getChildCount());
        assertTrue(list.getChildAt(0).getHeight() > 0);
        assertEquals(10.0, anaMark(), 0);

        chooseColour(1);
        tapCell(2);
        // 25/3 is about 8.333 and has no exact double, so the check allows 0.001; the mark falls
        // from 10 and stays within the base.
        assertEquals(25.0 / 3, anaMark(), 0.001);
    }

    @Test
    public void aNumberTypedForAStudentIsHisTaskMark() throws Exception {
        task(false, Tarea.TIPO_SUMA);
        start();

        anaRow().findViewById(R.id.nota_alumno).performClick();
        idle();
        // A non-numeric entry comes first; the later "8" must still end up as Ana's only task
        // mark.
        type(activity, "ocho");
        anaRow().findViewById(R.id.nota_alumno).performClick();
        idle();
        type(activity, "8");

        assertEquals(8.0, anaMark(), 0);
    }

    @Test
    public void withNoTasksTheEmptyViewOpensTheTaskConfiguration() {
        start();
        View vacia = activity.findViewById(android.R.id.empty);
        assertEquals(View.VISIBLE, vacia.getVisibility());

        vacia.performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfiguracionActivity.class.getName(), intent.getComponent().getClassName());
        // getIntExtra defaults to 0, so a missing seccion extra fails this check.
        assertEquals(3, intent.getIntExtra("seccion", 0));
    }

    @Test
    public void aColourValueTaskAveragesForTheMeanAndRefusesATypedMark() throws Exception {
        task(true, Tarea.TIPO_MEDIA);
        start();

        chooseColour(1);
        tapCell(0);
        chooseColour(0);
        tapCell(1);
        // Cells worth 4 and 2 under TIPO_MEDIA average (4 + 2) / 2 = 3.
        assertEquals(3.0, anaMark(), 0);

        anaRow().findViewById(R.id.nota_alumno).performClick();
        idle();
        assertEquals(activity.getString(R.string.nota_tarea_no_editable), ShadowToast.getTextOfLatestToast());
        // The refusal opens no textPicker fragment, so the mark stays at 3.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("textPicker") == null);
        assertEquals(3.0, anaMark(), 0);

        // With no painted cell left the mean is 0.
        tapCell(1);
        // The previous tap reused colour 0, which column 1 already had, so it cleared that cell;
        // colour 1 is now chosen to clear column 0 the same way.
        chooseColour(1);
        tapCell(0);
        assertEquals(0, db.getCeldaTareaDao().countOf());
        // The expected text goes through TextFormats.formatNumber so the check follows the app's
        // number format.
        assertEquals(TextFormats.formatNumber(0.0), ((TextView) anaRow().findViewById(R.id.nota_alumno)).getText().toString());
    }
}
