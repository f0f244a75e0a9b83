/*
 * Holds the subjects and students gathered by CursosAlumnosHandler in two public lists that start
 * empty.
 */
package com.brimelio.cuaderno.importacion;

import java.util.ArrayList;
import java.util.List;

public final class ListasCurso {
// ------------------------------ FIELDS ------------------------------

	public List asignaturas;
	public List alumnos;

// --------------------------- CONSTRUCTORS ---------------------------

	public ListasCurso() {
		super();

		this.asignaturas = new ArrayList();
		this.alumnos = new ArrayList();
	}
}
