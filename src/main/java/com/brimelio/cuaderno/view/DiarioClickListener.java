package com.brimelio.cuaderno.view;

import com.brimelio.cuaderno.modelo.datos.DiarioClase;

/**
 * Listener para las acciones sobre los elementos del diario de clase
 * 
 */
public interface DiarioClickListener {


	/**
	 * El usuario ha seleccionado un elemento del hoja de clase
	 * 
	 * @param diarioClase El Diario de Clase
	 * @param action Tipo de acción
	 */
	void onItemAction(DiarioClase diarioClase, int action);

}
