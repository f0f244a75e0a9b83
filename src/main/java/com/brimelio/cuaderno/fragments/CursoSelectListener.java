package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;

/**
 * Passes the picked item index to the fragment as the selected id.
 */
final class CursoSelectListener implements DialogInterface.OnClickListener {
	final EditarCursoFragment fragment;

	CursoSelectListener(EditarCursoFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		fragment.onIdSelected(which);
	}
}
