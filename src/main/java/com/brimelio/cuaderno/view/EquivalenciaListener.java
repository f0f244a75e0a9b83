package com.brimelio.cuaderno.view;

import com.brimelio.cuaderno.modelo.cursos.Equivalencia;

/**
 * Listener para la lista de equivalencias.
 */
public interface EquivalenciaListener {
	/**
	 * Invocado cuando se selecciona una acción sobre un elemento concreto de la
	 * lista.
	 * 
	 * @param equivalencia
	 *            Equivalencia sobre la que se ha seleccionado la acción
	 * @param action
	 *            Acción seleccionada
	 */
	void onAction(Equivalencia equivalencia, int action);
}
