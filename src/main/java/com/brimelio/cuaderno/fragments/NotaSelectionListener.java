package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;

import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.datos.Nota;

import java.util.List;

/**
 * Handles the choice in the dialog of a student's grades: the first item
 * creates a new grade, the others select an existing one.
 */
final class NotaSelectionListener implements DialogInterface.OnClickListener {

	final AlumnoListaCalificarFragment fragment;
	final Alumno alumno;
	final List notas;

	NotaSelectionListener(AlumnoListaCalificarFragment fragment, Alumno alumno, List notas) {
		this.fragment = fragment;
		this.alumno = alumno;
		this.notas = notas;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Item 0 of the dialog is the "new grade" entry, so existing grades start at index 1.
		if (which == 0) {
			fragment.createNota(alumno);
		} else {
			// Shifts by one to skip the "new" entry, so which 1 maps to notas index 0.
			fragment.nota = (Nota) notas.get(which - 1);
			fragment.showNotaDialog();
		}
	}
}
