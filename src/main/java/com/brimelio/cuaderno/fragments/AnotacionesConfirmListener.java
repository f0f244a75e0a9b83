/*
 * Confirmation handler that deletes the captured collection of annotations through the fragment.
 * The button index is not checked, so the listener belongs on the positive action only.
 */
package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;

import java.util.Collection;

final class AnotacionesConfirmListener implements DialogInterface.OnClickListener {

    final AnotacionesAlumnoListaFragment fragment;
    final Collection anotaciones;

    AnotacionesConfirmListener(AnotacionesAlumnoListaFragment fragment, Collection anotaciones) {
        this.fragment = fragment;
        this.anotaciones = anotaciones;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.deleteAnotaciones(anotaciones);
    }
}
