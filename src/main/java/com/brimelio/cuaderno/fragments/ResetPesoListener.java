/*
 * On click, passes 0.0 to applyPesoToOthers, then sets the current evaluation's weight to 0.0.
 */
package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;

final class ResetPesoListener implements DialogInterface.OnClickListener
{
	final EditarEvaluacionFragment fragment;

	ResetPesoListener(EditarEvaluacionFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int id)
	{
		EditarEvaluacionFragment.applyPesoToOthers(fragment, 0.0);
		fragment.setPesoActual(0.0);
	}
}
