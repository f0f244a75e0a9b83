package com.brimelio.cuaderno.util;

import android.util.SparseArray;

import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.alumnos.AlumnoAsignatura;

/**
 * Clase para la ordenación de los alumnos utilizando el número que tengan en
 * una asignatura.
 * 
 */
public final class AsignaturaComparator extends AlumnoNameComparator {

	private SparseArray asignaturas;
	
	@Override
	public final int compare(Object lhs, Object rhs) {
		return this.compareAlumnos((Alumno) lhs, (Alumno) rhs);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param asignaturas Mapa con los id de alumno como clave y su relación con la asignatura
	 */
	public AsignaturaComparator(SparseArray asignaturas) {
		this.asignaturas = asignaturas;
	}
	
	@Override
	public final int getTipo() {
		return AlumnoComparator.COMPARATOR_ASIGNATURA;
	}

	@Override
	public final int compareAlumnos(Alumno a1, Alumno a2) {
		// A missing map, or a student absent from it, gives number 0.
		AlumnoAsignatura relacion = (asignaturas == null) ? null : (AlumnoAsignatura) asignaturas.get(a1.getId());
		int n1 = (relacion == null) ? 0 : relacion.getNumero();
		relacion = (asignaturas == null) ? null : (AlumnoAsignatura) asignaturas.get(a2.getId());
		int n2 = (relacion == null) ? 0 : relacion.getNumero();
		// A zero number on either side counts as equal, so unnumbered students are not placed
		// before or after numbered ones and fall back to name order.
		int result = (n1 == 0 || n2 == 0) ? 0 : n1 - n2;
		return (result != 0) ? result : super.compareAlumnos(a1, a2);
	}
}
