/*
 * Turns a choice in an action dialog into an activity launch: the clicked index picks a
 * SelectorItem from the options list, and that item's intent is started for a result under the
 * stored request code.
 */
package com.brimelio.cuaderno;

import android.content.DialogInterface;

import com.brimelio.cuaderno.view.SelectorItem;

import java.util.ArrayList;

final class AccionDialogListener implements DialogInterface.OnClickListener {
    final AlumnoActivity actividad;
    final ArrayList opciones;
    final int requestCode;

    AccionDialogListener(AlumnoActivity actividad, ArrayList opciones, int requestCode) {
        this.actividad = actividad;
        this.opciones = opciones;
        this.requestCode = requestCode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The raw list is cast per element, so every option must be a SelectorItem and which must
        // index into opciones.
        actividad.startActivityForResult(((SelectorItem)opciones.get(which)).intent, requestCode);
    }
}
