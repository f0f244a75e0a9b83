/*
 * Passes the list position picked in a dialog to EditarEvaluacionFragment.moveEvaluacionTo for the
 * stored fragment.
 */
package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;

final class EvaluacionOrdenListener implements DialogInterface.OnClickListener
{
	final EditarEvaluacionFragment fragment;

	EvaluacionOrdenListener(EditarEvaluacionFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int posicion)
	{
		EditarEvaluacionFragment.moveEvaluacionTo(fragment, posicion);
	}
}
