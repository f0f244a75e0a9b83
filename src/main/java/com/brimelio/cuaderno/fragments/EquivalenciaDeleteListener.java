package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;

/**
 * Confirms deletion of the equivalence at the position fixed when the dialog was built.
 */
final class EquivalenciaDeleteListener implements DialogInterface.OnClickListener {
	final EditarEquivalenciaFragment fragment;
	final int position;

	EquivalenciaDeleteListener(EditarEquivalenciaFragment fragment, int position) {
		this.fragment = fragment;
		this.position = position;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		fragment.callbacks.deleteEquivalenceTable(position);
	}
}
