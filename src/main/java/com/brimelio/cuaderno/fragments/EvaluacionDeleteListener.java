package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;

/**
 * Confirms deletion of the evaluation at the position fixed when the dialog was built.
 */
final class EvaluacionDeleteListener implements DialogInterface.OnClickListener {
	final EditarEvaluacionFragment fragment;
	final int position;

	EvaluacionDeleteListener(EditarEvaluacionFragment fragment, int position) {
		this.fragment = fragment;
		this.position = position;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		fragment.callback.deleteAssessment(position);
	}
}
