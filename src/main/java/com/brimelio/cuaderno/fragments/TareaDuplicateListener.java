package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;

/**
 * The selected index must lie inside cursoIds, or the lookup throws.
 */
final class TareaDuplicateListener implements DialogInterface.OnClickListener
{
	final EditarTareaFragment fragment;
	/**
	 * This must follow the order of the dialog items, since the chosen index is used directly as
	 * the array index.
	 */
	final int[] cursoIds;

	TareaDuplicateListener(EditarTareaFragment fragment, int[] cursoIds)
	{
		this.fragment = fragment;
		this.cursoIds = cursoIds;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int id)
	{
		// The picked course id goes into cursoId, and callbacks is notified with it and the task id.
		fragment.cursoId = cursoIds[id];
		fragment.callbacks.duplicateTask(fragment.cursoId, fragment.tarea.getId());
	}
}
