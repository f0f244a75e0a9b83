package com.brimelio.cuaderno.view;

/**
 * Click sobre los elementos de la lista como anotaciones, notas
 * DATE_ACTION: click sobre la fecha
 * TEXT_ACTION: click sobre el texto
 */
public final class ClickAction {

	/** Listado de los tipos posibles de acciones */
	private static final int[] ACTION_VALUES = new int[] { ClickAction.DATE_ACTION, ClickAction.TEXT_ACTION };

	/**
	 * click sobre la fecha
	 */
	public static final int DATE_ACTION = 1;

	/**
	 * click sobre el texto
	 */
	public static final int TEXT_ACTION = 2;

	/**
	 * Clase de constantes, no se instancia
	 */
	protected ClickAction() {
	}

}
