package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;

/**
 * Confirms deletion of the evaluation whose id was fixed when the dialog was built.
 */
final class EvaluacionDeleteListener implements DialogInterface.OnClickListener {
	final EditarEvaluacionFragment fragment;
	final int evaluacionId;

	EvaluacionDeleteListener(EditarEvaluacionFragment fragment, int evaluacionId) {
		this.fragment = fragment;
		this.evaluacionId = evaluacionId;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		fragment.callback.deleteAssessment(evaluacionId);
	}
}
