package com.brimelio.cuaderno.database;

import android.util.SparseArray;

import com.brimelio.cuaderno.modelo.alumnos.Alumno;

import java.util.ArrayList;
import java.util.List;

// Para guardar la lista de alumnos y el array de posiciones según la asignatura:
public final class StudentIndex {
	/**
	 * Null until loadAlumnosConAsignaturas fills it.
	 */
	List alumnos;	// Lista de todos los alumnos.
	SparseArray alumnosPorAsignatura = new SparseArray();	// Array en el que cada 
// asignatura tiene una lista de sus alumnos.

	public final List getAlumnos() {
		return alumnos;
	}

	/**
	 * Returns null for a subject with no alumnos. Key 0 is reserved for alumnos without a subject.
	 */
	public final List getAlumnosByAsignatura(int asignatura_id) {
		return (List) alumnosPorAsignatura.get(asignatura_id);
	}
	
	public final List getAlumnosSinAsignatura() {
		return (List) alumnosPorAsignatura.get(0);
	}

	final void addAlumnoToAsignatura(int asignatura_id, Alumno alumno) {
		List alumnos = (List) alumnosPorAsignatura.get(asignatura_id);
		if (alumnos == null) {
			alumnos = new ArrayList();
			alumnosPorAsignatura.put(asignatura_id, alumnos);
		}
		alumnos.add(alumno);
	}
}
