/*
 * Applies the colour picked in the colour dialog of TareasActivity: the dialog is built over the
 * same colores list, so the clicked index reads that list and the colour is shown through
 * mostrarColor.
 */
package com.brimelio.cuaderno;

import android.content.DialogInterface;

import com.brimelio.cuaderno.modelo.cursos.ColorTarea;

final class ColorDialogListener implements DialogInterface.OnClickListener {
    final TareasActivity actividad;

    ColorDialogListener(TareasActivity actividad) {
        this.actividad = actividad;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        actividad.mostrarColor((ColorTarea)actividad.colores.get(which));
    }
}
