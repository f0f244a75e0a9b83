package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;

import com.brimelio.cuaderno.modelo.ColorAlumno;

/**
 * Colour picker handler for a student; derecho selects which of the two colours changes.
 */
final class ColorAlumnoClickListener implements DialogInterface.OnClickListener {
	final AlumnoDetalleFragment fragment;
	final boolean derecho;

	ColorAlumnoClickListener(AlumnoDetalleFragment fragment, boolean derecho) {
		this.fragment = fragment;
		this.derecho = derecho;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		// Item 0 clears the colour; other items index fragment.colores directly.
		if (which == 0) {
			fragment.applyColor(derecho, null);
		} else {
			fragment.applyColor(derecho, (ColorAlumno) fragment.colores.get(which));
		}
	}
}
