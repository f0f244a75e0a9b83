package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;

/**
 * Moves the selected item to the picked position of the order.
 */
final class CursoSelectListener implements DialogInterface.OnClickListener {
	final EditarCursoFragment fragment;

	CursoSelectListener(EditarCursoFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		EditarCursoFragment.cambiarOrden(fragment, which);
	}
}
