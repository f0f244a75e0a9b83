/*
 * Handles the grade menu. Positions 2 and up switch the fragment's view to which minus 2, while
 * positions 0 and 1 open a text dialog for entering a grade. Position 0 first clears the current
 * grade so the dialog starts empty, and position 1 prefills it with the current value.
 */
package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;
import android.os.Bundle;

import com.brimelio.cuaderno.fragments.dialogs.TextDialogFragment;
import com.brimelio.cuaderno.lite.R;

final class CalificarNotaListener implements DialogInterface.OnClickListener {

    final CalificarAlumnoFragment fragment;

    CalificarNotaListener(CalificarAlumnoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Example: which 3 calls actualizarVista(1).
        if (which >= 2) {
            fragment.actualizarVista(which - 2);
        } else {
            if (which == 0) {
                fragment.notaActual = null;
            }
            String nota = fragment.notaActual == null ? null : Double.toString(fragment.notaActual.getNota());
            Bundle b = new Bundle();
            // The field tag lets the fragment's dialog callback know the entered text is for the
            // grade field.
            b.putInt(CalificarAlumnoFragment.NUMERO_CAMPO, CalificarAlumnoFragment.CAMPO_NOTA);
            TextDialogFragment.newCapitalizedTextDialog(fragment.getString(R.string.calificar_dialogo_nota), nota, b, fragment, fragment.getFragmentManager());
        }
    }
}
