package com.brimelio.cuaderno.fragments;

import android.content.DialogInterface;

import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.cursos.Evaluacion;
import com.brimelio.cuaderno.util.TextFormats;

/**
 * Handles the buttons of the weight dialog. Button id 1 sets the current weight to -1; ids 0 and 2
 * first check whether any non-make-up evaluation in the list already has a positive weight.
 */
final class PesoDialogListener implements DialogInterface.OnClickListener
{
	final EditarEvaluacionFragment fragment;
	final String valor;

	PesoDialogListener(EditarEvaluacionFragment fragment, String valor)
	{
		this.fragment = fragment;
		this.valor = valor;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int id)
	{
		if (id == 1)
		{
			fragment.setPesoActual(-1.0);
		}
		else
		{
			// Evaluations with a make-up (recuperación) are skipped, so only regular evaluations
			// with weight above zero count.
			boolean tienePeso = false;
			for (Evaluacion evaluacion : fragment.evaluaciones)
			{
				if ((evaluacion.getRecuperacion() == null) && (evaluacion.getPeso() > 0.0))
				{
					tienePeso = true;
					break;
				}
			}
			if (id == 0)
			{
				// Si el peso es 0, no hacer nada.
				if (fragment.evaluacion.getPeso() != 0.0)
				{
					// When some evaluation is weighted, the change to the default is confirmed first; otherwise the
					// current weight becomes 0.
					if (tienePeso)
					{
						EditarEvaluacionFragment.confirmPesoChange(fragment, true);
					}
					else
					{
						fragment.setPesoActual(0.0);
					}
				}
			}
			else
			{
				// The dialog is reopened only if some evaluation already has a weight; with none,
				// the change from the initial weight is confirmed first.
				if (tienePeso)
				{
					String valorActual;
					// A weight of zero or less shows the default string instead of a number.
					if (fragment.evaluacion.getPeso() <= 0.0)
					{
						valorActual = fragment.getString(R.string.editar_evaluacion_dialogo_peso);
					}
					else
					{
						valorActual = TextFormats.formatNumber(fragment.evaluacion.getPeso());
					}
					EditarEvaluacionFragment.showPesoDialog(fragment, valorActual, valor, fragment.getString(R.string.editar_evaluacion_dialogo_peso_hint));
				}
				else
				{
					EditarEvaluacionFragment.confirmPesoChange(fragment, false);
				}
			}
		}
	}
}
