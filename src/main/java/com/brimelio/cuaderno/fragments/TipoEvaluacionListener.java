package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;

/**
 * Passes the chosen list index straight to the fragment unchanged.
 */
final class TipoEvaluacionListener implements DialogInterface.OnClickListener
{
	final EditarEvaluacionFragment fragment;

	TipoEvaluacionListener(EditarEvaluacionFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i)
	{
		EditarEvaluacionFragment.moveEvaluacionTo(fragment, i);
	}
}
