package com.brimelio.cuaderno.view;

/**
 * Part of an attendance row that was tapped: its hours, its type (absent/late) or its
 * justification note.
 */
public final class AsistenciaCampo {

	/**
	 * Codes passed back to say which field was tapped; they must stay distinct.
	 */
	public static final int HORAS = 1;
	public static final int TIPO = 2;
	public static final int JUSTIFICADA = 3;

	private AsistenciaCampo() {
	}
}
