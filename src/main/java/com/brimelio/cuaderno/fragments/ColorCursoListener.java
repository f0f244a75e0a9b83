/*
 * Applies the colour picked in a dialog to the edited course's selected object and to its colour
 * preview.
 */
package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;

import java.util.List;

final class ColorCursoListener implements DialogInterface.OnClickListener {
	final EditarCursoFragment fragment;
	final List colors;

	ColorCursoListener(EditarCursoFragment fragment, List colors) {
		this.fragment = fragment;
		this.colors = colors;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The tapped index reads colors directly, so the list must be in the same order as the
		// dialog's items.
		ColorItem ic = (ColorItem) colors.get(which);
		fragment.selected.setColor(ic.getColor());
		fragment.viewColor.setBackgroundColor(ic.getColor());
	}
}
