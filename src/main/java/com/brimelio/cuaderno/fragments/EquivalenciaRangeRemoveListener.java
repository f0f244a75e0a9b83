/*
 * Removes the rows in [start, end) from the fragment's equivalence list, queues every nonzero row
 * id in deletedIds, then refreshes the view.
 */
package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;

import com.brimelio.cuaderno.modelo.cursos.Equivalencia;

final class EquivalenciaRangeRemoveListener implements DialogInterface.OnClickListener {
	final EditarEquivalenciaFragment fragment;
	final int end;
	final int start;

	EquivalenciaRangeRemoveListener(EditarEquivalenciaFragment fragment, int end, int start) {
		this.fragment = fragment;
		this.end = end;
		this.start = start;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		//Borra las filas del rango.
		for (int i = end - 1; i >= start; --i) {
			// Indices run downward so a removal never shifts rows still to be removed; start 2 and
			// end 5 remove 4, then 3, then 2.
			Equivalencia e = (Equivalencia) fragment.equivalencias.remove(i);
			if (e.getId() != 0) {
				fragment.deletedIds.add(e.getId());
			}
		}
		//Recarga.
		fragment.refreshView();
	}
}
