package com.brimelio.cuaderno.view;

import com.brimelio.cuaderno.lite.R;

/**
 * Constantes de las acciones posibles sobre los elementos de la lista de equivalencias.
 */
public final class EquivalenciaAction {
	/** Acción sobre el rango de notas */
	public static final int NOTA = 1;

	/** Acción sobre el nombre de la equivalencia */
	public static final int EQUIVALENCIA = 2;

	/** Acción sobre la abreviatura de la equivalencia */
	public static final int ABREVIATURA = 3;
	
	/**
	 * Holds constants only and is not meant to be instantiated.
	 */
	protected EquivalenciaAction(){}

	/** Todas las acciones posibles */
	private static final int[] ACCIONES = { NOTA, EQUIVALENCIA, ABREVIATURA };

	/**
	 * Determina la acción relacionada con una vista.
	 * 
	 * @param viewId
	 *            Código de la vista que ha recibido el click
	 * @return Accion representada.
	 */
	static int accionForViewId(int viewId) {
		// Any id other than nota or equivalencia counts as ABREVIATURA.
		return viewId == R.id.nota ? NOTA : viewId == R.id.equivalencia ? EQUIVALENCIA
				: ABREVIATURA;
	}
}
