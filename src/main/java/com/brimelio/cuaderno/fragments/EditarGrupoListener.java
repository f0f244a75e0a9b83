package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;

final class EditarGrupoListener implements DialogInterface.OnClickListener {

    final EditarAlumnosFragment fragment;
    final int valor;
    final int[] ids;

    EditarGrupoListener(EditarAlumnosFragment fragment, int valor, int[] ids) {
        this.fragment = fragment;
        this.valor = valor;
        this.ids = ids;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The item pressed is ignored. The stored valor and ids are always used.
        fragment.host.deleteStudentsFromCourse(valor, ids);
    }
}
