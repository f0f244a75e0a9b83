package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;

/**
 * Passes the picked item index to the fragment as the selected id.
 */
final class CriterioSelectListener implements DialogInterface.OnClickListener {
	final EditarCriterioFragment fragment;

	CriterioSelectListener(EditarCriterioFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		fragment.onIdSelected(which);
	}
}
