package com.brimelio.cuaderno.fragments.callbacks;

import java.util.List;

/**
 * Host operations of the attendance screen, addressed by student id.
 */
public interface ListaCallback extends BaseCallback
{
	void refreshAsistencias(boolean soloDetalle);

	void openAlumno(int alumnoId);
	
	void selectAlumno(int alumnoId);

	List getEvaluaciones();
}
