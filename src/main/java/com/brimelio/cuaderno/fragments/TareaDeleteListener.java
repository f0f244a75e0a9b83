/*
 * On click, asks the fragment's callbacks to delete the task whose id was captured at
 * construction. The dialog and button index are ignored.
 */
package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;

final class TareaDeleteListener implements DialogInterface.OnClickListener
{
	final EditarTareaFragment fragment;

	final int tareaId;

	TareaDeleteListener(EditarTareaFragment fragment, int tareaId)
	{
		this.fragment = fragment;
		this.tareaId = tareaId;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int id)
	{
		fragment.callbacks.deleteTask(tareaId);
	}
}
