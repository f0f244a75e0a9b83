/*
 * Common host contract that the other callback interfaces extend, directly or through
 * CriterioCallback or ArchivoCallback.
 */
package com.brimelio.cuaderno.fragments.callbacks;

import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.database.SubjectSnapshot;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;

import java.util.List;

public interface BaseCallback
{
	boolean isActivo();
	
	SubjectSnapshot getCurrentAsignatura();
	
	DatabaseHelper getDbHelper();
	
	List<Alumno> getListado();
}
