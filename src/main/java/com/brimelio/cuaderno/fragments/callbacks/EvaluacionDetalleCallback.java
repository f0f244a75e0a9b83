package com.brimelio.cuaderno.fragments.callbacks;

import android.util.SparseArray;

/**
 * Adds setting and removing single marks, by id.
 */
public interface EvaluacionDetalleCallback extends CriterioCallback
{
	SparseArray getPesos();
	
	SparseArray getNotas();
	
	void setNota(int id, int nota);
	
	void removeNota(int id);
}
