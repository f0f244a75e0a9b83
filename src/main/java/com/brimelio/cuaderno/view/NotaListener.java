package com.brimelio.cuaderno.view;

import com.brimelio.cuaderno.modelo.INota;

/**
 * Listener de la lista de notas.
 */
public interface NotaListener {
	/**
	 * Invocado cuando se selecciona una acción sobre un elemento concreto de la
	 * lista.
	 *
	 * @param nota
	 *        Anotación sobre la que se ha seleccionado la acción
	 * @param action
	 *        Acción seleccionada
	 */
	void onNotaAction(INota nota, int action);
}
