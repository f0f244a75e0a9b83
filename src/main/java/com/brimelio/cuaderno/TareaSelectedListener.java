/*
 * When a task is chosen in the spinner, stores its id on TareasActivity, reloads that task's
 * colours, columns, notes and cells, then rebuilds the pager pages.
 */
package com.brimelio.cuaderno;

import android.view.View;
import android.widget.AdapterView;

final class TareaSelectedListener implements AdapterView.OnItemSelectedListener {
    final TareasActivity actividad;

    TareaSelectedListener(TareasActivity actividad) {
        this.actividad = actividad;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        this.actividad.tareaId = (int)id;
        this.actividad.cargarDatosTarea();
        // Runs after the data load, since the page count is derived from the freshly loaded
        // columns.
        this.actividad.cargarPaginas();
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {

    }
}
