/*
 * Orders students by the absolute value of their first color; a tie or a missing color falls back
 * to surname, second surname, then name.
 */
package com.brimelio.cuaderno.util;

import com.brimelio.cuaderno.modelo.alumnos.Alumno;

/**
 * Clase para la ordenación de los alumnos utilizando el color primario.
 * 
 */
public final class ColorPrimarioComparator extends ColorComparator {
	@Override
	public final int compare(Object lhs, Object rhs) {
		return this.compareAlumnos((Alumno)lhs, (Alumno)rhs);
	}
	
	@Override
	public final int getTipo() {
		return AlumnoComparator.COMPARATOR_PRIMARIO;
	}
	
	@Override
	public final int compareAlumnos(Alumno a1, Alumno a2) {
		int result = compareColor(a1.getColor1(), a2.getColor1());
		// For example, colors -5 and 3 give 5 - 3 = 2, so a1 sorts after a2.
		return (result != 0) ? result : super.compareAlumnos(a1, a2);
	}
}
