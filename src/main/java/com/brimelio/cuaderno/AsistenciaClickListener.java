/*
 * On click, opens the detail of the activity's current student by its id, and does nothing while
 * no student is set.
 */
package com.brimelio.cuaderno;

import android.view.View;

final class AsistenciaClickListener implements View.OnClickListener {
    final AsistenciaActivity actividad;

    AsistenciaClickListener(AsistenciaActivity actividad) {
        this.actividad = actividad;

    }

    @Override
    public final void onClick(View view) {
        if (actividad.alumno != null) {
            actividad.openAlumno(actividad.alumno.getId());
        }

    }
}
