package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;

final class AlumnosCursoDeleteListener implements DialogInterface.OnClickListener {

    final EditarAlumnosFragment fragment;
    /**
     * Fixed when the dialog is built. ids is the caller's array, not a copy.
     */
    final int cursoId;
    final int[] ids;

    AlumnosCursoDeleteListener(EditarAlumnosFragment fragment, int cursoId, int[] ids) {
        this.fragment = fragment;
        this.cursoId = cursoId;
        this.ids = ids;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The item pressed is ignored. The stored cursoId and ids are always used.
        fragment.host.deleteStudentsFromCourse(cursoId, ids);
    }
}
