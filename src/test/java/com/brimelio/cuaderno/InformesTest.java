/*
 * Drives InformesActivity's CSV reports under Robolectric. setUp builds one subject with two
 * enrolled students, three marks under a single criterion, one absence, one note per student and a
 * task matrix, then loads the subjects into the application. open starts a new activity and taps a
 * report by its list position. export fills the report's options form, taps export, waits for the
 * share intent and reads the file it points to. The tests compare exact CSV text, so the seeded
 * values and the students' surnames decide the expected lines and their order.
 */
package com.brimelio.cuaderno;

import static com.brimelio.cuaderno.TestSupport.idle;
import static com.brimelio.cuaderno.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.widget.ListView;
import android.widget.Spinner;

import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.fragments.InformeFragment;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.alumnos.AlumnoAsignatura;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.modelo.cursos.ColorTarea;
import com.brimelio.cuaderno.modelo.cursos.ColumnaTarea;
import com.brimelio.cuaderno.modelo.cursos.Criterio;
import com.brimelio.cuaderno.modelo.cursos.Evaluacion;
import com.brimelio.cuaderno.modelo.cursos.Tarea;
import com.brimelio.cuaderno.modelo.datos.AnotacionAlumno;
import com.brimelio.cuaderno.modelo.datos.Asistencia;
import com.brimelio.cuaderno.modelo.datos.CeldaTarea;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class InformesTest {

    private CuadernoApplication app;
    private DatabaseHelper db;
    private Asignatura mates;
    private Evaluacion primera;
    private Alumno ana, bruno;
    private Tarea lectura;

    /**
     * Parsed with the default time zone, so each value is midnight at the start of that day.
     */
    private static Date day(String d) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd").parse(d);
    }

    /**
     * Every student is enrolled in the one subject. A null second surname comes out as an empty
     * CSV field, as in Bruno's ;; lines.
     */
    private Alumno student(String nombre, String apellido1, String apellido2) throws Exception {
        Alumno a = new Alumno();
        a.setNombre(nombre);
        a.setApellido1(apellido1);
        a.setApellido2(apellido2);
        db.getAlumnoDao().create(a);
        db.getAlumnoAsignaturaDao().create(new AlumnoAsignatura(a, mates));
        return a;
    }

    /**
     * All marks share the subject, the first evaluation and one date. The expected grade 7 for Ana
     * is the mean of her 8 and 6.
     */
    private void mark(Alumno a, Criterio c, double value) throws Exception {
        Nota n = new Nota();
        n.setAlumno(a);
        n.setAsignatura(mates);
        n.setEvaluacion(primera);
        n.setCriterio(c);
        n.setFecha(day("2024-03-01"));
        n.setNota(value);
        db.getNotaDao().create(n);
    }

    /**
     * Each student gets one note on a different day, which lets the tests tell the date range and
     * ordering apart.
     */
    private void note(Alumno a, String fecha, String texto) throws Exception {
        AnotacionAlumno n = new AnotacionAlumno();
        n.setAlumno(a);
        n.setAsignatura(mates);
        n.setFecha(day(fecha));
        n.setTexto(texto);
        db.getAnotacionAlumnoDao().create(n);
    }

    /** A subject with two students, grades, an absence, notes and a task matrix. */
    @Before
    public void setUp() throws Exception {
        // Marks external storage as mounted before any activity starts, for the export that writes
        // the CSV file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = (CuadernoApplication) RuntimeEnvironment.getApplication();
        db = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        mates = new Asignatura();
        mates.setMateria("Matemáticas");
        mates.setNivel("1º ESO");
        mates.setGrupo("A");
        mates.setBase(10);
        db.getAsignaturaDao().create(mates);
        ana = student("Ana", "López", "Ruiz");
        bruno = student("Bruno", "Díaz", null);
        primera = new Evaluacion(mates, "Primera", null);
        db.getEvaluacionDao().create(primera);
        Criterio examen = new Criterio();
        examen.setEvaluacion(primera);
        examen.setNombre("Examen");
        // With one criterion at weight 100 on base 10, the final grade equals the criterion grade:
        // 5 gives 5 and 7 gives 7 in the expected rows.
        examen.setPeso(100);
        examen.setBase(10);
        db.getCriterioDao().create(examen);
        mark(ana, examen, 8);
        mark(ana, examen, 6);
        mark(bruno, examen, 5);

        Asistencia falta = new Asistencia();
        falta.setAlumno(ana);
        falta.setAsignatura(mates);
        falta.setEvaluacion(primera);
        falta.setFecha(day("2024-03-04"));
        // Two hours of absence for one student only. The attendance CSV expects a 2, the day as
        // dd/MM/yyyy and No, and no row for the other student.
        falta.setHoras(2);
        db.getAsistenciaDao().create(falta);
        note(ana, "2024-03-10", "Trae los deberes");
        note(bruno, "2024-03-05", "Olvida el libro");

        // A task with one column Cap. 1 and one active colour Bien. Only Ana has a cell and a task
        // grade of 9, so the other student's matrix row has empty fields.
        lectura = new Tarea();
        lectura.setAsignatura(mates);
        lectura.setNombre("Lectura");
        db.getTareaDao().create(lectura);
        ColumnaTarea capitulo = new ColumnaTarea();
        capitulo.setTarea(lectura);
        capitulo.setNombre("Cap. 1");
        db.getColumnaTareaDao().create(capitulo);
        ColorTarea bien = new ColorTarea();
        bien.setTarea(lectura);
        bien.setTexto("Bien");
        bien.setValor(1);
        bien.setActiva(true);
        db.getColorTareaDao().create(bien);
        CeldaTarea celda = new CeldaTarea();
        celda.setAsignatura(mates);
        celda.setTarea(lectura);
        celda.setColumnaTarea(capitulo);
        celda.setColorTarea(bien);
        celda.setAlumno(ana);
        db.getCeldaTareaDao().create(celda);
        NotaTarea notaTarea = new NotaTarea();
        notaTarea.setAlumno(ana);
        notaTarea.setAsignatura(mates);
        notaTarea.setTarea(lectura);
        notaTarea.setNota(9);
        db.getNotaTareaDao().create(notaTarea);
        app.loadAsignaturas(db);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        OpenHelperManager.releaseHelper();
    }

    /**
     * Every activity that open starts is kept here so tearDown destroys all of them, since a test
     * may open several.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * The activity most recently opened. Started intents and toasts are read from it.
     */
    private InformesActivity activity;

    /** Opens the report screen, taps a report and returns its options form. */
    private <T> T open(int report) {
        // A new InformesActivity is built on each call, so earlier options never carry over.
        ActivityController<InformesActivity> controller = Robolectric.buildActivity(InformesActivity.class).setup();
        started.add(controller);
        activity = controller.get();
        ListView list = ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment)).getListView();
        // The row view comes from the adapter, and the report's list position doubles as its id
        // for the click.
        list.performItemClick(list.getAdapter().getView(report, null, list), report, report);
        idle();
        // Unchecked cast: the tap may put an options form or some other fragment in place of the
        // list, as the lite test shows.
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    /** Sets the options, exports, and returns the shared CSV file's text. */
    private String export(int report, Consumer<InformeFragment> options) throws Exception {
        InformeFragment form = open(report);
        if (options != null) options.accept(form);
        form.getView().findViewById(R.id.exportar_informe).performClick();
        // A one-element array lets the polling lambda store the intent it finds.
        final Intent[] shared = new Intent[1];
        // The share intent only appears once the export work finishes, so the intent is polled
        // instead of read once.
        waitFor(() -> (shared[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_SEND, shared[0].getAction());
        assertEquals("text/csv", shared[0].getType());
        // The CSV is reached through the path of the EXTRA_STREAM Uri. It must sit in a reports
        // folder and its name must start with informe_.
        File csv = new File(((Uri) shared[0].getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("reports", csv.getParentFile().getName());
        assertTrue(csv.getName().startsWith("informe_"));
        // The expected strings contain º and accented letters, so the decoding charset must match
        // the one the export writes.
        return new String(Files.readAllBytes(csv.toPath()), StandardCharsets.ISO_8859_1);
    }

    /**
     * Uses the real DatePickerDialog, whose month is zero-based; 2 means March. Pressing the
     * positive button commits the date to the form.
     */
    private void pickDate(InformeFragment form, int field, int year, int month, int dayOfMonth) {
        form.getView().findViewById(field).performClick();
        idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, dayOfMonth);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Sets a range from firstDay to 31 March and the order spinner to the given position.
     */
    private void march(InformeFragment form, int firstDay, int order) {
        pickDate(form, R.id.fecha_inicio, 2024, 2, firstDay);
        pickDate(form, R.id.fecha_fin, 2024, 2, 31);
        ((Spinner) form.getView().findViewById(R.id.orden)).setSelection(order);
    }

    /** Each report the lite build offers writes its CSV, computed from the data, and shares it. */
    @Test
    public void offeredReportsWriteAndShareCsv() throws Exception {
        // Positions 5 to 8 are the grades, attendance, notes and task matrix reports.
        String grades = export(5, null);
        // The grades CSV opens with level, group and subject lines, a blank line and the
        // evaluation name. Student rows are sorted by first surname, so Díaz comes before López.
        assertTrue(grades.startsWith("\"Nivel\";\"1º ESO\"\n\"Grupo\";\"A\"\n\"Materia\";\"Matemáticas\"\n\n\"Primera\"\n"));
        assertTrue(grades.contains(";;\"Primer apellido\";\"Segundo apellido\";\"Nombre\";\"Examen\";\"Nota final\"\n"));
        assertTrue(grades.contains(";;\"Díaz\";;\"Bruno\";\"5\";\"5\"\n;;\"López\";\"Ruiz\";\"Ana\";\"7\";\"7\"\n\n"));
        // The file ends with a final table that has only the Nota final column.
        assertTrue(grades.endsWith(";;\"Primer apellido\";\"Segundo apellido\";\"Nombre\";\"Nota final\"\n;;\"Díaz\";;\"Bruno\";\"5\"\n;;\"López\";\"Ruiz\";\"Ana\";\"7\"\n"));

        String attendance = export(6, null);
        assertTrue(attendance.contains(";;\"López\";\"Ruiz\";\"Ana\";\"Falta\";\"2\";\"04/03/2024\";\"No\"\n"));
        assertFalse(attendance.contains("Bruno"));

        // With order position 0 and the range from the 1st, Bruno's earlier note comes before
        // Ana's.
        String notes = export(7, f -> march(f, 1, 0));
        assertTrue(notes.contains("Olvida el libro"));
        assertTrue(notes.indexOf("Olvida el libro") < notes.indexOf("Trae los deberes"));

        String matrix = export(8, null);
        assertTrue(matrix.contains("\"Lectura\"\n;;\"Primer apellido\";\"Segundo apellido\";\"Nombre\";\"Cap. 1\";\"Nota final\"\n"));
        assertTrue(matrix.contains(";;\"Díaz\";;\"Bruno\";;\n;;\"López\";\"Ruiz\";\"Ana\";\"Bien\";\"9\"\n"));
    }

    /** The date range and order chosen change the rows; today for both dates is accepted, a start after the end is refused. */
    @Test
    public void rangeAndOrderChangeRows() throws Exception {
        // Order position 1 puts Ana's later note first.
        String byDate = export(7, f -> march(f, 1, 1));
        assertTrue(byDate.indexOf("Trae los deberes") < byDate.indexOf("Olvida el libro"));
        // The range takes in the whole of its end day.
        AnotacionAlumno late = new AnotacionAlumno();
        late.setAlumno(bruno);
        late.setAsignatura(mates);
        // One minute before midnight at the start of April, so 23:59 on 31 March. It must still be
        // inside a range ending on the 31st.
        late.setFecha(new Date(day("2024-04-01").getTime() - 60000));
        late.setTexto("Tarde");
        db.getAnotacionAlumnoDao().create(late);
        // Starting on the 6th drops the note from the 5th and keeps the one from the 10th and the
        // late one.
        String narrow = export(7, f -> march(f, 6, 0));
        assertTrue(narrow.contains("Trae los deberes"));
        assertTrue(narrow.contains("Tarde"));
        assertFalse(narrow.contains("Olvida el libro"));

        // With the form left as opened, the export still succeeds and leaves that note out.
        assertFalse(export(7, null).contains("Olvida el libro"));
        InformeFragment form = open(7);
        // The end is set to 1 March while the start keeps its default, which is later. Exporting
        // must then be refused with a toast and no task fragment added.
        pickDate(form, R.id.fecha_fin, 2024, 2, 1);
        form.getView().findViewById(R.id.exportar_informe).performClick();
        idle();
        assertEquals("[Fecha inicio mayor fecha fin]", ShadowToast.getTextOfLatestToast());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("task"));
    }

    /** A report the lite build does not offer shows the lite dialog, whose OK opens the full version's store page. */
    @Test
    public void liteReportShowsLiteDialogOpeningStore() {
        // Position 0 is not offered in the lite build, so no options form replaces the list and a
        // lite dialog is shown instead.
        assertFalse(open(0) instanceof InformeFragment);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.version_lite_dialogo_titulo), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Its OK starts a view intent whose data ends with the app's package id.
        assertTrue(store.getDataString().endsWith("id=com.brimelio.cuaderno"));
    }
}
