/*
 * On click, calls applyPesoToOthers with -1.0. It then reopens the weight dialog with the weight
 * title, the default-value text and the hint strings, in that order.
 */
package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;

import com.brimelio.cuaderno.lite.R;

final class PesoDefectoListener implements DialogInterface.OnClickListener
{
	final EditarEvaluacionFragment fragment;

	PesoDefectoListener(EditarEvaluacionFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int id)
	{
		EditarEvaluacionFragment.applyPesoToOthers(fragment, -1.0);
		EditarEvaluacionFragment.showPesoDialog(fragment, fragment.getString(R.string.editar_evaluacion_dialogo_peso), fragment.getString(R.string.editar_evaluacion_dialogo_peso_valor_defecto), fragment.getString(R.string.editar_evaluacion_dialogo_peso_hint));
	}
}
