/*
 * Any button of the dialog, whatever its index, asks the evaluation editor to show its evaluation.
 */
package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;

final class EvaluacionClickListener implements DialogInterface.OnClickListener {
	final EditarEvaluacionFragment fragment;

	EvaluacionClickListener(EditarEvaluacionFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		fragment.showEvaluacion();
	}
}
