/*
 * Confirmation handler that asks the fragment's host to delete every student in ids. The pressed
 * button is not checked, so it suits the confirming button only.
 */
package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;

final class AlumnosDeleteListener implements DialogInterface.OnClickListener {

    final EditarAlumnosFragment fragment;
    final int[] ids;

    AlumnosDeleteListener(EditarAlumnosFragment fragment, int[] ids) {
        this.fragment = fragment;
        this.ids = ids;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.host.deleteStudents(ids);
    }
}
