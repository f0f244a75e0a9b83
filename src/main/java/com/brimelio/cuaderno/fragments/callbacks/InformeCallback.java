package com.brimelio.cuaderno.fragments.callbacks;

import java.util.Date;
import java.util.List;

/**
 * Host operations for reports, with the evaluations and tasks they are built from.
 */
public interface InformeCallback extends BaseCallback
{
	/**
	 * Raw List, as in getTareas. The element type is not fixed here, so callers cast.
	 */
	List getEvaluaciones();
	
	List getTareas(int evaluacionId);

	void showInforme(int informeId);
	
	void createInforme(int informeId, int alumnoId, int evaluacionId,
		int matrizId, int orden, Date fechaInicio, Date fechaFin, int diario);
}
