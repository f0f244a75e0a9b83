package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;

/**
 * Maps the chosen item to a course id through cursoIds, which must follow the item order.
 */
final class EvaluacionDuplicateListener implements DialogInterface.OnClickListener {
	final EditarEvaluacionFragment fragment;
	final int[] cursoIds;

	EvaluacionDuplicateListener(EditarEvaluacionFragment fragment, int[] cursoIds) {
		this.fragment = fragment;
		this.cursoIds = cursoIds;
	}

	/**
	 * The chosen course is stored on the fragment before the callback runs, so the fragment
	 * already holds it when the duplicate starts.
	 */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		fragment.cursoId = cursoIds[which];
		fragment.callback.duplicateAssessment(fragment.cursoId, fragment.evaluacion.getId());
	}
}
