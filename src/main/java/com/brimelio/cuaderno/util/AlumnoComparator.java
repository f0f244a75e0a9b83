/*
 * Selects one of four student comparators from a type code: create maps 1, 2 and 3 to
 * subject-number, primary-color and secondary-color ordering, and any other value, including 0, to
 * name ordering.
 */
package com.brimelio.cuaderno.util;

import android.util.SparseArray;

import java.util.Comparator;

public abstract class AlumnoComparator implements Comparator {
	public static final int COMPARATOR_NOMBRE = 0;
	public static final int COMPARATOR_ASIGNATURA = 1;
	public static final int COMPARATOR_PRIMARIO = 2;
	public static final int COMPARATOR_SECUNDARIO = 3;
	
	/**
	 * The asignaturas map is passed on only for type 1; for example, create(7, map).getTipo()
	 * returns 0.
	 */
	public static AlumnoComparator create(int tipo, SparseArray asignaturas) {
		if (tipo == COMPARATOR_ASIGNATURA) {
			return new AsignaturaComparator(asignaturas);
		} else if (tipo == COMPARATOR_PRIMARIO) {
			return new ColorPrimarioComparator();
		} else if (tipo == COMPARATOR_SECUNDARIO) {
			return new ColorSecundarioComparator();
		} else {
			return new AlumnoNameComparator();
		}
	}
	
	public abstract int getTipo();
}
