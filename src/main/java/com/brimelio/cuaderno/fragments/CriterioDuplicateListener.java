package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;

/**
 * Dialog listener that maps the picked item position to an evaluation id.
 */
final class CriterioDuplicateListener implements DialogInterface.OnClickListener
{
	final EditarCriterioFragment fragment;
	final int[] evaluacionIds;
	
	CriterioDuplicateListener(EditarCriterioFragment fragment, int[] evaluacionIds)
	{
		this.fragment = fragment;
		this.evaluacionIds = evaluacionIds;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		// The value of which is a dialog item position. It must be a valid index into evaluacionIds.
		fragment.evaluacionId = evaluacionIds[which];
		// evaluacionId is stored on the fragment before the callback, so the fragment keeps the
		// chosen target.
		fragment.listener.duplicateCriterium(fragment.evaluacionId,
			fragment.criterio.getId());
	}
}
