/*
 * Opens the observation dialog from an option list. Item 0 reuses the current value with index -1,
 * and any other item passes its own text with its index minus one, so item 1 maps to 0.
 */
package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;

final class CalificarOpcionListener implements DialogInterface.OnClickListener {

    final CalificarAlumnoFragment fragment;
    final String valor;
    final String[] opciones;

    CalificarOpcionListener(CalificarAlumnoFragment fragment, String valor, String[] opciones) {
        this.fragment = fragment;
        this.valor = valor;
        this.opciones = opciones;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == 0) {
            fragment.mostrarDialogoObservacion(valor, -1);
        } else {
            fragment.mostrarDialogoObservacion(opciones[which], which - 1);
        }
    }
}
