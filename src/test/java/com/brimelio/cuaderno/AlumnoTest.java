/*
 * Robolectric tests that drive AlumnoActivity against the real database helper. setUp creates one
 * subject with two students, Ana and Luis; each test then starts the activity on the list (id 0)
 * or on a student's record, and checks both the screen and the stored rows. Helpers lay out the
 * list views by hand so that their rows exist, and they read rows back through the DAOs; dialogs,
 * typing and date picking go through TestSupport. start() keeps the controller so that tearDown
 * can destroy the activity before it releases the helper taken in setUp.
 */
package com.brimelio.cuaderno;

import static com.brimelio.cuaderno.TestSupport.chooseItem;
import static com.brimelio.cuaderno.TestSupport.idle;
import static com.brimelio.cuaderno.TestSupport.pickDate;
import static com.brimelio.cuaderno.TestSupport.pressOk;
import static com.brimelio.cuaderno.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.fragments.AlumnoDetalleFragment;
import com.brimelio.cuaderno.fragments.AlumnoListaFragment;
import com.brimelio.cuaderno.fragments.AnotacionesAlumnoListaFragment;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.ColorAlumno;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.alumnos.AlumnoAsignatura;
import com.brimelio.cuaderno.modelo.alumnos.Contacto;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.modelo.datos.AnotacionAlumno;
import com.brimelio.cuaderno.modelo.datos.EstadoAlumno;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Date;
import java.util.List;

/** Students through AlumnoActivity, its list, record and notes. */
@RunWith(RobolectricTestRunner.class)
public class AlumnoTest {

    private DatabaseHelper db;
    private Asignatura asignatura;
    private Alumno ana, luis;
    private ActivityController<AlumnoActivity> controller;
    private AlumnoActivity activity;

    @Before
    public void setUp() throws Exception {
        CuadernoApplication app = (CuadernoApplication) RuntimeEnvironment.getApplication();
        // External storage reads as mounted in every test; the photo tests create and check files
        // under its directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // One reference to the shared helper, given back by releaseHelper in tearDown.
        db = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        asignatura = new Asignatura();
        asignatura.setMateria("Lengua");
        asignatura.setBase(10);
        db.getAsignaturaDao().create(asignatura);
        // Alphabetical order (by surname): Luis Alonso, Ana Zapata; by number: Ana, Luis.
        List<ColorAlumno> colores = db.getColorAlumnoDao().queryForAll();
        // Takes two stored colours and orders them by absolute value, so Luis gets the smaller
        // one; sorting by left colour then lists Luis first, as the sorting test expects.
        ColorAlumno c1 = colores.get(0), c2 = colores.get(1);
        if (Math.abs(c1.getColor()) > Math.abs(c2.getColor())) { c1 = colores.get(1); c2 = colores.get(0); }
        ana = student("Ana", "Zapata", 1, c2);
        luis = student("Luis", "Alonso", 2, c1);
        // Reloads the application's subject list so that the activity started later sees the
        // subject just created.
        app.loadAsignaturas(db);
    }

    @After
    public void tearDown() {
        // Destroying the activity releases its own reference to the shared database helper.
        if (controller != null) controller.pause().stop().destroy();
        OpenHelperManager.releaseHelper();
    }

    /**
     * Creates a student with a first surname and a left colour, and enrolls them in the setUp
     * subject under the given list number.
     */
    private Alumno student(String nombre, String apellido, int numero, ColorAlumno color) throws Exception {
        Alumno alumno = new Alumno();
        alumno.setNombre(nombre);
        alumno.setApellido1(apellido);
        alumno.setColor1(color);
        db.getAlumnoDao().create(alumno);
        AlumnoAsignatura aa = new AlumnoAsignatura(alumno, asignatura);
        aa.setNumero(numero);
        db.getAlumnoAsignaturaDao().create(aa);
        return alumno;
    }

    private void start(int alumnoId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlumnoActivity.class);
        // With no id the activity opens on the student list; with one, it opens on that student's
        // record.
        if (alumnoId > 0) intent.putExtra("id_alumno", alumnoId);
        // setup() runs create, start and resume; the controller is kept so that tearDown can
        // destroy this instance.
        controller = Robolectric.buildActivity(AlumnoActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    private View view(int id) {
        return shown().getView().findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private ListView list() {
        ListView list = (ListView) view(android.R.id.list);
        // Measuring and laying out by hand creates the row views; without it getChildAt has no
        // rows to return. A height of 4000 px fits every row in these tests.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private String rowText(int position, int id) {
        return ((TextView) list().getChildAt(position).findViewById(id)).getText().toString();
    }

    private String names() {
        StringBuilder s = new StringBuilder();
        // The name text can span lines; the first line holds the first name, so a row gives for
        // example Luis.
        for (int i = 0; i < list().getChildCount(); i++) s.append(rowText(i, R.id.alumno_nombre).split("\n")[0]).append(',');
        return s.toString();
    }

    /** The row of the record's data list whose title is the given string. */
    private View field(int titleRes) {
        ExpandableListView elv = (ExpandableListView) view(android.R.id.list);
        // Expanding group 0 and laying out again creates the field rows; a title that is not found
        // fails the test with an AssertionError.
        elv.expandGroup(0);
        elv.measure(0, 0);
        elv.layout(0, 0, 480, 4000);
        String title = activity.getString(titleRes);
        for (int i = 0; i < elv.getChildCount(); i++) {
            TextView t = (TextView) elv.getChildAt(i).findViewById(R.id.titulo);
            if (t != null && title.contentEquals(t.getText())) return elv.getChildAt(i);
        }
        throw new AssertionError("no field " + title);
    }

    private AlumnoAsignatura relation(Alumno a) throws Exception {
        // Each student has one enrollment in setUp's subject; only the sorting test adds a second,
        // and it does not call this.
        return (AlumnoAsignatura) db.getAlumnoAsignaturaDao().queryBuilder().where().eq("alumno_id", a.getId()).queryForFirst();
    }

    private Alumno stored(Alumno a) throws Exception {
        return (Alumno) db.getAlumnoDao().queryForId(a.getId());
    }

    private EstadoAlumno state() throws Exception {
        // The tests create at most one state row, so the first row is the one under test.
        return (EstadoAlumno) db.getEstadoAlumnoDao().queryForAll().get(0);
    }

    private List<AnotacionAlumno> notes() throws Exception {
        return db.getAnotacionAlumnoDao().queryForAll();
    }

    @Test
    public void sortingReordersTheListAndTheChoiceIsKept() throws Exception {
        Asignatura mates = new Asignatura();
        mates.setMateria("Mates");
        mates.setOrden(1);
        db.getAsignaturaDao().create(mates);
        for (Alumno a : new Alumno[] {ana, luis}) {
            AlumnoAsignatura aa = new AlumnoAsignatura(a, mates);
            aa.setNumero(a == ana ? 1 : 2);
            db.getAlumnoAsignaturaDao().create(aa);
        }
        ((CuadernoApplication) RuntimeEnvironment.getApplication()).loadAsignaturas(db);
        start(0);
        assertTrue(shown() instanceof AlumnoListaFragment);
        // The default order is by surname (Alonso, Zapata); row 0 shows Luis's number, 2.
        assertEquals("Luis,Ana,", names());
        assertEquals("2", rowText(0, R.id.alumno_numero));

        // Menu choices reorder the list at once: by number, Ana (1) comes before Luis (2).
        shadowOf(activity).clickMenuItem(R.id.menu_ordenar_numero);
        idle();
        assertEquals("Ana,Luis,", names());
        shadowOf(activity).clickMenuItem(R.id.menu_ordenar_color_izquierda);
        idle();
        assertEquals("Luis,Ana,", names());
        shadowOf(activity).clickMenuItem(R.id.menu_ordenar_numero);
        idle();
        // The chosen order survives a switch of subject.
        activity.getSupportActionBar().setSelectedNavigationItem(1);
        idle();
        assertEquals("Ana,Luis,", names());

        // Destroying the activity saves the chosen order in its preferences as 1, the value for
        // number order, and the next start reads it back. start() replaces the controller, so
        // tearDown destroys only the second instance.
        controller.pause().stop().destroy();
        assertEquals(1, activity.getPreferences(Activity.MODE_PRIVATE).getInt("orden", 0));
        start(0);
        assertEquals("Ana,Luis,", names());
    }

    @Test
    public void tappingAStudentOpensTheRecordAndNextPreviousMove() throws Exception {
        AnotacionAlumno nota = new AnotacionAlumno();
        nota.setAlumno(ana);
        nota.setAsignatura(asignatura);
        nota.setTipo(1);
        nota.setTexto("Sin ver");
        nota.setFecha(new Date());
        db.getAnotacionAlumnoDao().create(nota);
        Contacto contacto = new Contacto();
        contacto.setTelefono1("600111222");
        contacto.setAlumno(luis);
        db.getContactoDao().create(contacto);
        start(0);
        // The unseen note of type 1 shows its mark on Ana's row (second), and only there.
        assertEquals(View.VISIBLE, list().getChildAt(1).findViewById(R.id.alumno_anotacion_b).getVisibility());
        assertEquals(View.INVISIBLE, list().getChildAt(0).findViewById(R.id.alumno_anotacion_b).getVisibility());

        ListView lista = list();
        // performItemClick takes the row view, the position and the id; position 0 is Luis.
        lista.performItemClick(lista.getChildAt(0), 0, lista.getItemIdAtPosition(0));
        idle();
        assertTrue(shown() instanceof AlumnoDetalleFragment);
        assertEquals("Luis Alonso", ((TextView) view(R.id.alumno_nombre)).getText().toString().replace('\n', ' '));
        // Luis has no photo, so the default student icon is shown.
        assertEquals(R.drawable.icono_alumnos,
                shadowOf(((ImageView) view(R.id.alumno_foto)).getDrawable()).getCreatedFromResId());
        assertEquals("600111222", ((TextView) field(R.string.alumno_telefono_1).findViewById(R.id.valor)).getText().toString());
        // Luis is first in the list, so there is no previous student.
        assertFalse(view(R.id.alumno_anterior_boton).isEnabled());

        click(R.id.alumno_siguiente_boton);
        assertTrue(((TextView) view(R.id.alumno_nombre)).getText().toString().startsWith("Ana"));
        assertTrue(view(R.id.alumno_anterior_boton).isEnabled());
        click(R.id.alumno_anterior_boton);
        assertTrue(((TextView) view(R.id.alumno_nombre)).getText().toString().startsWith("Luis"));

        activity.onBackPressed();
        idle();
        assertTrue(shown() instanceof AlumnoListaFragment);
    }

    @Test
    public void editingAPhoneTheRepeaterFlagAndAColourAreSaved() throws Exception {
        start(ana.getId());
        field(R.string.alumno_telefono_1).findViewById(R.id.alumno_dato_edicion).performClick();
        idle();
        // Typing into the field's dialog creates the contact row, since Ana had none, and links it
        // to her.
        type(activity, "600333444");
        Contacto contacto = (Contacto) db.getContactoDao().queryForAll().get(0);
        assertEquals("600333444", contacto.getTelefono1());
        assertEquals(ana.getId(), contacto.getAlumno().getId());

        click(R.id.alumno_repetidor);
        assertTrue(stored(ana).isRepetidor());

        click(R.id.alumno_color_izq_button);
        // Item 3 of the colour chooser maps to colour id 3, and item 0 clears the colour.
        chooseItem(3);
        assertEquals(3, stored(ana).getColor1().getId());
        click(R.id.alumno_color_izq_button);
        chooseItem(0);
        assertNull(stored(ana).getColor1());
    }

    @Test
    public void tappingAPhoneDialsIt() throws Exception {
        Contacto contacto = new Contacto();
        contacto.setTelefono1("600111222");
        contacto.setAlumno(ana);
        db.getContactoDao().create(contacto);
        start(ana.getId());
        field(R.string.alumno_telefono_1).findViewById(R.id.alumno_dato_valor).performClick();
        // A tap on the value, not on the edit icon, dials through ACTION_DIAL with a tel: URI.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:600111222", dial.getDataString());
    }

    @Test
    public void aPhotoPickedFromTheGalleryIsSavedAndNamedInTheRow() throws Exception {
        Intent crop = new Intent("com.android.camera.action.CROP");
        crop.setType("image/*");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example.crop";
        info.activityInfo.name = "org.example.crop.Crop";
        // Registers an app that answers the crop intent, so the activity finds one and goes on to
        // crop after the gallery pick.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(crop, info);
        start(ana.getId());
        click(R.id.alumno_foto_layout);
        // Item 1 of the photo menu opens the gallery through a chooser.
        chooseItem(1);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/1")));
        idle();
        Intent cropping = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.example.crop.Crop", cropping.getComponent().getClassName());
        shadowOf(activity).receiveResult(cropping, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
        idle();

        String foto = stored(ana).getFoto();
        assertTrue(foto.startsWith("i_"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "cuadernoProfesor/fotos/" + foto).exists());
    }

    @Test
    public void tappingTheAbcdStateAdvancesItAndTheNumberIsStored() throws Exception {
        start(0);
        // Row 0 is Luis, so the new state row belongs to him, and one tap moves the state from 0
        // to 1.
        list().getChildAt(0).findViewById(R.id.alumno_abcd).performClick();
        idle();
        EstadoAlumno estado = state();
        assertEquals(luis.getId(), estado.getAlumno().getId());
        assertEquals(1, estado.getEstado());
        assertEquals(AlumnoActivity.estadoIcons[1],
                shadowOf(((ImageView) list().getChildAt(0).findViewById(R.id.alumno_abcd)).getDrawable()).getCreatedFromResId());

        list().getChildAt(0).findViewById(R.id.alumno_numero).performClick();
        idle();
        // The number is edited through a dialog; the new value is stored in the enrollment and
        // shown in the row.
        type(activity, "12");
        assertEquals(12, relation(luis).getNumero());
        assertEquals("12", rowText(0, R.id.alumno_numero));
    }

    @Test
    public void notesOfEachTypeAreAddedRedatedDeletedAndShared() throws Exception {
        start(ana.getId());
        click(R.id.alumno_anotacion);
        assertTrue(shown() instanceof AnotacionesAlumnoListaFragment);
        int[] tipos = {R.id.alumno_anotacion_a, R.id.alumno_anotacion_b, R.id.alumno_anotacion_c};
        // For each type the loop selects its filter button, adds a note and checks it. The test
        // relies on notes() returning the notes in creation order, so index tipo is the note just
        // made.
        for (int tipo = 0; tipo < 3; tipo++) {
            click(tipos[tipo]);
            click(R.id.nueva_anotacion);
            type(activity, "Nota " + tipo);
            AnotacionAlumno a = notes().get(tipo);
            assertEquals(tipo, a.getTipo());
            assertEquals("Nota " + tipo, a.getTexto());
            assertEquals(asignatura.getId(), a.getAsignatura().getId());
            // The list shows only notes of the selected type, so the new note is its only row.
            assertEquals("Nota " + tipo, ((TextView) list().getChildAt(0).findViewById(R.id.texto)).getText().toString());
        }

        // Type c is still selected, so row 0 is note 2; only the year and the day are checked
        // after the date pick.
        list().getChildAt(0).findViewById(R.id.fecha).performClick();
        idle();
        pickDate(activity, 2024, 2, 15);
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(notes().get(2).getFecha());
        assertEquals(2024, c.get(java.util.Calendar.YEAR));
        assertEquals(15, c.get(java.util.Calendar.DAY_OF_MONTH));

        list().getChildAt(0).findViewById(R.id.anotacion_vista).performClick();
        idle();
        assertTrue(notes().get(2).isVista());

        ((CheckBox) list().getChildAt(0).findViewById(R.id.check_anotacion)).setChecked(true);
        // Sharing sends the checked note as plain text that ends with its text after a colon.
        click(R.id.enviar_anotaciones);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(": Nota 2"));

        click(R.id.eliminar_anotaciones);
        // Deletion waits for the confirm dialog; afterwards two notes remain and type c's list is
        // empty.
        pressOk();
        assertEquals(2, notes().size());
        assertEquals(0, list().getChildCount());
    }

    @Test
    public void theRecordButtonsOpenGradingAttendanceAndMarksForTheStudent() throws Exception {
        start(luis.getId());
        Class<?>[] screens = {CalificarActivity.class, AsistenciaActivity.class, NotasActivity.class};
        int[] buttons = {R.id.alumno_calificar, R.id.alumno_asistencia, R.id.alumno_notas};
        // Each button starts its screen with the student's id in id_alumno.
        for (int i = 0; i < 3; i++) {
            click(buttons[i]);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(luis.getId(), next.getIntExtra("id_alumno", 0));
        }
    }

    // Error paths and rules the jobs rest on.

    @Test
    public void anEmptyNumberIsNotStoredAndTheStateWrapsAfterTheLastIcon() throws Exception {
        EstadoAlumno estado = new EstadoAlumno();
        estado.setAlumno(luis);
        estado.setAsignatura(asignatura);
        // Starts at the last icon index so that the next tap has to wrap around.
        estado.setEstado(AlumnoActivity.estadoIcons.length - 1);
        db.getEstadoAlumnoDao().create(estado);
        start(luis.getId());
        click(R.id.alumno_numero);
        // An empty entry leaves the number at 2, both stored and shown.
        type(activity, "");
        assertEquals(2, relation(luis).getNumero());
        assertEquals("2", ((TextView) view(R.id.alumno_numero)).getText().toString());

        click(R.id.alumno_abcd);
        assertEquals(0, state().getEstado());
        // The tap updates the existing row instead of adding one.
        assertEquals(1, db.getEstadoAlumnoDao().countOf());
    }

    @Test
    public void deletingOrSharingNoNotesOnlyWarns() throws Exception {
        start(ana.getId());
        click(R.id.alumno_anotacion);
        click(R.id.nueva_anotacion);
        type(activity, "Llega tarde");
        // Nothing is checked, so delete and share only show the empty-selection toast and start
        // nothing.
        click(R.id.eliminar_anotaciones);
        assertEquals(activity.getString(R.string.empty_selection), ShadowToast.getTextOfLatestToast());
        click(R.id.enviar_anotaciones);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, notes().size());
    }

    @Test
    public void withoutACropAppThePhotoIsKeptAndDeletingAPhotoClearsIt() throws Exception {
        File old = new File(Environment.getExternalStorageDirectory(), "cuadernoProfesor/fotos/vieja.jpg");
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());
        ana.setFoto("vieja.jpg");
        db.getAlumnoDao().update(ana);
        start(ana.getId());
        click(R.id.alumno_foto_layout);
        // No crop app is registered in this test, so after the pick the activity warns and keeps
        // the old photo name.
        chooseItem(2);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/1")));
        idle();
        assertEquals(activity.getString(R.string.alumno_foto_crop_error), ShadowToast.getTextOfLatestToast());
        assertEquals("vieja.jpg", stored(ana).getFoto());

        click(R.id.alumno_foto_layout);
        // Item 0 removes the photo: the name is cleared and the file is deleted.
        chooseItem(0);
        assertNull(stored(ana).getFoto());
        assertFalse(old.exists());
    }
}
