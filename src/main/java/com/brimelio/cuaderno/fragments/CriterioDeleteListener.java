package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;

/**
 * Confirms deletion of the criterion at the position fixed when the dialog was built.
 */
final class CriterioDeleteListener implements DialogInterface.OnClickListener {
	final EditarCriterioFragment fragment;
	final int position;

	CriterioDeleteListener(EditarCriterioFragment fragment, int position) {
		this.fragment = fragment;
		this.position = position;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		fragment.listener.deleteCriterium(position);
	}
}
