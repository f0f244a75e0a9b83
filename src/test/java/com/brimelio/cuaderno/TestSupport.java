package com.brimelio.cuaderno;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.importacion.ImportarTask;
import com.brimelio.cuaderno.lite.R;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Steps the tests share: run the main looper, answer the app's dialogs, wait for background work. */
final class TestSupport {

    private TestSupport() {
    }

    /** Imports the demo (res/raw/definicion.xml and datos.xml) as the start does, and reloads the subjects. */
    static void loadDemo(CuadernoApplication app, DatabaseHelper db) {
        ImportarTask.importarDatos(db, app.getResources().openRawResource(R.raw.definicion),
                app.getResources().openRawResource(R.raw.datos));
        app.loadAsignaturas(db);
    }

    static void idle() {
        // Runs the tasks queued on the main looper, such as posted UI work, so the test sees their
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, while background tasks run (at most 5 s). */
    static void waitFor(Callable<Boolean> done) throws Exception {
        // 250 rounds with 20 ms sleeps: about 5 s, plus the time idle() and the check take.
        for (int i = 0; i < 250; i++) {
            idle();
            if (done.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Every view of the type under root, in layout order. */
    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) found.add(type.cast(root));
        // Depth-first, parent before children, so the list follows layout order; a view that is
        // not a ViewGroup ends the loop at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    static <T extends View> List<T> views(AlertDialog d, Class<T> type) {
        // From the decor view, so the dialog's own fields and buttons are found.
        return views(d.getWindow().getDecorView(), type);
    }

    /** The dialog of the support DialogFragment shown under the tag. */
    static AlertDialog dialog(FragmentActivity activity, String tag) {
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, f);
        // The cast assumes an AlertDialog; DatePickerDialog is one, which pickDate relies on.
        return (AlertDialog) f.getDialog();
    }

    static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Presses OK on the latest alert dialog, which must be showing. */
    static void pressOk() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        ok(d);
    }

    /** Types into the app's text dialog (tag "textPicker"), one text per field, and presses OK. */
    static void type(FragmentActivity activity, String... texts) {
        AlertDialog d = dialog(activity, "textPicker");
        List<EditText> fields = views(d, EditText.class);
        // Texts fill fields in layout order; more texts than fields throws
        // IndexOutOfBoundsException, and fewer leave the rest as they are.
        for (int i = 0; i < texts.length; i++) fields.get(i).setText(texts[i]);
        ok(d);
    }

    /** Sets the date in the app's date dialog (tag "datePicker") and presses OK. */
    static void pickDate(FragmentActivity activity, int year, int month, int day) {
        DatePickerDialog d = (DatePickerDialog) dialog(activity, "datePicker");
        // month is zero-based, as in DatePicker: 0 is January.
        d.updateDate(year, month, day);
        ok(d);
    }

    /** Taps an item of the latest alert dialog's list. */
    static void chooseItem(int which) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        idle();
    }
}
