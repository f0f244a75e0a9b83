package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;

import com.brimelio.cuaderno.modelo.ColorAlumno;

/**
 * Colour picker handler for a student; izquierda selects which of the two colours changes.
 */
final class ColorAlumnoClickListener implements DialogInterface.OnClickListener {
	final AlumnoDetalleFragment fragment;
	final boolean izquierda;

	ColorAlumnoClickListener(AlumnoDetalleFragment fragment, boolean izquierda) {
		this.fragment = fragment;
		this.izquierda = izquierda;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		// Item 0 clears the colour; other items index fragment.colores directly.
		if (which == 0) {
			fragment.applyColor(izquierda, null);
		} else {
			fragment.applyColor(izquierda, (ColorAlumno) fragment.colores.get(which));
		}
	}
}
