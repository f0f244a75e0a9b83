/*
 * Drives HorarioActivity under Robolectric: a ViewPager with one HorarioDiaFragment per weekday,
 * numbered from Monday as 0, plus its dialogs and navigation drawer. setUp stores two subjects and
 * loads them into the application. Each test then adds Horario periods for chosen days and starts
 * the activity. Dialogs are found by tag through TestSupport.dialog and answered by filling their
 * EditText and Spinner views in order, then confirmed with ok. Results are checked both on the
 * page and in the database through hoursOf, which returns a day's periods in period order.
 */
package com.brimelio.cuaderno;

import static com.brimelio.cuaderno.TestSupport.dialog;
import static com.brimelio.cuaderno.TestSupport.idle;
import static com.brimelio.cuaderno.TestSupport.ok;
import static com.brimelio.cuaderno.TestSupport.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.fragments.HorarioDiaFragment;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.modelo.cursos.Horario;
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

import java.util.List;

/** Timetable and drawer through HorarioActivity, its day pages and dialogs. */
@RunWith(RobolectricTestRunner.class)
public class HorarioTest {

    private CuadernoApplication app;
    private DatabaseHelper db;
    private Asignatura lengua;
    private Asignatura mates;
    /**
     * Set by start. tearDown destroys it only when a test started the activity.
     */
    private ActivityController<HorarioActivity> controller;
    private HorarioActivity activity;

    @Before
    public void setUp() throws Exception {
        app = (CuadernoApplication) RuntimeEnvironment.getApplication();
        db = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        // Level 1º and group A end up in the titulo_asignatura text. In the period dialog's
        // subject spinner, these subjects follow the free entry at position 0, with Mates at
        // position 2.
        lengua = subject("Lengua", 1);
        mates = subject("Mates", 2);
        app.loadAsignaturas(db);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        OpenHelperManager.releaseHelper();
    }

    private Asignatura subject(String materia, int orden) throws Exception {
        Asignatura a = new Asignatura();
        a.setMateria(materia);
        a.setNivel("1º");
        a.setGrupo("A");
        a.setOrden(orden);
        a.setBase(10);
        db.getAsignaturaDao().create(a);
        return a;
    }

    /**
     * dia counts from Monday as 0, and orden is the period's place within the day. A null curso
     * makes a free period.
     */
    private Horario hour(int dia, int orden, String inicio, Asignatura curso) throws Exception {
        Horario h = new Horario();
        h.setDia(dia);
        h.setOrdenHora(orden);
        h.setHoraInicio(inicio);
        h.setCurso(curso);
        db.getHorarioDao().create(h);
        return h;
    }

    private List<Horario> hoursOf(int dia) throws Exception {
        // Sorted by ordenHora so list index matches period order whatever order the rows were
        // created in.
        return db.getHorarioDao().queryBuilder().orderBy("ordenHora", true).where().eq("dia", dia).query();
    }

    /**
     * Started with no extras, so the pager opens on the day the activity picks itself.
     */
    private void start() {
        controller = Robolectric.buildActivity(HorarioActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** Shows the page of a day (0 = Monday) and returns its fragment. */
    private HorarioDiaFragment page(int dia) {
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(dia);
        idle();
        // The pager can keep fragments for several days alive, so the page is found by its dia
        // argument rather than its position in the list.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof HorarioDiaFragment && f.getArguments().getInt("dia") == dia) {
                return (HorarioDiaFragment) f;
            }
        }
        // Fails the test with the day number when no fragment holds that day.
        throw new AssertionError("no page for day " + dia);
    }

    private View row(HorarioDiaFragment f, int i) {
        ListView list = f.getListView();
        // The list must be measured and laid out before getChildAt returns rows. 2000 pixels of
        // height fits every row these tests read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.getChildAt(i);
    }

    /** Taps the day title, answers the hours-per-day dialog. */
    private void setHours(HorarioDiaFragment f, String horas, int copiarPos) {
        // Tapping the day title opens the editarHorarioDia dialog. Its first field is the number
        // of periods and its first spinner the day to copy from. Position 0 means no copy and a
        // day's position is its index plus 1, so Monday is 1 and Thursday is 4.
        f.getView().findViewById(R.id.dia).performClick();
        idle();
        AlertDialog d = dialog(activity, "editarHorarioDia");
        views(d, EditText.class).get(0).setText(horas);
        views(d, Spinner.class).get(0).setSelection(copiarPos);
        ok(d);
    }

    private void clickDrawer(int labelId) {
        // Drawer item ids are the string resource ids of their labels, so the item is found by id
        // and clicked by position.
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (drawer.getAdapter().getItemId(i) == labelId) {
                shadowOf(drawer).performItemClick(i);
                idle();
                return;
            }
        }
        // Fails when no drawer row carries that label id.
        throw new AssertionError("no drawer item");
    }

    @Test
    public void opensOnTodayAndListsItsPeriods() throws Exception {
        // "Today" is the day of the device clock (Robolectric's), Monday = 0.
        Time ahora = new Time();
        ahora.setToNow();
        // Time.weekDay counts from Sunday as 0. Adding 6 modulo 7 moves Monday to 0 and Sunday to
        // 6; for example Wednesday, 3, gives 9 % 7 = 2.
        int hoy = (ahora.weekDay + 6) % 7;
        // Three periods at 08:00, 09:00 and 10:00 on today's page, none linked to a subject.
        for (int i = 0; i < 3; i++) hour(hoy, i, String.format("%02d:00", 8 + i), null);
        start();
        assertEquals(hoy, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        HorarioDiaFragment f = page(hoy);
        assertEquals(3, f.getListAdapter().getCount());
        assertEquals(activity.getString(HorarioActivity.getDayNameResId(hoy)),
                ((TextView) f.getView().findViewById(R.id.dia)).getText().toString());
        // The hours text is trimmed so only the start time of period 0 is compared.
        assertEquals("08:00", ((TextView) row(f, 0).findViewById(R.id.horas)).getText().toString().trim());
    }

    @Test
    public void setsFourPeriodsForMonday() throws Exception {
        start();
        HorarioDiaFragment lunes = page(0);
        // Monday starts empty, so asking for 4 periods with no copy creates 4 stored periods.
        setHours(lunes, "4", 0);
        List<Horario> horas = hoursOf(0);
        assertEquals(4, horas.size());
        assertEquals(4, lunes.getListAdapter().getCount());
        // Lowering the count removes the last periods.
        setHours(lunes, "2", 0);
        assertEquals(2, hoursOf(0).size());
        // Lowering the count to 2 keeps the first period's id, which shows that the last periods
        // are deleted rather than the day rebuilt.
        assertEquals(horas.get(0).getId(), hoursOf(0).get(0).getId());
    }

    @Test
    public void emptyHoursAreRefused() throws Exception {
        hour(0, 0, "08:00", null);
        start();
        // Confirming with an empty count should leave Monday's single period as it was.
        setHours(page(0), "", 0);
        assertEquals(1, hoursOf(0).size());
    }

    @Test
    public void copiesMondayToTuesdayUpToTheCountGiven() throws Exception {
        // Monday holds three periods (Lengua, Mates, free) and Tuesday one. Copying 2 from Monday,
        // spinner position 1, should replace Tuesday's period with Monday's first two and leave
        // Monday at 3.
        hour(0, 0, "08:00", lengua);
        hour(0, 1, "09:00", mates);
        hour(0, 2, "10:00", null);
        hour(1, 0, "12:00", null);
        start();
        HorarioDiaFragment martes = page(1);
        setHours(martes, "2", 1);
        List<Horario> copia = hoursOf(1);
        assertEquals(2, copia.size());
        assertEquals("09:00", copia.get(1).getHoraInicio());
        assertEquals(mates.getId(), copia.get(1).getCurso().getId());
        assertEquals(2, martes.getListAdapter().getCount());
        assertEquals(3, hoursOf(0).size());
        // Copying more periods than the source day has adds empty ones after the copies.
        setHours(martes, "4", 1);
        assertEquals(4, hoursOf(1).size());
        assertNull(hoursOf(1).get(3).getCurso());
        assertEquals(3, hoursOf(0).size());
    }

    @Test
    public void copyingADayOntoItselfKeepsItsPeriods() throws Exception {
        hour(3, 0, "08:00", lengua);
        hour(3, 1, "09:00", mates);
        start();
        // Spinner position 4 is Thursday itself. Copying 2 periods from the same day should keep
        // their times and subjects.
        setHours(page(3), "2", 4);
        List<Horario> jueves = hoursOf(3);
        assertEquals(2, jueves.size());
        assertEquals("09:00", jueves.get(1).getHoraInicio());
        assertEquals(mates.getId(), jueves.get(1).getCurso().getId());
    }

    @Test
    public void editsAPeriodsTimes() throws Exception {
        Horario h = hour(0, 0, "08:00", null);
        start();
        HorarioDiaFragment lunes = page(0);
        // Tapping a row's hours opens the textPicker dialog, with a start field and an end field
        // in that order.
        row(lunes, 0).findViewById(R.id.horas).performClick();
        idle();
        AlertDialog d = dialog(activity, "textPicker");
        List<EditText> campos = views(d, EditText.class);
        assertEquals(2, campos.size());
        campos.get(0).setText("08:15");
        campos.get(1).setText("09:10");
        ok(d);
        Horario guardado = (Horario) db.getHorarioDao().queryForId(h.getId());
        assertEquals("08:15", guardado.getHoraInicio());
        assertEquals("09:10", guardado.getHoraFin());
        // The row shows the start and end times on two lines, joined by a newline.
        assertEquals("08:15\n09:10", ((TextView) row(lunes, 0).findViewById(R.id.horas)).getText().toString());
    }

    @Test
    public void linksAPeriodToASubject() throws Exception {
        Horario h = hour(0, 0, "08:00", null);
        start();
        HorarioDiaFragment lunes = page(0);
        // The row's edit control opens the editarHorario dialog. Its first spinner picks the
        // subject and its first EditText holds the period's text.
        row(lunes, 0).findViewById(R.id.editar_horario).performClick();
        idle();
        AlertDialog d = dialog(activity, "editarHorario");
        views(d, Spinner.class).get(0).setSelection(2);
        views(d, EditText.class).get(0).setText("Aula 4");
        ok(d);
        Horario guardado = (Horario) db.getHorarioDao().queryForId(h.getId());
        assertEquals(mates.getId(), guardado.getCurso().getId());
        assertEquals("Aula 4", guardado.getTexto());
        View fila = row(lunes, 0);
        // The title is expected to be the titulo_asignatura pattern filled with level, group and
        // subject name, and the subtitle the period text.
        assertEquals(activity.getString(R.string.titulo_asignatura, "1º", "A", "Mates"),
                ((TextView) fila.findViewById(R.id.titulo)).getText().toString());
        assertEquals("Aula 4", ((TextView) fila.findViewById(R.id.subtitulo)).getText().toString());
    }

    @Test
    public void freePeriodTakesAColourFromThePalette() throws Exception {
        Horario h = hour(0, 0, "08:00", lengua);
        start();
        row(page(0), 0).findViewById(R.id.editar_horario).performClick();
        idle();
        AlertDialog d = dialog(activity, "editarHorario");
        // Position 0 of the subject spinner leaves the period free, which is expected to clear the
        // Lengua link on save.
        views(d, Spinner.class).get(0).setSelection(0);
        // The swatch is the dialog's clickable plain View.
        for (View v : views(d, View.class)) {
            // Requiring the exact View class skips EditText, Spinner and other subclasses that may
            // also have click listeners.
            if (v.getClass() == View.class && v.hasOnClickListeners()) v.performClick();
        }
        idle();
        // The latest dialog is the palette, while d still refers to the period dialog confirmed
        // afterwards. The palette has one item per entry of DatabaseHelper.defaultColors.
        AlertDialog paleta = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(DatabaseHelper.defaultColors.length, paleta.getListView().getAdapter().getCount());
        shadowOf(paleta).clickOnItem(3);
        idle();
        ok(d);
        Horario guardado = (Horario) db.getHorarioDao().queryForId(h.getId());
        assertNull(guardado.getCurso());
        // Picking palette item 3 should store defaultColors[3] as the period's colour.
        assertEquals(DatabaseHelper.defaultColors[3], guardado.getColor());
    }

    @Test
    public void tappingALinkedPeriodOpensAttendanceForItsSubject() throws Exception {
        hour(0, 0, "08:00", mates);
        start();
        HorarioDiaFragment lunes = page(0);
        ListView list = lunes.getListView();
        // Called only for its layout side effect, so the list has a child that performItemClick
        // can target.
        row(lunes, 0);
        shadowOf(list).performItemClick(0);
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Tapping a period linked to a subject opens a four-item choice list. Item 1 is expected
        // to start AsistenciaActivity.
        assertEquals(4, d.getListView().getAdapter().getCount());
        shadowOf(d).clickOnItem(1);
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AsistenciaActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(mates.getId(), app.getAsignaturaSeleccionada().subjectId);
        // Before attendance opens, the period's subject becomes the selected one, in the
        // application and in default preferences.
        assertEquals(mates.getId(), PreferenceManager.getDefaultSharedPreferences(app).getInt("asignatura_seleccionada", 0));
    }

    @Test
    public void drawerOpensOtherSections() throws Exception {
        start();
        clickDrawer(R.string.menu_alumnos);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AlumnoActivity.class.getName(), next.getComponent().getClassName());
        // The students section is expected to open with FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        clickDrawer(R.string.menu_diario_general);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DiarioActivity.class.getName(), next.getComponent().getClassName());
        // The general diary opens DiarioActivity with tipoDiario 0, the mode DiarioTest checks.
        // The default of -1 makes a missing extra fail the check.
        assertEquals(0, next.getIntExtra("tipoDiario", -1));
        // The timetable's own item starts nothing.
        clickDrawer(R.string.menu_horarios);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void drawerOpensTheDeviceCalendarOrSaysThereIsNone() throws Exception {
        start();
        // With no activity that resolves the calendar intent, nothing starts and the
        // error_no_calendario toast is shown.
        clickDrawer(R.string.menu_google_calendar);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.error_no_calendario), ShadowToast.getTextOfLatestToast());

        ComponentName calendario = new ComponentName("com.android.calendar", "com.android.calendar.LaunchActivity");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = calendario.getPackageName();
        info.activityInfo.name = calendario.getClassName();
        // Registering a resolvable activity for ACTION_MAIN with this component lets the package
        // manager find it. The second tap should then start exactly that component.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).setComponent(calendario), info);
        clickDrawer(R.string.menu_google_calendar);
        assertEquals(calendario, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void drawerOpensOnlineHelp() throws Exception {
        start();
        clickDrawer(R.string.menu_ayuda);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.url_ayuda)), next.getData());
        // The help page is opened with ACTION_VIEW on url_ayuda and without
        // FLAG_ACTIVITY_NEW_TASK.
        assertEquals(0, next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
