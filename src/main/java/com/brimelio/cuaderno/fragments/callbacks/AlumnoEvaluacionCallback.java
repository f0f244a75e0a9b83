/*
 * Host operations for a per-student evaluation screen: navigation and editing by student id,
 * saving, and read access to the host's int-keyed SparseArray maps of states, annotations and
 * subjects.
 */
package com.brimelio.cuaderno.fragments.callbacks;

import android.util.SparseArray;

import com.brimelio.cuaderno.modelo.datos.AnotacionAlumno;
import com.brimelio.cuaderno.modelo.datos.EstadoAlumno;

public interface AlumnoEvaluacionCallback extends BaseCallback
{
	int nextEstado(EstadoAlumno estado);
	
	void navigateToAlumno(int alumnoId);
	
	void updateAnotacion(AnotacionAlumno anotacion);
	
	void saveAlumno(boolean reloadAsignaturas);

	void showAnotaciones(int alumnoId);
	
	void editNumero(int alumnoId);

	void showAlumnoDetalle(int alumnoId);
	
	void editFoto(int alumnoId);
	
	SparseArray getEstados();
	
	SparseArray getAnotaciones();
	
	SparseArray getAlumnoAsignaturas();
}
