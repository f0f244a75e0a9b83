package com.brimelio.cuaderno.fragments.callbacks;

import java.util.List;

/**
 * Host operations of the configuration screen: opening its sections and starting the tasks that
 * delete or duplicate subjects, evaluations, criteria, tasks, students and equivalence tables.
 */
public interface SeleccionCallback extends BaseCallback
{
	void selectItem(int position);

	void duplicateAssessment(int cursoId, int evaluacionId);

	/**
	 * The varargs form forces at least one argument.
	 */
	void deleteStudentsFromCourse(int cursoId, int... alumnoIds);
	
	void deleteStudents(int... alumnoIds);

	void deleteCourse(int cursoId);
	
	void duplicateCriterium(int evaluacionId, int criterioId);

	void deleteTaskColumns(int tareaId, int... columnaIds);

	void duplicateCourse(int cursoId);
	
	void duplicateTask(int cursoId, int tareaId);

	void deleteAssessment(int evaluacionId);

	List getSeleccion();
	
	void openAlumno(int cursoId, int alumnoId);

	void deleteCriterium(int criterioId);

	void deleteTask(int tareaId);
	
	void reloadAsignaturas();

	void deleteEquivalenceTable(int tablaId);

	void editEquivalencias();

	void editTaskColumns(int tareaId);
}
