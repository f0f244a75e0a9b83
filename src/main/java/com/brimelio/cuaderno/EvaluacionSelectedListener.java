/*
 * Reacts to a new evaluation in the spinner by storing the selected item's id as the activity's
 * evaluation and reloading the task list and students for it.
 */
package com.brimelio.cuaderno;

import android.view.View;
import android.widget.AdapterView;

final class EvaluacionSelectedListener implements AdapterView.OnItemSelectedListener {
    final TareasActivity actividad;

    EvaluacionSelectedListener(TareasActivity actividad) {
        this.actividad = actividad;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        this.actividad.evaluacionId = (int)id;
        // Runs after the id is stored, because cargarTareas queries tasks by evaluacionId.
        this.actividad.cargarTareas();
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {

    }
}
