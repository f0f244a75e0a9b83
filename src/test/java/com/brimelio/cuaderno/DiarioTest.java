/*
 * Drives DiarioActivity under Robolectric against the app's ORMLite database. setUp stores two
 * subjects, diary entries for each of them, one entry with no subject, and a student enrolled in
 * the first subject who has a contact mail. It then loads the subjects into the application. Each
 * test starts the activity with a tipoDiario extra: 1 lists the selected subject's entries and 0
 * lists the general diary, as the first test shows. The tests act through view clicks and
 * TestSupport dialog helpers, then compare the rows on screen with the rows read back from the
 * database.
 */
package com.brimelio.cuaderno;

import static com.brimelio.cuaderno.TestSupport.chooseItem;
import static com.brimelio.cuaderno.TestSupport.idle;
import static com.brimelio.cuaderno.TestSupport.pickDate;
import static com.brimelio.cuaderno.TestSupport.pressOk;
import static com.brimelio.cuaderno.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.database.SubjectSnapshot;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.alumnos.AlumnoAsignatura;
import com.brimelio.cuaderno.modelo.alumnos.Contacto;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.modelo.datos.DiarioClase;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Class and general diary (and the subject switch) through DiarioActivity. */
@RunWith(RobolectricTestRunner.class)
public class DiarioTest {

    private CuadernoApplication app;
    private DatabaseHelper db;
    private Asignatura lengua;
    private Asignatura mates;
    /**
     * Set by start and replaced on each call. tearDown destroys only the last controller, so a
     * test that starts twice must destroy the first one itself.
     */
    private ActivityController<DiarioActivity> controller;
    private DiarioActivity activity;

    @Before
    public void setUp() throws Exception {
        app = (CuadernoApplication) RuntimeEnvironment.getApplication();
        db = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        // The tests rely on Lengua being the subject selected at start, which gives three rows,
        // and on Mates being navigation item 1.
        lengua = subject("Lengua", 1);
        mates = subject("Mates", 2);
        // These entries are spaced by whole days from now, so newest-first rows are Examen, Tema
        // 2, Tema 1. The delete and send tests pick rows by those positions.
        entry(lengua, daysAgo(10), "Tema 1");
        entry(lengua, daysAgo(5), "Tema 2");
        entry(lengua, daysAgo(0), "Examen");
        entry(mates, daysAgo(2), "Fracciones");
        // An entry with a null subject belongs to the general diary. It is the single row expected
        // with tipoDiario 0.
        entry(null, daysAgo(1), "Claustro");
        // Only Lengua has this student enrolled. The contact's first mail is the BCC address the
        // mailing test expects.
        Alumno ana = new Alumno();
        ana.setNombre("Ana");
        db.getAlumnoDao().create(ana);
        db.getAlumnoAsignaturaDao().create(new AlumnoAsignatura(ana, lengua));
        Contacto contacto = new Contacto();
        contacto.setAlumno(ana);
        contacto.setCorreo1("familia.ana@example.org");
        db.getContactoDao().create(contacto);
        // Runs after every row exists, so the application's subject list includes both subjects
        // before any activity starts.
        app.loadAsignaturas(db);
    }

    @After
    public void tearDown() {
        // Null when a test failed before start. The pause, stop and destroy order follows the
        // activity lifecycle, and releaseHelper balances the getHelper in setUp.
        if (controller != null) controller.pause().stop().destroy();
        OpenHelperManager.releaseHelper();
    }

    private Asignatura subject(String materia, int orden) throws Exception {
        Asignatura a = new Asignatura();
        a.setMateria(materia);
        a.setOrden(orden);
        a.setBase(10);
        db.getAsignaturaDao().create(a);
        return a;
    }

    private void entry(Asignatura a, Date fecha, String texto) throws Exception {
        DiarioClase d = new DiarioClase();
        d.setAsignatura(a);
        d.setFecha(fecha);
        d.setTexto(texto);
        db.getDiarioClaseDao().create(d);
    }

    /**
     * Keeps the current time of day and only moves the date back, so daysAgo(0) is the current
     * moment.
     */
    private static Date daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c.getTime();
    }

    /**
     * setup() takes the activity through create, start and resume. idle() then lets work posted
     * during startup run before the caller asserts on the list.
     */
    private void start(int tipoDiario) {
        controller = Robolectric.buildActivity(DiarioActivity.class,
                new Intent(app, DiarioActivity.class).putExtra("tipoDiario", tipoDiario)).setup();
        activity = controller.get();
        idle();
    }

    /**
     * Robolectric does not lay out views by itself. Measuring and laying out at 480 by 2000 pixels
     * makes the ListView create the child rows that row() reads.
     */
    private ListView list() {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /**
     * Counts adapter items rather than child views, so the result does not depend on how many rows
     * fit on screen.
     */
    private int shown() {
        return list().getAdapter().getCount();
    }

    /**
     * The child index equals the adapter position only because the list is laid out from the top
     * and never scrolled.
     */
    private View row(int i) {
        return list().getChildAt(i);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Marks entries as selected by ticking each row's check_anotacion box, as a user would before
     * deleting or sending.
     */
    private void check(int... rows) {
        for (int i : rows) ((CheckBox) row(i).findViewById(R.id.check_anotacion)).setChecked(true);
    }

    /**
     * Reads straight from the DAO by the asignatura_id column, so assertions see what was stored,
     * not what the adapter holds.
     */
    private List<DiarioClase> entriesOf(Asignatura a) throws Exception {
        return db.getDiarioClaseDao().queryBuilder().where().eq("asignatura_id", a.getId()).query();
    }

    @Test
    public void classDiaryListsTheSubjectsEntriesAndGeneralDiaryItsOwn() {
        start(1);
        assertEquals(3, shown());
        // The first controller must be destroyed here, because start(0) overwrites the field and
        // tearDown would otherwise never close it.
        controller.pause().stop().destroy();
        start(0);
        assertEquals(1, shown());
        assertEquals("Claustro", ((android.widget.TextView) row(0).findViewById(R.id.texto)).getText().toString());
    }

    /**
     * Seconds are fixed at 59, so (9, 23, 59) lands on the last second of the day. Milliseconds
     * keep whatever Calendar.getInstance had.
     */
    private static Date march2020(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(2020, Calendar.MARCH, day, hour, minute, 59);
        return c.getTime();
    }

    /**
     * Item 1 of the menu opened by the bound's field leads to the date picker. Item 0 is "All
     * dates", which clears the bound.
     */
    private void pickBound(int id, int marchDay) {
        click(id);
        chooseItem(1);
        pickDate(activity, 2020, Calendar.MARCH, marchDay);
    }

    @Test
    public void dateRangeKeepsEveryEntryOfThePickedDays() throws Exception {
        // Two entries sit at the start and end of one day and one falls on the next day. With the
        // three Lengua entries from setUp, the list starts at 6 rows.
        entry(lengua, march2020(9, 0, 0), "Primera hora");
        entry(lengua, march2020(9, 23, 59), "Última hora");
        entry(lengua, march2020(10, 12, 0), "Día siguiente");
        start(1);
        pickBound(R.id.fecha_inicio, 9);
        // A start bound alone keeps all 6 rows, because the setUp entries are recent and the
        // next-day entry is later.
        assertEquals(6, shown());
        pickBound(R.id.fecha_fin, 9);
        // With both bounds on the same day, only the entries at its first and last minute remain.
        // The 23:59:59 one shows the end bound covers the whole day.
        assertEquals(2, shown());
        click(R.id.fecha_inicio);
        chooseItem(0);
        // Removing only the start bound still shows 2 rows, since no entry is earlier than the
        // picked day.
        assertEquals(2, shown());
        // "All dates" lifts the limit again.
        click(R.id.fecha_fin);
        chooseItem(0);
        assertEquals(6, shown());
    }

    @Test
    public void newEntryIsStoredWithTodayAndTheSubject() throws Exception {
        start(1);
        click(R.id.nueva_anotacion);
        type(activity, "Tema 3");
        // This local list shadows the field of the same name, which is why the field is reached
        // through this.lengua below.
        List<DiarioClase> lengua = entriesOf(this.lengua);
        assertEquals(4, lengua.size());
        assertEquals(4, shown());
        // The new entry is dated now, so it is newer than Examen, which setUp created earlier the
        // same day. The test expects it at position 0.
        DiarioClase nueva = (DiarioClase) list().getAdapter().getItem(0);
        assertEquals("Tema 3", nueva.getTexto());
        // Only the calendar day is compared, because the stored time of day differs from the
        // moment this assertion runs.
        assertEquals(TextFormats.formatDate(new Date(), "yyyyMMdd"), TextFormats.formatDate(nueva.getFecha(), "yyyyMMdd"));
        // Reloads the row by id so the subject link is checked as persisted, not on the adapter's
        // object.
        assertEquals(this.lengua.getId(), ((DiarioClase) db.getDiarioClaseDao().queryForId(nueva.getId())).getAsignatura().getId());
    }

    @Test
    public void entryTextAndDateAreEdited() throws Exception {
        start(1);
        // Row 0 is Examen, the newest entry. Its id is kept so both edits can be checked in the
        // database.
        DiarioClase primera = (DiarioClase) list().getAdapter().getItem(0);
        row(0).findViewById(R.id.texto_edicion).performClick();
        idle();
        type(activity, "Examen corregido");
        assertEquals("Examen corregido", ((DiarioClase) db.getDiarioClaseDao().queryForId(primera.getId())).getTexto());

        // Tapping the row's date opens a date picker. Only year, month and day are asserted after
        // picking.
        row(0).findViewById(R.id.fecha).performClick();
        idle();
        pickDate(activity, 2020, Calendar.MARCH, 9);
        Calendar c = Calendar.getInstance();
        c.setTime(((DiarioClase) db.getDiarioClaseDao().queryForId(primera.getId())).getFecha());
        assertEquals(2020, c.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
        assertEquals(9, c.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void selectedEntriesAreDeletedAfterConfirmation() throws Exception {
        start(1);
        // Rows 0 and 2 are Examen and Tema 1, so after confirming, only Tema 2 should remain
        // stored and shown.
        check(0, 2);
        click(R.id.eliminar_anotaciones);
        pressOk();
        List<DiarioClase> quedan = entriesOf(lengua);
        assertEquals(1, quedan.size());
        assertEquals("Tema 2", quedan.get(0).getTexto());
        assertEquals(1, shown());
        assertEquals(activity.getString(R.string.diario_eliminadas_exito), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deletingOrSendingWithNothingSelectedOnlyWarns() throws Exception {
        start(1);
        click(R.id.eliminar_anotaciones);
        assertEquals(activity.getString(R.string.empty_selection), ShadowToast.getTextOfLatestToast());
        // Both warnings have the same text, so the shadow is cleared first. Otherwise the second
        // check could pass on the first toast.
        ShadowToast.reset();
        click(R.id.enviar_anotaciones);
        assertEquals(activity.getString(R.string.empty_selection), ShadowToast.getTextOfLatestToast());
        assertEquals(3, entriesOf(lengua).size());
        // No entry was deleted and no send intent was started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void selectedEntriesAreSharedOrMailedToTheStudents() {
        start(1);
        check(0);
        DiarioClase examen = (DiarioClase) list().getAdapter().getItem(0);
        // The expected text is the entry's date in the formato_fecha pattern, followed by ":
        // Examen".
        String texto = TextFormats.formatDate(examen.getFecha(), activity.getString(R.string.formato_fecha), "") + ": Examen";

        click(R.id.enviar_anotaciones);
        // Choice 0 shares the entries as plain text.
        chooseItem(0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(texto, share.getStringExtra(Intent.EXTRA_TEXT));

        click(R.id.enviar_anotaciones);
        // getNextStartedActivity consumes each intent, so this call sees the mail intent. Choice 2
        // mails the entries with the enrolled students' contacts as BCC.
        chooseItem(2);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals("message/rfc822", mail.getType());
        assertEquals("familia.ana@example.org", mail.getStringArrayExtra(Intent.EXTRA_BCC)[0]);
        assertEquals(texto, mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pickingAnotherSubjectInTheActionBarSavesItAndReloads() {
        start(1);
        assertEquals(3, shown());
        // Choosing navigation item 1 should store Mates as the application's selected subject and
        // in default preferences under asignatura_seleccionada. The list should then reload to
        // Mates' single entry.
        activity.getSupportActionBar().setSelectedNavigationItem(1);
        idle();
        SubjectSnapshot actual = app.getAsignaturaSeleccionada();
        assertEquals(mates.getId(), actual.subjectId);
        assertEquals(mates.getId(), PreferenceManager.getDefaultSharedPreferences(app).getInt("asignatura_seleccionada", 0));
        assertEquals(1, shown());
    }
}
