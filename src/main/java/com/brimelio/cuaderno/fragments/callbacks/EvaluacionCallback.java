/*
 * Extends the criterion contract with a date and two int-keyed grade maps.
 */
package com.brimelio.cuaderno.fragments.callbacks;

import android.util.SparseArray;

import java.util.Date;

public interface EvaluacionCallback extends CriterioCallback
{
	Date getFecha();

	SparseArray getNotasFecha();
	
	SparseArray getNotas();
}
