/*
 * Extends the criterion contract with per-task and overall grade maps and navigation to notes or
 * criteria.
 */
package com.brimelio.cuaderno.fragments.callbacks;

import android.util.SparseArray;

public interface EvaluacionDetalleCallback extends CriterioCallback
{
	SparseArray getNotasTarea();
	
	SparseArray getNotas();
	
	void showNotas(int alumnoId, int criterioId);
	
	void showCriterio(int criterioId);
}
