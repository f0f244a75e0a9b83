/*
 * Base for the color orderings: compareColor subtracts absolute color values and yields 0 when
 * either color is null.
 */
package com.brimelio.cuaderno.util;

import com.brimelio.cuaderno.modelo.ColorAlumno;

/**
 * Clase abstracta para la ordenación por color.
 * 
 */
public abstract class ColorComparator extends AlumnoNameComparator {
	
	protected static int compareColor(ColorAlumno c1, ColorAlumno c2) {
		if (c1 != null && c2 != null) {
			return Math.abs(c1.getColor()) - Math.abs(c2.getColor());
		} else {
			return 0;
		}
	}
	
}
