package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;

/**
 * Maps the chosen item to a course id through opciones, which must follow the item order.
 */
final class EvaluacionOptionListener implements DialogInterface.OnClickListener {
	final EditarEvaluacionFragment fragment;
	final int[] opciones;

	EvaluacionOptionListener(EditarEvaluacionFragment fragment, int[] opciones) {
		this.fragment = fragment;
		this.opciones = opciones;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		fragment.cursoId = opciones[which];
		fragment.callback.duplicateAssessment(fragment.cursoId, fragment.evaluacion.getId());
	}
}
