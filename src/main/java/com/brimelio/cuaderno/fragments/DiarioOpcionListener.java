/*
 * Forwards the chosen item of a share dialog, with the text to share, to the fragment's static
 * share method, which decides what each index means.
 */
package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;

final class DiarioOpcionListener implements DialogInterface.OnClickListener {

    final DiarioListaFragment fragment;
    final String texto;

    DiarioOpcionListener(DiarioListaFragment fragment, String texto) {
        this.fragment = fragment;
        this.texto = texto;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DiarioListaFragment.compartirAnotaciones(fragment, texto, which);
    }
}
