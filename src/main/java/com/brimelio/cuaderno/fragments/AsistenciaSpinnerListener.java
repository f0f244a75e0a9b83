/*
 * Listens to a spinner and asks the attendance-list fragment to rebuild its adapter each time an
 * item is picked. Clearing the selection does nothing.
 */
package com.brimelio.cuaderno.fragments;

import android.view.View;
import android.widget.AdapterView;

final class AsistenciaSpinnerListener implements AdapterView.OnItemSelectedListener
{
	final AlumnoListaAsistenciaFragment fragment;

	AsistenciaSpinnerListener(AlumnoListaAsistenciaFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onItemSelected(AdapterView adapterView, View view, int position, long id)
	{
		fragment.refreshAdapter();
	}

	@Override
	public final void onNothingSelected(AdapterView adapterView)
	{
	}
}
