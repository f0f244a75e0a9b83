/*
 * Host contract for screens that grade one criterion: student navigation by id, marking unsaved
 * changes, and access to the current evaluation, criterion and equivalence table.
 */
package com.brimelio.cuaderno.fragments.callbacks;

import com.brimelio.cuaderno.modelo.cursos.Criterio;
import com.brimelio.cuaderno.modelo.cursos.Evaluacion;
import com.brimelio.cuaderno.util.EquivalenciaTable;

public interface CriterioCallback extends BaseCallback
{
	void openAlumno(int alumnoId);

	void setModificado(boolean modificado);
	
	void showAlumnoDetalle(int alumnoId);
	
	void selectAlumno(int alumnoId);

	EquivalenciaTable getTablaEquivalencias();

	Evaluacion getEvaluacion();

	Criterio getCriterio();
}
