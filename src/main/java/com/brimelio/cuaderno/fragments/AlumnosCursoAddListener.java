/*
 * Handles a pick in a course-choice dialog. The clicked position indexes ids to find the course,
 * and the students selected beforehand are handed to the fragment to be added to it.
 */
package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;

import java.util.Set;

final class AlumnosCursoAddListener implements DialogInterface.OnClickListener {

    final EditarAlumnosFragment fragment;
    final Set seleccionados;
    /**
     * which indexes this array directly, so its order has to match the order of the dialog items.
     */
    final int[] ids;

    AlumnosCursoAddListener(EditarAlumnosFragment fragment, Set seleccionados, int[] ids) {
        this.fragment = fragment;
        this.seleccionados = seleccionados;
        this.ids = ids;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.addAlumnosToCurso(seleccionados, ids[which]);
    }
}
