package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;

/**
 * The selected index must lie inside colores, or the lookup throws.
 */
final class TareaColorSelectListener implements DialogInterface.OnClickListener
{
	final EditarTareaFragment fragment;
	final int[] colores;

	TareaColorSelectListener(EditarTareaFragment fragment, int[] colores)
	{
		this.fragment = fragment;
		this.colores = colores;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int id)
	{
		// The picked course id goes into cursoId, and callbacks is notified with it and the task id.
		fragment.cursoId = colores[id];
		fragment.callbacks.duplicateTask(fragment.cursoId, fragment.tarea.getId());
	}
}
