/*
 * Drives the community, about and notices screens under Robolectric against an HttpServer from
 * LocalServers.start(0), covering the notices list, the daily background check, the social links,
 * the about pages, the support mail and the other-apps catalogue. setUp gives each test the shared
 * database helper and the application's subjects loaded from it. Activities built through start
 * and the service built through runService are recorded so tearDown can shut them down. Waits on
 * background work go through TestSupport.waitFor and idle.
 */
package com.brimelio.cuaderno;

import static com.brimelio.cuaderno.TestSupport.idle;
import static com.brimelio.cuaderno.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.ShareActionProvider;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.fragments.AvisosFragment;
import com.brimelio.cuaderno.fragments.acerca.AcercaFragment;
import com.brimelio.cuaderno.fragments.acerca.AplicacionesFragment;
import com.brimelio.cuaderno.fragments.acerca.ContactoFragment;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.Aviso;
import com.brimelio.cuaderno.services.AvisosService;
import com.brimelio.cuaderno.services.BootReceiver;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ComunidadTest {

    private CuadernoApplication app;
    private DatabaseHelper db;
    private Dao<Aviso, Integer> avisos;
    private HttpServer server;
    /**
     * Every controller built by start, kept so tearDown can take each one through pause, stop and
     * destroy in that order.
     */
    private final List<ActivityController<?>> activities = new ArrayList<>();
    /**
     * Set only by runService and null in tests that never start the service, which is why tearDown
     * checks it.
     */
    private ServiceController<AvisosService> service;

    @Before
    public void setUp() throws Exception {
        app = (CuadernoApplication) RuntimeEnvironment.getApplication();
        // Takes one reference on the shared helper; the first releaseHelper call in tearDown
        // balances it.
        db = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        // Fills the application's subject state from the database before any screen starts.
        app.loadAsignaturas(db);
        avisos = db.getAvisoDao();
        // A test may stop this server itself and set the field to null, as serverDownKeepsNotices
        // does; tearDown then skips it.
        server = LocalServers.start(0);
    }

    @After
    public void tearDown() {
        // stop(0) shuts the server down without waiting for open exchanges to finish.
        if (server != null) server.stop(0);
        for (ActivityController<?> c : activities) c.pause().stop().destroy();
        if (service != null) service.destroy();
        // The test's own helper, and the one AvisosService takes when it stores notices and never gives back.
        OpenHelperManager.releaseHelper();
        OpenHelperManager.releaseHelper();
    }

    /**
     * setup() runs the activity through create, start, resume and visible, so the returned
     * activity is fully shown.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        activities.add(c);
        return c.get();
    }

    /**
     * Creates AvisosService with the given intent and delivers one start command with flags 0 and
     * start id 1. A later call replaces the controller in the field, so only the last one is
     * destroyed in tearDown.
     */
    private void runService(Intent intent) {
        service = Robolectric.buildService(AvisosService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Takes the next intent the activity asked to start from Robolectric's record. It returns null
     * when there is none, which contactMailsSupportWithDatabase relies on.
     */
    private Intent nextStarted(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Builds the row's view from the adapter and passes it with its position and id to
     * performItemClick. This runs the list's item click listener without the list having been laid
     * out.
     */
    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    private ComunidadActivity notices() {
        // Section 0 is the notices list; the notification path in
        // dailyCheckStoresNewNoticesAndNotifies also ends at seccion 0.
        return start(ComunidadActivity.class, new Intent(app, ComunidadActivity.class).putExtra("seccion", 0));
    }

    /** The notices come from the server into the table, newest first; refresh fetches all again; a tap opens one. */
    @Test
    public void noticesFetchedListedRefreshedAndOpened() throws Exception {
        ComunidadActivity activity = notices();
        final AvisosFragment list = (AvisosFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // The fragment fills its adapter in the background, so the test polls until all three
        // notices are listed.
        waitFor(() -> list.getListAdapter().getCount() == 3);
        assertEquals(3, avisos.countOf());
        // Item 0 is the newest and item 2 the oldest, so these two checks pin the newest-first
        // order.
        assertEquals("Nueva versión", ((Aviso) list.getListAdapter().getItem(0)).getTitulo());
        assertEquals("Bienvenida", ((Aviso) list.getListAdapter().getItem(2)).getTitulo());

        // Removing one stored row makes the refresh observable: the table only returns to 3 rows
        // if the refresh fetched every notice again.
        avisos.deleteById(2);
        list.getView().findViewById(R.id.actualizar).performClick();
        waitFor(() -> avisos.countOf() == 3 && list.getListAdapter().getCount() == 3);

        // After the tap and idle, the same container id holds the detail fragment for the first
        // notice.
        click(list.getListView(), 0);
        idle();
        Fragment aviso = activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        assertEquals("Nueva versión", ((TextView) aviso.getView().findViewById(R.id.titulo)).getText().toString());
        assertEquals("La versión 1.1 trae informes de matrices.", ((TextView) aviso.getView().findViewById(R.id.texto)).getText().toString());
    }

    /** The boot receiver sets the alarm; its service, a day after the last check, stores the new notices and notifies. */
    @Test
    public void dailyCheckStoresNewNoticesAndNotifies() throws Exception {
        // Delivers the boot broadcast straight to the receiver, which must schedule the check
        // alarm.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        // The first run must be more than four minutes away: 4 * 60 * 1000 = 240000 ms past the
        // current time.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 4 * 60 * 1000);
        // The alarm's PendingIntent must target AvisosService; its saved intent is then used to
        // start the service.
        Intent service = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AvisosService.class.getName(), service.getComponent().getClassName());

        // Sets the last check to a fixed past day, well over a day ago, so the service sees a
        // check as due.
        long lastCheck = new SimpleDateFormat("yyyy-MM-dd").parse("2024-04-01").getTime();
        app.getSharedPreferences("AvisosPref", 0).edit().putLong("fechaAvisosPref", lastCheck).commit();
        runService(service);
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The service stores notices and notifies off the main thread, so the test polls until
        // exactly one notification is posted.
        waitFor(() -> shadowOf(nm).size() == 1);

        // Only two notices end up stored, and the one with id 1 is not among them.
        assertEquals(2, avisos.countOf());
        assertNull(avisos.queryForId(1));
        assertTrue(app.getSharedPreferences("AvisosPref", 0).getLong("fechaAvisosPref", 0) > lastCheck);
        // The notification is looked up by R.id.notificacion_avisos. Its content intent must open
        // InicioActivity with the boolean extra avisos set.
        Notification notification = shadowOf(nm).getNotification(R.id.notificacion_avisos);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(InicioActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("avisos", false));

        // Tapping it, on a later start, opens the notices section.
        app.getSharedPreferences("primeraVez", 0).edit().putBoolean("INICIADO", true)
                .putLong("publicidad", System.currentTimeMillis()).commit();
        // Starts the home screen with the notification's own intent and the two preferences set
        // above. It must forward to the community screen on section 0.
        InicioActivity inicio = start(InicioActivity.class, open);
        Intent next = shadowOf(inicio).getNextStartedActivity();
        assertEquals(ComunidadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("seccion", -1));
    }

    /** With the server stopped: the stored notices and the list stay, and the service posts nothing. */
    @Test
    public void serverDownKeepsNotices() throws Exception {
        // Stopping the server and clearing the field makes every fetch fail, and keeps tearDown
        // from stopping the server a second time.
        server.stop(0);
        server = null;
        // A notice stored by hand, with id 7, which must survive the failed fetch.
        Aviso viejo = new Aviso();
        viejo.setId(7);
        viejo.setFecha(new java.util.Date());
        viejo.setTitulo("Guardado");
        viejo.setTexto("Aviso guardado");
        avisos.create(viejo);

        ComunidadActivity activity = notices();
        final AvisosFragment list = (AvisosFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // The last-check time turns non-zero even though the fetch failed, marking that the
        // attempt finished. The adapter must still show the one stored notice.
        waitFor(() -> app.getSharedPreferences("AvisosPref", 0).getLong("fechaAvisosPref", 0) > 0
                && list.getListAdapter().getCount() == 1);
        assertEquals("Guardado", ((Aviso) list.getListAdapter().getItem(0)).getTitulo());

        // Resetting the last-check time to 0 makes the service's check due again.
        app.getSharedPreferences("AvisosPref", 0).edit().putLong("fechaAvisosPref", 0).commit();
        // The service is started with no intent at all.
        runService(null);
        // The reset time turning non-zero again shows that the service ran its check against the
        // stopped server.
        waitFor(() -> app.getSharedPreferences("AvisosPref", 0).getLong("fechaAvisosPref", 0) > 0);
        // Let the service's own thread finish its intent before checking that it posted nothing.
        for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertEquals(1, avisos.countOf());
    }

    /** The social rows open their links; the last row opens About. */
    @Test
    public void socialRowsOpenLinks() {
        // With no intent, and so no seccion extra, the screen opens the list whose rows 1 to 3 are
        // the social links.
        ComunidadActivity activity = start(ComunidadActivity.class, null);
        ListView rows = ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment)).getListView();
        // Row i + 1 must open the link string at links[i], in this order. Row 0 is not tapped.
        int[] links = {R.string.about_contact_twitter, R.string.about_contact_facebook, R.string.about_contact_gplus};
        for (int i = 0; i < links.length; i++) {
            click(rows, i + 1);
            Intent intent = nextStarted(activity);
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(Uri.parse(activity.getString(links[i])), intent.getData());
        }
        // Row 4, after the three links, starts AboutActivity.
        click(rows, 4);
        assertEquals(AboutActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    /**
     * Moves the pager to a page, idles, and returns the first attached fragment of the given type,
     * failing with the type's name if there is none. The lookup goes by type rather than position
     * because more than one page's fragment can be attached at once.
     */
    private <T extends Fragment> T page(AboutActivity activity, int position, Class<T> type) {
        activity.viewPager.setCurrentItem(position);
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** About shows the version and the licence text; its share item offers the store link. */
    @Test
    public void aboutShowsVersionLicenceAndShareLink() throws Exception {
        final AboutActivity activity = start(AboutActivity.class, null);
        final AcercaFragment acerca = page(activity, 0, AcercaFragment.class);
        String licence;
        // Builds the expected text from the whole license asset. The \\A delimiter makes next()
        // return everything, and the $$license$$ placeholder is replaced by the about_license
        // string.
        try (InputStream in = app.getAssets().open("license")) {
            licence = new Scanner(in, "UTF-8").useDelimiter("\\A").next()
                    .replace("$$license$$", app.getString(R.string.about_license));
        }
        // The licence view is filled after the page is shown, so the test waits until it holds any
        // text.
        waitFor(() -> ((TextView) acerca.getView().findViewById(R.id.about_license)).length() > 0);
        // Both sides are trimmed, so leading and trailing whitespace does not count.
        assertEquals(licence.trim(), ((TextView) acerca.getView().findViewById(R.id.about_license)).getText().toString().trim());
        assertEquals("Cuaderno del profesor 1.0", ((TextView) acerca.getView().findViewById(R.id.version)).getText().toString());

        // Inflates the options menu into a bare MenuBuilder to reach the share item's provider
        // without an action bar.
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        ShareActionProvider share = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_share));
        assertNotNull(share);
        // ShareActionProvider keeps its share intent in the hidden ActivityChooserModel tied to
        // its history file. Reflection calls the model's static get with the default history file
        // name, then getIntent, to read the intent the activity set.
        Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
        Method get = model.getDeclaredMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Method getIntent = model.getDeclaredMethod("getIntent");
        getIntent.setAccessible(true);
        Intent intent = (Intent) getIntent.invoke(get.invoke(null, activity, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME));
        // The shared text must be the store page for the lite package.
        assertEquals("https://play.google.com/store/apps/details?id=com.brimelio.cuaderno.lite", intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** An empty message is refused; otherwise an e-mail to support, with the database when ticked. */
    @Test
    public void contactMailsSupportWithDatabase() throws Exception {
        // External storage must report as mounted before the page is used, since the mail attaches
        // the database file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AboutActivity activity = start(AboutActivity.class, null);
        ContactoFragment contacto = page(activity, 1, ContactoFragment.class);
        EditText mensaje = contacto.getView().findViewById(R.id.mensaje);
        // Sending with an empty message must only set an error on the message field and start
        // nothing.
        contacto.getView().findViewById(R.id.about_help_mail).performClick();
        assertEquals(app.getString(R.string.about_contacto_mensaje_vacio), mensaje.getError().toString());
        assertNull(nextStarted(activity));

        CheckBox baseDatos = contacto.getView().findViewById(R.id.basedatos);
        // Ticking the box opens a confirmation dialog, and its negative button must untick the box
        // again.
        baseDatos.setChecked(true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(!baseDatos.isChecked());
        baseDatos.setChecked(true);
        // Ticking again and confirming with the positive button keeps the box ticked for the mail
        // below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        mensaje.setText("No encuentro mis notas");
        contacto.getView().findViewById(R.id.about_help_mail).performClick();

        Intent mail = nextStarted(activity);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(app.getString(R.string.support_mail), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The body must hold the message after a blank line.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("\n\nNo encuentro mis notas"));
        // The stream extra is a file Uri whose path must name cuaderno.db, with the same length as
        // the app's database file.
        File adjunto = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("cuaderno.db", adjunto.getName());
        assertEquals(app.getDatabasePath("cuaderno.db").length(), adjunto.length());
    }

    /** The other-apps tab lists the catalogue's apps and opens one's store page. */
    @Test
    public void otherAppsFromCatalogue() throws Exception {
        AboutActivity activity = start(AboutActivity.class, null);
        final AplicacionesFragment apps = page(activity, 2, AplicacionesFragment.class);
        // The tab stores the fetched catalogue under lista_json in the aplicaciones preferences.
        // Waiting on that key and then idling lets the list adapter fill.
        waitFor(() -> app.getSharedPreferences("aplicaciones", 0).contains("lista_json"));
        idle();
        ListView list = apps.getListView();
        // The catalogue holds two apps, the second titled Weather. Tapping that row must open its
        // store page by package name.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Weather", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.titulo)).getText().toString());
        click(list, 1);
        Intent store = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.weather", store.getDataString());
    }
}
