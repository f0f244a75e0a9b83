package com.brimelio.cuaderno.fragments.callbacks;

import android.util.SparseArray;

import com.brimelio.cuaderno.modelo.datos.AnotacionAlumno;
import com.brimelio.cuaderno.modelo.datos.EstadoAlumno;

/**
 * Host operations for per-student evaluation, annotations and states.
 */
public interface AlumnoEvaluacionCallback extends BaseCallback
{
	int getEstadoPosition(EstadoAlumno estado);
	
	void selectPosition(int position);
	
	void addAnotacion(AnotacionAlumno anotacion);
	
	void setEditable(boolean editable);

	/**
	 * Both annotation removals take a position, not an id.
	 */
	void removeAnotacion(int position);
	
	void deleteAnotacion(int position);

	void selectEstado(int position);
	
	void changeEstado(int position);
	
	SparseArray getAnotaciones();
	
	SparseArray getEstados();
	
	SparseArray getAlumnoAsignaturas();
}
