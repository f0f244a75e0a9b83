package com.brimelio.cuaderno.util;

import com.brimelio.cuaderno.modelo.alumnos.Alumno;

import java.text.Collator;
import java.util.Locale;

/**
 * Orders students by first surname, then second surname, then first name, using the default
 * locale's collation rules.
 */
public class AlumnoNameComparator extends AlumnoComparator {
	private Collator collator;
	/**
	 * Constructor por defecto.
	 */
	public AlumnoNameComparator() {
	}
	
	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	@Override
	public int compare(Object lhs, Object rhs) {
		return this.compareAlumnos((Alumno)lhs, (Alumno)rhs);
	}

	/* (non-Javadoc)
	 * @see com.brimelio.cuaderno.util.AlumnoComparator#getTipo()
	 */
	@Override
	public int getTipo() {
		return AlumnoComparator.COMPARATOR_NOMBRE;
	}

	/**
	 * Comparador por nombre.
	 * 
	 * @return Numero con la comparación 
	 */
	public int compareAlumnos(Alumno a1, Alumno a2) {
		// A null surname or name sorts before any non-null value; two nulls count as equal.
		int equals = compareStrings(a1.getApellido1(), a2.getApellido1());
		if (equals == 0) {
			equals = compareStrings(a1.getApellido2(), a2.getApellido2());
			if (equals == 0) {
				equals = compareStrings(a1.getNombre(), a2.getNombre());
			}
		}
		return equals;
	}
	
	/**
	 * Compara dos cadenas.
	 * 
	 * @param s1 Cadena 1
	 * @param s2 Cadena 2
	 * @return Resultado de la comparación; 0 si son iguales o ambas son null, null va primero
	 */
	private int compareStrings(String s1, String s2) {
		if (s1 == null || s2 == null) {
			return s1 == s2 ? 0 : (s1 == null ? -1 : 1);
		}
		// The collator is created lazily on first use and kept, so the locale is fixed at that
		// moment.
		if (collator == null) {
			collator = Collator.getInstance(Locale.getDefault());
		}
		return collator.compare(s1, s2);
	}
}
