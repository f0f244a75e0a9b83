package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;

/**
 * Confirms deletion of the equivalence table whose id was fixed when the dialog was built.
 */
final class EquivalenciaDeleteListener implements DialogInterface.OnClickListener {
	final EditarEquivalenciaFragment fragment;
	final int tablaId;

	EquivalenciaDeleteListener(EditarEquivalenciaFragment fragment, int tablaId) {
		this.fragment = fragment;
		this.tablaId = tablaId;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		fragment.callbacks.deleteEquivalenceTable(tablaId);
	}
}
