/*
 * Confirmation handler that passes the captured journal records to the fragment's static delete
 * method. The pressed button is not checked, so it suits the confirming button only.
 */
package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;

import java.util.Collection;

final class DiarioConfirmListener implements DialogInterface.OnClickListener {

    final DiarioListaFragment fragment;
    final Collection registros;

    DiarioConfirmListener(DiarioListaFragment fragment, Collection registros) {
        this.fragment = fragment;
        this.registros = registros;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DiarioListaFragment.eliminarAnotaciones(fragment, registros);
    }
}
