/*
 * Exercises the launch screen under Robolectric in three ways: a first start answered with the
 * positive button, one answered with the negative button, and a later start with the first-run
 * preference already set. Each test opens InicioActivity through start(), which records the
 * controller so tearDown can destroy it. assertOpensTimetable then checks that the timetable was
 * launched and that the launcher is finishing. The test's own DatabaseHelper, taken in setUp and
 * released in tearDown, is used to count what the demo import wrote.
 */
package com.brimelio.cuaderno;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.fragments.HorarioDiaFragment;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.services.AvisosService;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** First run (welcome dialog, demo data) and later runs (ad stand-in, notice alarm). */
@RunWith(RobolectricTestRunner.class)
public class InicioTest {

    private Context app;
    /**
     * Taken from OpenHelperManager, which counts references; tearDown releases this one after the
     * activities have released theirs.
     */
    private DatabaseHelper db;
    /**
     * Every controller built by start(), kept so tearDown can take each one through pause, stop
     * and destroy.
     */
    private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        db = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        // Background tasks run at once; their results still go through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The demo import writes photos under the external storage directory, and the first test
        // reads them back, so the shadow storage is reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        // Destroying the activities releases their database helpers too.
        for (ActivityController<?> c : started) {
            c.pause().stop().destroy();
        }
        // Balances the getHelper call in setUp; it runs last so the activities' own releases
        // happen first.
        OpenHelperManager.releaseHelper();
    }

    /** Starts an activity as the system does and lets the main looper run. */
    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and visible, as a
        // normal launch would.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        started.add(c);
        // Work posted while starting, such as AsyncTask results, runs here so the caller sees its
        // effects.
        shadowOf(getMainLooper()).idle();
        return c.get();
    }

    private InicioActivity start() {
        return start(InicioActivity.class, null);
    }

    private Intent assertOpensTimetable(InicioActivity activity) {
        // getNextStartedActivity removes the intent it returns, so a later call sees only launches
        // made after this one.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HorarioActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The intent is returned so a test can open HorarioActivity with the same extras the
        // launcher sent.
        return next;
    }

    @Test
    public void firstStartWithOkImportsTheDemoAndOpensTheTimetable() throws Exception {
        InicioActivity activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.inicio_dialogo_titulo), shadowOf(dialog).getTitle().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The import's completion is posted to the main looper, so idling is needed before the
        // activity moves on and the counts can be checked.
        shadowOf(getMainLooper()).idle();

        Intent horarioIntent = assertOpensTimetable(activity);
        // The demo is expected to hold 2 subjects, 10 students, 20 timetable rows and 15 marks,
        // and the application's cached subject list must match.
        assertEquals(2, db.getAsignaturaDao().countOf());
        assertEquals(10, db.getAlumnoDao().countOf());
        assertEquals(20, db.getHorarioDao().countOf());
        assertEquals(15, db.getNotaDao().countOf());
        assertEquals(2, ((CuadernoApplication) activity.getApplication()).getAsignaturas().size());
        File fotos = new File(Environment.getExternalStorageDirectory(), "cuadernoProfesor/fotos");
        // %02d pads the number, so i = 1 gives photo01.jpg and i = 10 gives photo10.jpg;
        // File.length returns 0 for a missing file, so this also checks that each file exists.
        for (int i = 1; i <= 10; i++) {
            assertTrue(new File(fotos, String.format("photo%02d.jpg", i)).length() > 0);
        }

        // The timetable shows the demo's four periods on Monday.
        HorarioActivity horario = start(HorarioActivity.class, horarioIntent);
        ((ViewPager) horario.findViewById(R.id.view_pager)).setCurrentItem(0);
        // Idling lets the pager create its fragments before they are searched.
        shadowOf(getMainLooper()).idle();
        int lunes = -1;
        for (Fragment f : horario.getSupportFragmentManager().getFragments()) {
            // Pages are matched by their "dia" argument, not by their position in the fragment
            // manager; day 0 is Monday, and if no page matches, lunes stays -1 and the check
            // fails.
            if (f instanceof HorarioDiaFragment && f.getArguments().getInt("dia") == 0) {
                lunes = ((HorarioDiaFragment) f).getListAdapter().getCount();
            }
        }
        assertEquals(4, lunes);
    }

    @Test
    public void firstStartWithCancelOpensTheTimetableWithoutDemo() throws Exception {
        InicioActivity activity = start();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();

        assertOpensTimetable(activity);
        // An empty subject table shows the demo import did not run.
        assertEquals(0, db.getAsignaturaDao().countOf());
    }

    @Test
    public void laterStartShowsTheAdOnceADayOpensTheTimetableAndSchedulesNotices() {
        // Setting INICIADO in the "primeraVez" preferences makes this count as a later start, so
        // no welcome dialog is expected.
        SharedPreferences prefs = app.getSharedPreferences("primeraVez", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("INICIADO", true).commit();

        InicioActivity activity = start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(activity.interstitialAd);
        assertOpensTimetable(activity);
        // A positive publicidad value is the record that an ad was requested; the second start is
        // compared against it.
        long publicidad = prefs.getLong("publicidad", 0);
        assertTrue(publicidad > 0);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // 86400000 ms is 24 hours, so the notice alarm repeats daily, and its pending intent
        // targets AvisosService.
        assertEquals(86400000L, scheduled.get(0).getIntervalMs());
        assertEquals(AvisosService.class.getName(),
                shadowOf(scheduled.get(0).operation).getSavedIntent().getComponent().getClassName());

        // Within the same day no ad is requested: the timetable opens directly.
        InicioActivity again = start();
        assertNull(again.interstitialAd);
        assertOpensTimetable(again);
        // The unchanged value shows that the second start neither requested an ad nor rewrote the
        // preference.
        assertEquals(publicidad, prefs.getLong("publicidad", 0));
    }
}
