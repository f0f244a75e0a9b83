package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;

/**
 * Moves the selected item to the picked position of the order.
 */
final class CriterioSelectListener implements DialogInterface.OnClickListener {
	final EditarCriterioFragment fragment;

	CriterioSelectListener(EditarCriterioFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		fragment.moveCriterio(which);
	}
}
