/*
 * Exercises export, import, backup and restore of the notebook's data under Robolectric through
 * GestionDatosActivity and CopiaSeguridadActivity. setUp mounts external storage and makes
 * AsyncTasks run inline on the calling thread, so most steps have finished by the next idle. start
 * records each activity so tearDown can destroy them all before releasing the test's own helper. A
 * typical test loads the demo data, produces a file with exportFirstSubject or makeBackup, changes
 * or wipes the database, then drives list rows and dialogs and checks the rows, the toasts and the
 * files left behind.
 */
package com.brimelio.cuaderno;

import static com.brimelio.cuaderno.TestSupport.idle;
import static com.brimelio.cuaderno.TestSupport.pressOk;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.widget.ListView;

import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.util.StorageUtils;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** Exportar e importar datos, copias de seguridad y su restauración. */
@RunWith(RobolectricTestRunner.class)
public class DatosTest {

    private CuadernoApplication app;
    private DatabaseHelper db;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() {
        // Storage must report as mounted before any export or backup runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Las AsyncTask corren en el hilo que las lanza; idle() entrega sus resultados.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = (CuadernoApplication) RuntimeEnvironment.getApplication();
        // The test's own helper reference, released in tearDown after the activities have been
        // destroyed.
        db = OpenHelperManager.getHelper(app, DatabaseHelper.class);
    }

    @After
    public void tearDown() {
        // Cada actividad suelta su helper al destruirse; si no, la base pasaría al test siguiente.
        for (ActivityController<?> c : started) c.pause().stop().destroy();
        OpenHelperManager.releaseHelper();
    }

    private void loadDemo() {
        TestSupport.loadDemo(app, db);
    }

    private void wipe() {
        // Empties every table, then reloads the application's subject list so its cached state
        // matches the empty database.
        db.clearAllTables();
        app.loadAsignaturas(db);
    }

    /**
     * Subject names in query order; tests compare this list before and after a restore to check
     * that every subject came back.
     */
    private List<String> materias() throws Exception {
        List<String> materias = new ArrayList<>();
        for (Object a : db.getAsignaturaDao().queryForAll()) materias.add(((Asignatura) a).getMateria());
        return materias;
    }

    /**
     * Exactly one file with the suffix must exist in the directory; the assertion fails on none
     * and on two or more.
     */
    private static File onlyFile(File dir, String suffix) {
        File[] files = dir.listFiles((d, name) -> name.endsWith(suffix));
        assertEquals(1, files.length);
        return files[0];
    }

    private static ListView list(FragmentActivity activity) {
        // Runs pending work first, so the fragment found in R.id.fragment is the current one, for
        // example after a row tap has switched lists.
        idle();
        return ((ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment)).getListView();
    }

    private static void clickRow(ListView lv, int position) {
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getAdapter().getItemId(position));
        idle();
    }

    /**
     * Same as setup() plus an idle, so work posted during startup, such as the forwarding checked
     * in backupOpenedFromAnotherAppGoesToRestore, has already run.
     */
    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        idle();
        return controller.get();
    }

    /** Exporta la primera asignatura con todo incluido (sin la pantalla) y devuelve el fichero. */
    private File exportFirstSubject() throws Exception {
        GestionDatosActivity activity = start(GestionDatosActivity.class, null);
        int id = db.getAsignaturaDao().queryForAll().get(0).getId();
        activity.startExport(false, new int[]{id}, true, true, true);
        idle();
        // Directory 1 holds data files ending in .cdpdata and directory 0 holds backups ending in
        // .cdpbackup.
        return onlyFile(StorageUtils.getDirectory(1), ".cdpdata");
    }

    /** Copia local desde el menú de copias y devuelve el fichero. */
    private File makeBackup() {
        CopiaSeguridadActivity activity = start(CopiaSeguridadActivity.class, null);
        // Row 0 of the backup menu makes a local backup.
        clickRow(list(activity), 0);
        return onlyFile(StorageUtils.getDirectory(0), ".cdpbackup");
    }

    @Test
    public void exportSubjectWritesDataFileAndShares() throws Exception {
        loadDemo();
        GestionDatosActivity activity = start(GestionDatosActivity.class, null);
        // Row 0 of the data menu opens the export view, whose course list holds the demo's two
        // subjects.
        clickRow(list(activity), 0);
        ListView cursos = activity.findViewById(R.id.lista_cursos);
        assertEquals(2, cursos.getCount());
        // With nothing ticked there is only the message.
        activity.findViewById(R.id.boton_exportar).performClick();
        idle();
        assertEquals(app.getString(R.string.empty_selection), ShadowToast.getTextOfLatestToast());
        // No file may exist yet: the directory is either absent or empty.
        assertFalse(StorageUtils.getDirectory(1).exists() && StorageUtils.getDirectory(1).list().length > 0);
        // Ticking only the first course limits the export to that subject.
        clickRow(cursos, 0);
        activity.findViewById(R.id.boton_exportar).performClick();
        idle();

        File data = onlyFile(StorageUtils.getDirectory(1), ".cdpdata");
        assertTrue(data.getName().startsWith("data_"));
        try (ZipFile zip = new ZipFile(data)) {
            // Only the ticked subject is defined in the file.
            String definicion = new String(zip.getInputStream(zip.getEntry("definicion.xml")).readAllBytes(), "UTF-8");
            // Counts occurrences of " materia=" by splitting with limit -1: n matches give n + 1
            // parts, so exactly one subject gives 2 parts, and 2 - 1 = 1.
            assertEquals(1, definicion.split(" materia=", -1).length - 1);
            assertNotNull(zip.getEntry("datos.xml"));
        }
        // The success toast must carry the file's absolute path.
        assertEquals(app.getString(R.string.backup_local_exito, data.getAbsolutePath()),
                ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.boton_compartir).performClick();
        idle();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/x-cdpdata", share.getType());
    }

    @Test
    public void importDataFileFromListAddsItsSubject() throws Exception {
        loadDemo();
        // Wiping after the export leaves the file as the only source of the subject.
        exportFirstSubject();
        wipe();

        GestionDatosActivity activity = start(GestionDatosActivity.class, null);
        // Row 1 opens the import list, row 0 there is the single exported file, and pressOk
        // confirms the import dialog.
        clickRow(list(activity), 1);
        clickRow(list(activity), 0);
        pressOk();

        // Only one subject and its students come back, and the application's cached list shrinks
        // to that one subject.
        assertEquals(1, db.getAsignaturaDao().countOf());
        assertTrue(db.getAlumnoDao().countOf() > 0);
        assertEquals(1, app.getAsignaturas().size());
        assertEquals(app.getString(R.string.importar_exito), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importBeyondLiteLimitIsRefused() throws Exception {
        loadDemo();
        File data = exportFirstSubject();

        // Abierto desde otra aplicación: 2 asignaturas + 1 del fichero superan el límite lite.
        start(GestionDatosActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(data)));
        // The refusal is a dialog with the lite message, and no row is added, so the count stays
        // at the demo's 2.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.importar_backup_lite), shadowOf(dialog).getMessage().toString());
        assertEquals(2, db.getAsignaturaDao().countOf());
    }

    @Test
    public void demoOptionLoadsDemo() throws Exception {
        GestionDatosActivity activity = start(GestionDatosActivity.class, null);
        // Row 2 is the demo option; once confirmed, the database holds the demo's two subjects.
        clickRow(list(activity), 2);
        pressOk();

        assertEquals(2, db.getAsignaturaDao().countOf());
        assertEquals(2, app.getAsignaturas().size());
    }

    @Test
    public void backupLocalAndToCloud() {
        loadDemo();
        CopiaSeguridadActivity activity = start(CopiaSeguridadActivity.class, null);
        // Row 0 makes a local backup named with a backup_ prefix and reported with its path; row 2
        // then shares it with the backup MIME type.
        clickRow(list(activity), 0);
        File backup = onlyFile(StorageUtils.getDirectory(0), ".cdpbackup");
        assertTrue(backup.getName().startsWith("backup_"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(backup.getAbsolutePath()));

        clickRow(list(activity), 2);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/x-cdpbackup", share.getType());
    }

    @Test
    public void restoreBringsBackBackedUpRows() throws Exception {
        loadDemo();
        List<String> materias = materias();
        long alumnos = db.getAlumnoDao().countOf();
        makeBackup();
        // Deletes the first subject and the student with id 1, so the restore has rows to bring
        // back.
        db.getAsignaturaDao().deleteById(db.getAsignaturaDao().queryForAll().get(0).getId());
        db.getAlumnoDao().deleteById(1);

        CopiaSeguridadActivity activity = start(CopiaSeguridadActivity.class, null);
        // Row 1 opens the restore list, row 0 picks the only backup, and pressOk confirms.
        clickRow(list(activity), 1);
        clickRow(list(activity), 0);
        pressOk();

        assertEquals(materias, materias());
        assertEquals(alumnos, db.getAlumnoDao().countOf());
        assertEquals(app.getString(R.string.importar_exito), ShadowToast.getTextOfLatestToast());
        // The restore unpacks into the temp directory, and neither the database file nor the
        // definition may remain there afterwards.
        File temp = StorageUtils.getTempDirectory();
        assertFalse(new File(temp, "cuaderno.db").exists());
        assertFalse(new File(temp, "definicion.xml").exists());
    }

    @Test
    public void backupOpenedFromAnotherAppGoesToRestore() {
        loadDemo();
        File backup = makeBackup();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.fromFile(backup));

        // Given a backup file by another app, this screen forwards the same Uri to
        // CopiaSeguridadActivity and finishes itself.
        GestionDatosActivity activity = start(GestionDatosActivity.class, view);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CopiaSeguridadActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(view.getData(), next.getData());
        assertTrue(activity.isFinishing());

        // Started with the forwarded intent, the restore screen first shows its preview dialog.
        start(CopiaSeguridadActivity.class, next);
        assertEquals(app.getString(R.string.importar_backup_presivualizacion_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void filesWithoutReadableDefinitionAreRefused() throws Exception {
        loadDemo();
        File dir = StorageUtils.getDirectory(0);
        // Two bad files in the backup directory: plain bytes that are not a zip, and a zip that
        // lacks definicion.xml.
        File noZip = new File(dir, "roto.cdpbackup");
        try (FileOutputStream out = new FileOutputStream(noZip)) {
            out.write("no es un zip".getBytes("UTF-8"));
        }
        File noDef = new File(dir, "sin_definicion.cdpbackup");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(noDef))) {
            zip.putNextEntry(new ZipEntry("datos.xml"));
            zip.write("<datos/>".getBytes("UTF-8"));
        }

        CopiaSeguridadActivity activity = start(CopiaSeguridadActivity.class, null);
        for (File file : new File[]{noZip, noDef}) {
            // importArchivo is called directly. Each file must produce the read-error toast and
            // leave the demo's two subjects untouched.
            activity.importArchivo(file);
            idle();
            assertEquals(app.getString(R.string.importar_backup_error_leyendo), ShadowToast.getTextOfLatestToast());
            assertEquals(2, db.getAsignaturaDao().countOf());
        }
    }

    @Test
    public void failedRestorePutsDatabaseBack() throws Exception {
        loadDemo();
        List<String> materias = materias();
        long alumnos = db.getAlumnoDao().countOf();
        File backup = makeBackup();

        // Misma definición, pero datos.xml mal formado: la importación falla tras vaciar la base.
        File roto = new File(backup.getParentFile(), "roto.cdpbackup");
        // Copies the definition entry byte for byte with transferTo, then writes an unclosed tag
        // as the data entry.
        try (ZipFile in = new ZipFile(backup);
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(roto))) {
            out.putNextEntry(new ZipEntry("definicion.xml"));
            try (InputStream def = in.getInputStream(in.getEntry("definicion.xml"))) {
                def.transferTo(out);
            }
            out.putNextEntry(new ZipEntry("datos.xml"));
            out.write("<datos><roto".getBytes("UTF-8"));
        }

        CopiaSeguridadActivity activity = start(CopiaSeguridadActivity.class, null);
        activity.importArchivo(roto);
        idle();
        pressOk();

        // The failure toast reads "error". The subject names and student count must match those
        // taken before the backup, so the emptied database was put back.
        assertEquals("error", ShadowToast.getTextOfLatestToast());
        assertEquals(materias, materias());
        assertEquals(alumnos, db.getAlumnoDao().countOf());
    }
}
