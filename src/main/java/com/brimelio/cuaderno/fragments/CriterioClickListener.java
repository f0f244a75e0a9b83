package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;

/**
 * Dialog listener that maps the picked item position to an evaluation id.
 */
final class CriterioClickListener implements DialogInterface.OnClickListener
{
	final EditarCriterioFragment fragment;
	final int[] indices;
	
	CriterioClickListener(EditarCriterioFragment fragment, int[] indices)
	{
		this.fragment = fragment;
		this.indices = indices;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		// The value of which is a dialog item position. It must be a valid index into indices.
		fragment.evaluacionId = indices[which];
		fragment.listener.duplicateCriterium(fragment.evaluacionId,
			fragment.criterio.getId());
	}
}
