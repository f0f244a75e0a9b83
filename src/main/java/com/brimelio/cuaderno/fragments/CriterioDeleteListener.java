package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;

/**
 * Confirms deletion of the criterion whose id was fixed when the dialog was built.
 */
final class CriterioDeleteListener implements DialogInterface.OnClickListener {
	final EditarCriterioFragment fragment;
	final int criterioId;

	CriterioDeleteListener(EditarCriterioFragment fragment, int criterioId) {
		this.fragment = fragment;
		this.criterioId = criterioId;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		fragment.listener.deleteCriterium(criterioId);
	}
}
