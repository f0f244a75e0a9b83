package com.brimelio.cuaderno.view;

/**
 * Acciones sobre los elementos de la lista de anotaciones del alumno.
 * DATE_ACTION: click sobre la fecha
 * TEXT_ACTION: click sobre el texto
 * VISTA_ACTION: click sobre el icono de visto
 */
public final class AnotacionAction {

	/** click sobre la fecha */
	public static final int DATE_ACTION = 1;

	/** click sobre el texto */
	public static final int TEXT_ACTION = 2;

	/** click sobre el icono de visto */
	public static final int VISTA_ACTION = 3;

	/** Clase de constantes, no se instancia */
	private AnotacionAction() {
	}
}
