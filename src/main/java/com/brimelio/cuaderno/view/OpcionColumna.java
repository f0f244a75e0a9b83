package com.brimelio.cuaderno.view;

/**
 * Constantes de las acciones posibles sobre las columnas de una tarea.
 */
public final class OpcionColumna {
	/** Acción sobre el orden de la columna */
	public static final int ORDEN = 1;

	/** Acción sobre el nombre de la columna */
	public static final int NOMBRE = 2;

	/**
	 * Constants only; the values reach OpcionColumnaListener.onOpcionColumna as opcion.
	 */
	private OpcionColumna() {}
}
