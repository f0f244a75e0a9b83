/*
 * Exercises the attendance screen under Robolectric against the app's ORMLite database. setUp
 * stores one subject, an evaluation of 20 sessions, a contact and two enrolled students, and only
 * then calls loadAsignaturas on the application. Each test seeds Asistencia rows through absence
 * and launches AsistenciaActivity, either bare as the class register or with an id_alumno extra as
 * one student's record. It drives views by clicking, calling idle after each step, and then checks
 * both the views and the rows in the database. tearDown finishes the activity's lifecycle before
 * releasing the helper it shares with the app.
 */
package com.brimelio.cuaderno;

import static com.brimelio.cuaderno.TestSupport.chooseItem;
import static com.brimelio.cuaderno.TestSupport.idle;
import static com.brimelio.cuaderno.TestSupport.pickDate;
import static com.brimelio.cuaderno.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.alumnos.AlumnoAsignatura;
import com.brimelio.cuaderno.modelo.alumnos.Contacto;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.modelo.cursos.Evaluacion;
import com.brimelio.cuaderno.modelo.datos.Asistencia;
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

/** Attendance through AsistenciaActivity, its list and the student's record. */
@RunWith(RobolectricTestRunner.class)
public class AsistenciaTest {

    /**
     * Obtained from OpenHelperManager in setUp and released in tearDown, so each test pairs one
     * getHelper with one releaseHelper.
     */
    private DatabaseHelper db;
    private Asignatura asignatura;
    private Evaluacion evaluacion;
    /**
     * The student with a contact; absence files every seeded row for her, and the alert test reads
     * her phone and mail from that contact.
     */
    private Alumno ana;
    private FragmentActivity activity;
    /**
     * Stays null until start runs, which is how tearDown knows whether there is an activity to
     * finish.
     */
    private ActivityController<AsistenciaActivity> controller;

    @Before
    public void setUp() throws Exception {
        CuadernoApplication app = (CuadernoApplication) RuntimeEnvironment.getApplication();
        db = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        asignatura = new Asignatura();
        asignatura.setMateria("Lengua");
        asignatura.setBase(10);
        db.getAsignaturaDao().create(asignatura);
        evaluacion = new Evaluacion(asignatura, "Primera", null);
        // The 20 sessions are the denominator of the absence count, so two absences read "2/20".
        evaluacion.setSesiones(20);
        db.getEvaluacionDao().create(evaluacion);
        Contacto contacto = new Contacto();
        contacto.setTelefono1("600111222");
        contacto.setCorreo1("familia@example.org");
        db.getContactoDao().create(contacto);
        ana = student("Ana", contacto);
        student("Luis", null);
        // Runs after every row exists, so whatever it loads from db already includes the subject,
        // evaluation and both students.
        app.loadAsignaturas(db);
    }

    @After
    public void tearDown() {
        // Goes through pause, stop and destroy in lifecycle order; skipped when a test failed
        // before launching.
        if (controller != null) controller.pause().stop().destroy();
        OpenHelperManager.releaseHelper();
    }

    /**
     * Builds a student whose first surname is "A" followed by the name, and enrols them in the
     * subject. The tests expect the student created first in row 0 and the second in row 1.
     */
    private Alumno student(String nombre, Contacto contacto) throws Exception {
        Alumno alumno = new Alumno();
        alumno.setNombre(nombre);
        alumno.setApellido1("A" + nombre);
        alumno.setContacto(contacto);
        db.getAlumnoDao().create(alumno);
        db.getAlumnoAsignaturaDao().create(new AlumnoAsignatura(alumno, asignatura));
        return alumno;
    }

    /**
     * In these tests tipo 0 is an absence and 1 a late arrival, as the icon test shows by reading
     * the stored value after each tap.
     */
    private Asistencia absence(int tipo, int horas, Date fecha) throws Exception {
        Asistencia a = new Asistencia();
        a.setAlumno(ana);
        a.setAsignatura(asignatura);
        a.setEvaluacion(evaluacion);
        a.setAsistencia(tipo);
        a.setHoras(horas);
        a.setFecha(fecha);
        db.getAsistenciaDao().create(a);
        return a;
    }

    /**
     * Keeps the current time of day; daysAgo(0) is simply now.
     */
    private static Date daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return c.getTime();
    }

    private void start(Intent intent) {
        // setup() takes the activity through create, start, resume and visible before the test
        // touches any view.
        controller = Robolectric.buildActivity(AsistenciaActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    private void openRecord() {
        start(new Intent(RuntimeEnvironment.getApplication(), AsistenciaActivity.class).putExtra("id_alumno", ana.getId()));
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private void selectEvaluation(int position) {
        ((Spinner) view(R.id.evaluacion)).setSelection(position);
        idle();
    }

    /**
     * A Robolectric ListView has no size and creates no children until it is measured and laid
     * out. The 2000-pixel height leaves room for every row, so with no scrolling
     * getChildAt(position) is the row at that adapter position.
     */
    private View row(int position) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list.getChildAt(position);
    }

    private static int icon(View v) {
        // Compares the drawable by the resource id it was inflated from, so the checks can use
        // R.drawable constants.
        return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
    }

    private List<Asistencia> stored() throws Exception {
        return db.getAsistenciaDao().queryForAll();
    }

    /**
     * Each tap moves the state one step: present to absence (0), then to late (1), then back to
     * present. Present is shown by the absence of any stored row, and the row filed is tied to the
     * setUp evaluation.
     */
    @Test
    public void tappingAStudentsIconRecordsAnAbsenceThenALateThenPresent() throws Exception {
        start(new Intent(RuntimeEnvironment.getApplication(), AsistenciaActivity.class));
        View iconView = row(0).findViewById(R.id.alumno_asistencia);
        assertEquals(R.drawable.icono_asistencia_si, icon(iconView));

        iconView.performClick();
        idle();
        Asistencia a = stored().get(0);
        assertEquals(ana.getId(), a.getAlumno().getId());
        assertEquals(0, a.getAsistencia());
        assertEquals(evaluacion.getId(), a.getEvaluacion().getId());
        assertEquals(R.drawable.icono_asistencia_no, icon(row(0).findViewById(R.id.alumno_asistencia)));

        row(0).findViewById(R.id.alumno_asistencia).performClick();
        idle();
        assertEquals(1, stored().get(0).getAsistencia());
        assertEquals(R.drawable.icono_asistencia_retraso, icon(row(0).findViewById(R.id.alumno_asistencia)));

        row(0).findViewById(R.id.alumno_asistencia).performClick();
        idle();
        assertTrue(stored().isEmpty());
    }

    /**
     * An absence dated yesterday leaves today's register showing present. Picking yesterday's date
     * then shows it as absent, and tapping the second row opens the other student's record.
     */
    @Test
    public void theRegisterIsKeptPerDateAndARowOpensTheRecord() throws Exception {
        Calendar ayer = Calendar.getInstance();
        ayer.add(Calendar.DAY_OF_MONTH, -1);
        absence(0, 1, ayer.getTime());
        start(new Intent(RuntimeEnvironment.getApplication(), AsistenciaActivity.class));
        assertEquals(R.drawable.icono_asistencia_si, icon(row(0).findViewById(R.id.alumno_asistencia)));

        click(R.id.fecha);
        pickDate(activity, ayer.get(Calendar.YEAR), ayer.get(Calendar.MONTH), ayer.get(Calendar.DAY_OF_MONTH));
        assertEquals(R.drawable.icono_asistencia_no, icon(row(0).findViewById(R.id.alumno_asistencia)));

        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // performItemClick needs the row view, its position and the adapter id to reach the list's
        // item listener.
        list.performItemClick(row(1), 1, list.getItemIdAtPosition(1));
        idle();
        assertTrue(((TextView) view(R.id.alumno_nombre)).getText().toString().startsWith("Luis"));
    }

    /**
     * Seeds one late arrival and two absences on three different days. With the evaluation
     * selected the record reads 2 absences of 20 sessions and 1 late arrival.
     */
    @Test
    public void theRecordCountsAbsencesOfTheEvaluationAndEditsAnEntry() throws Exception {
        absence(1, 1, daysAgo(2));
        absence(0, 1, daysAgo(1));
        absence(0, 1, daysAgo(0));
        openRecord();
        selectEvaluation(1);
        assertEquals("2/20", ((TextView) view(R.id.faltas)).getText().toString());
        assertEquals("1", ((TextView) view(R.id.retrasos)).getText().toString());

        // Row 0 holds one of the absences, since tapping its type moves the counts to 1/20 and 2
        // lates.
        row(0).findViewById(R.id.tipo_asistencia).performClick();
        idle();
        assertEquals("1/20", ((TextView) view(R.id.faltas)).getText().toString());
        assertEquals("2", ((TextView) view(R.id.retrasos)).getText().toString());

        // Typing 3 hours into that row makes the stored total 3 + 1 + 1 = 5. The justification
        // note typed next must land on exactly one row.
        row(0).findViewById(R.id.horas).performClick();
        idle();
        type(activity, "3");
        row(0).findViewById(R.id.justificada).performClick();
        idle();
        type(activity, "Cita médica");
        int horas = 0;
        for (Asistencia a : stored()) {
            horas += a.getHoras();
            if (a.getAnotacion() != null) assertEquals("Cita médica", a.getAnotacion());
        }
        assertEquals(5, horas);
        assertEquals(1, db.getAsistenciaDao().queryForEq("anotacion", "Cita médica").size());
    }

    /**
     * Both 0 and 100 are refused with the same toast, and the stored 2 hours stay unchanged after
     * both attempts.
     */
    @Test
    public void hoursOutOfRangeAreRefused() throws Exception {
        absence(0, 2, new Date());
        openRecord();
        for (String horas : new String[] {"0", "100"}) {
            row(0).findViewById(R.id.horas).performClick();
            idle();
            type(activity, horas);
            assertEquals(activity.getString(R.string.asistencia_horas_positivas), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(2, stored().get(0).getHoras());
    }

    /**
     * One entry two months back and one today. Choosing option 1 in the date dialog and a day in
     * the older month leaves one row, and option 0 brings both back.
     */
    @Test
    public void theMonthFilterShowsOnlyThatMonth() throws Exception {
        Calendar antes = Calendar.getInstance();
        antes.add(Calendar.MONTH, -2);
        absence(0, 1, antes.getTime());
        absence(0, 1, new Date());
        openRecord();
        assertEquals(2, ((ListView) view(android.R.id.list)).getAdapter().getCount());

        click(R.id.fecha);
        chooseItem(1);
        pickDate(activity, antes.get(Calendar.YEAR), antes.get(Calendar.MONTH), 1);
        assertEquals(1, ((ListView) view(android.R.id.list)).getAdapter().getCount());

        click(R.id.fecha);
        chooseItem(0);
        assertEquals(2, ((ListView) view(android.R.id.list)).getAdapter().getCount());
    }

    /**
     * Selecting an evaluation and then a date files an absence (type 0) of one hour for that
     * evaluation. Only the day of the month is checked, along with the confirmation toast.
     */
    @Test
    public void aNewAbsenceOnAPickedDateTakesOneHour() throws Exception {
        openRecord();
        selectEvaluation(1);
        click(R.id.nueva_asistencia);
        pickDate(activity, 2024, Calendar.MARCH, 5);

        Asistencia a = stored().get(0);
        assertEquals(0, a.getAsistencia());
        assertEquals(1, a.getHoras());
        assertEquals(evaluacion.getId(), a.getEvaluacion().getId());
        Calendar c = Calendar.getInstance();
        c.setTime(a.getFecha());
        assertEquals(5, c.get(Calendar.DAY_OF_MONTH));
        assertEquals(activity.getString(R.string.asistencia_guardada), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Without selectEvaluation, the new-absence button shows a toast and stores nothing.
     */
    @Test
    public void aNewAbsenceNeedsAnEvaluation() throws Exception {
        openRecord();
        click(R.id.nueva_asistencia);
        assertEquals(activity.getString(R.string.seleccione_evaluacion), ShadowToast.getTextOfLatestToast());
        assertTrue(stored().isEmpty());
    }

    /**
     * Deleting with nothing ticked only shows a toast. Ticking row 0 then deletes exactly one of
     * the two entries.
     */
    @Test
    public void selectedEntriesAreDeleted() throws Exception {
        absence(0, 1, daysAgo(1));
        absence(1, 1, daysAgo(0));
        openRecord();
        click(R.id.eliminar_asistencias);
        assertEquals(activity.getString(R.string.empty_selection), ShadowToast.getTextOfLatestToast());

        row(0).findViewById(R.id.check_asistencia).performClick();
        click(R.id.eliminar_asistencias);
        assertEquals(1, stored().size());
        assertEquals(activity.getString(R.string.asistencia_eliminadas_exito), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Calendar.set changes only year, month and day, keeping the current time of day. The date
     * still appears as "05/03/2024" in both messages. Option 0 gives a view intent carrying the
     * contact's phone and an sms_body; option 2 gives a send intent carrying the contact's mail.
     */
    @Test
    public void anAlertGoesBySmsOrEMailWithTheDates() throws Exception {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MARCH, 5);
        absence(0, 2, c.getTime());
        openRecord();
        click(R.id.enviar_alerta);
        assertEquals(activity.getString(R.string.empty_selection), ShadowToast.getTextOfLatestToast());

        row(0).findViewById(R.id.check_asistencia).performClick();
        click(R.id.enviar_alerta);
        chooseItem(0);
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("600111222", sms.getStringExtra("address"));
        assertTrue(sms.getStringExtra("sms_body").contains("05/03/2024"));

        click(R.id.enviar_alerta);
        chooseItem(2);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("familia@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertNotNull(mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("05/03/2024"));
    }
}
