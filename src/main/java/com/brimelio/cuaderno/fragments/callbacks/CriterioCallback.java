package com.brimelio.cuaderno.fragments.callbacks;

import com.brimelio.cuaderno.modelo.cursos.Criterio;
import com.brimelio.cuaderno.modelo.cursos.Evaluacion;
import com.brimelio.cuaderno.util.EquivalenciaTable;

/**
 * Host operations for editing criteria, addressed by id.
 */
public interface CriterioCallback extends BaseCallback
{
	void selectCriterio(int id);

	/**
	 * Tells the host whether there are pending changes.
	 */
	void setModificado(boolean modificado);
	
	void removeCriterio(int id);
	
	void changeCriterio(int id);

	EquivalenciaTable getFormato();

	Evaluacion getEvaluacion();

	Criterio getCriterio();
}
