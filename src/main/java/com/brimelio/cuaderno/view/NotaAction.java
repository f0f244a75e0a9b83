package com.brimelio.cuaderno.view;

/**
 * Acciones sobre los elementos de la lista de notas (ver {@link NotaListener}):
 * NOTA: click sobre la nota
 * FECHA: click sobre la fecha
 * ANOTACION: click sobre la anotación
 */
public final class NotaAction {

	/**
	 * Values start at 1, so 0 matches no action.
	 */
	public static final int NOTA = 1;

	public static final int FECHA = 2;

	public static final int ANOTACION = 3;

	/**
	 * Clase de constantes, no se instancia
	 */
	private NotaAction() {
	}

}
