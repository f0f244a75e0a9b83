/*
 * Makes the edited evaluation the single one marked to retake everything, clears the mark on the
 * previous holder, and locks the weight at 100.
 */
package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;

final class RecuperacionListener implements DialogInterface.OnClickListener {
	final EditarEvaluacionFragment fragment;

	RecuperacionListener(EditarEvaluacionFragment fragment) {
		this.fragment = fragment;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		fragment.recuperarTodoEvaluacion.setRecuperarTodo(false);
		fragment.evaluacion.setRecuperacion(null);
		fragment.evaluacion.setRecuperarTodo(true);
		// Stored so that the next use of this dialog can unmark this evaluation.
		fragment.recuperarTodoEvaluacion = fragment.evaluacion;
		//Siempre 100.
		fragment.pesoView.setEnabled(false);
		fragment.setPesoActual(100.0);
	}
}
