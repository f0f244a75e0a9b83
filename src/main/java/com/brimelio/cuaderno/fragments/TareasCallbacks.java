/*
 * Lets the task fragments reach their host. It saves a grade for a cell and supplies the students,
 * the current task, the database helper and colors by id. It also supplies the task columns, the
 * cells and grades keyed by student, and the current ColorTarea.
 */
package com.brimelio.cuaderno.fragments;

import android.util.SparseArray;

import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.modelo.cursos.ColorTarea;
import com.brimelio.cuaderno.modelo.cursos.ColumnaTarea;
import com.brimelio.cuaderno.modelo.cursos.Tarea;
import com.brimelio.cuaderno.modelo.datos.CeldaTarea;
import com.brimelio.cuaderno.modelo.datos.NotaTarea;

import java.util.List;

public interface TareasCallbacks
{
	void guardarNota(NotaTarea notaTarea, CeldaTarea celda);

	List getAlumnos();

	Tarea getTarea();

	DatabaseHelper getDbHelper();

	SparseArray getColoresPorId();

	List<ColumnaTarea> getColumnas();

	SparseArray<CeldaTarea[]> getCeldas();

	SparseArray<NotaTarea> getNotasPorAlumno();

	ColorTarea getColorTarea();
}
