package com.brimelio.cuaderno.database;

import com.brimelio.cuaderno.modelo.cursos.Asignatura;

/* Clase para hacer copias de asignaturas, con menos campos y menos referencias: */
public final class SubjectSnapshot {

	public int subjectId, id;

	public String numRepetidores, numEspeciales, numAlumnos, subject, level, group, description;
	public int base;
	public boolean tutor;
	public int color;
	public int equivalenceTableId;

	public SubjectSnapshot() {

	}

	/**
	 * id and subjectId both take the subject's id.
	 */
	public SubjectSnapshot (Asignatura subject) {
		this.id = this.subjectId = subject.getId();
		this.level = subject.getNivel();
		this.group = subject.getGrupo();
		this.subject = subject.getMateria();
		this.tutor = subject.isTutor();
		this.description = subject.getDescripcion();
		this.base = subject.getBase();
		this.color = subject.getColor();
		// Guardar solo el id de la tabla de equivalencia:
		if (subject.getTablaEquivalencia() != null) {
			this.equivalenceTableId = subject.getTablaEquivalencia().getId();
		}
	}
}
