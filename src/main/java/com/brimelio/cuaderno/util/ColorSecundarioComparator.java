/*
 * Orders students by the absolute value of their second color; a tie or a missing color falls back
 * to surname, second surname, then name.
 */
package com.brimelio.cuaderno.util;

import com.brimelio.cuaderno.modelo.alumnos.Alumno;

/**
 * Clase para la ordenación de los alumnos utilizando el color secundario.
 * 
 */
public final class ColorSecundarioComparator extends ColorComparator {
	@Override
	public final int compare(Object lhs, Object rhs) {
		return this.compareAlumnos((Alumno) lhs, (Alumno) rhs);
	}

	@Override
	public final int getTipo() {
		return AlumnoComparator.COMPARATOR_SECUNDARIO;
	}
	
	@Override
	public final int compareAlumnos(Alumno a1, Alumno a2) {
		int result = compareColor(a1.getColor2(), a2.getColor2());
		// Any nonzero color difference decides the order; name comparison runs only on a zero
		// result.
		return (result != 0) ? result : super.compareAlumnos(a1, a2);
	}
}
