/*
 * Shows an AlertDialog with one text field, or two when the arguments ask for it, and hands the
 * typed text to a TextDialogListener when OK is pressed. The static factories copy the caller's
 * extras into a new Bundle, add the title, hint, text, input type and line count, and show the
 * fragment. onCreateDialog reads those keys back, builds each field through createInput, and
 * returns the same Bundle in onSelected, so the caller's extras come back with the dialog's own
 * keys added. Cancel has no listener and only closes the dialog.
 */
package com.brimelio.cuaderno.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brimelio.cuaderno.AjustesActivity;
import com.brimelio.cuaderno.util.DialogHelper;

/**
 * Diálogo de texto con uno o dos campos. Los argumentos de quien lo abre vuelven en onSelected.
 */
public class TextDialogFragment extends DialogFragment {

    /**
     * Not kept in the arguments, so a fragment rebuilt by the framework starts with this null;
     * onCreateDialog then falls back to the target fragment if it implements the listener.
     */
    private TextDialogListener listener;

    public void setListener(final TextDialogListener listener) {
        this.listener = listener;
    }

    public static void newDialog(final String title, final String hint, final String text, final int inputType,
            final int numLines, final Bundle extras, final TextDialogListener listener, final FragmentManager fm) {
        // Copies extras so the puts below do not change the caller's Bundle; null extras gives an
        // empty one.
        final Bundle args = extras == null ? new Bundle() : new Bundle(extras);
        args.putString("titleArg", title);
        args.putString("hintTextArg", hint);
        args.putString("textArg", text);
        args.putInt("typeArg", inputType);
        args.putInt("numLinesArg", numLines);
        final TextDialogFragment dialog = new TextDialogFragment();
        dialog.setArguments(args);
        dialog.setListener(listener);
        // Must be set before show, since onCreateDialog reads the listener when the dialog is
        // built.
        dialog.show(fm, "textPicker");
    }

    public static void newTextDialog(final String title, final String text, final Bundle extras,
            final TextDialogListener listener, final FragmentManager fm) {
        newDialog(title, null, text, InputType.TYPE_CLASS_TEXT, 1, extras, listener, fm);
    }

    public static void newCapitalizedTextDialog(final String title, final String text, final Bundle extras,
            final TextDialogListener listener, final FragmentManager fm) {
        newDialog(title, null, text, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, 1,
                extras, listener, fm);
    }

    public static void newMultilineTextDialog(final String title, final String text, final Bundle extras,
            final TextDialogListener listener, final FragmentManager fm) {
        // Five lines here become a minimum height of five lines in createInput; the field can
        // still grow past it.
        newDialog(title, null, text, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, 5, extras, listener, fm);
    }

    public static void newNumberDialog(final String title, final String text, final Bundle extras,
            final TextDialogListener listener, final FragmentManager fm) {
        // With a number field, OK on an empty field calls no listener unless the extras hold
        // nullNumber set to true.
        newDialog(title, null, text, InputType.TYPE_CLASS_NUMBER, 1, extras, listener, fm);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // With no arguments every read below gets its default: null strings, plain text type and
        // one line.
        final Bundle args = getArguments() == null ? new Bundle() : getArguments();
        if (listener == null && getTargetFragment() instanceof TextDialogListener) {
            listener = (TextDialogListener) getTargetFragment();
        }
        final LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText input = createInput(args.getString("textArg"), args.getString("hintTextArg"),
                args.getInt("typeArg", InputType.TYPE_CLASS_TEXT), args.getInt("numLinesArg", 1));
        layout.addView(input);
        // No factory here sets secondInputArg; a caller gets the second field by putting it,
        // together with text2Arg, hintText2Arg, type2Arg and numLines2Arg, in extras.
        final EditText input2 = args.getBoolean("secondInputArg") ? createInput(args.getString("text2Arg"),
                args.getString("hintText2Arg"), args.getInt("type2Arg", InputType.TYPE_CLASS_TEXT),
                args.getInt("numLines2Arg", 1)) : null;
        if (input2 != null) {
            layout.addView(input2);
        }
        final AlertDialog.Builder builder = DialogHelper.createBuilder(getActivity());
        builder.setTitle(args.getString("titleArg"));
        builder.setView(layout);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                final String text = input.getText().toString();
                // An empty number is only accepted where the caller allows a null value.
                final boolean number = (input.getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER;
                if (listener != null && (!number || text.length() > 0 || args.getBoolean("nullNumber"))) {
                    // The second value is null when there is no second field, so listeners must
                    // accept null for it.
                    listener.onSelected(text, input2 == null ? null : input2.getText().toString(), args);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        final Dialog dialog = builder.create();
        // Opens the keyboard with the dialog only when the app setting allows it.
        if (AjustesActivity.isKeyboardEnabled(getActivity())) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        return dialog;
    }

    /**
     * A type of 0, which a caller may pass, becomes plain text so the field still takes input;
     * line counts of 1 or less leave the default height.
     */
    private EditText createInput(final String text, final String hint, final int type, final int lines) {
        final EditText input = new EditText(getActivity());
        input.setInputType(type == 0 ? InputType.TYPE_CLASS_TEXT : type);
        input.setHint(hint);
        input.setText(text);
        if (lines > 1) {
            input.setMinLines(lines);
        }
        return input;
    }
}
