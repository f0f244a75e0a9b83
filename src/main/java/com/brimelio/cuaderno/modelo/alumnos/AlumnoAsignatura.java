/*
 * Maps the enrolment of a student in a subject to the ORMLite table alumnos_asignaturas, one row
 * per pair, with a generated id.
 */
package com.brimelio.cuaderno.modelo.alumnos;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;

/**
 * Enrolment of a student in a subject, with the student's list number there (0 = none).
 */
@DatabaseTable(tableName = "alumnos_asignaturas")
public class AlumnoAsignatura {

  public static final String C_ALUMNO_ID = "alumno_id";
  public static final String C_ASIGNATURA_ID = "asignatura_id";
  public static final String C_NUMERO = "numero";

  @DatabaseField(generatedId = true, columnName = BaseColumns._ID)
  private int id;

  /**
   * Both foreign fields load with only their id filled, so names and other fields need a refresh
   * or a separate query.
   */
  @DatabaseField(columnName = C_ALUMNO_ID, foreign = true)
  private Alumno alumno;

  @DatabaseField(columnName = C_ASIGNATURA_ID, foreign = true)
  private Asignatura asignatura;

  @DatabaseField(columnName = C_NUMERO)
  private int numero;

  public AlumnoAsignatura() {
  }

  /**
   * Leaves numero at 0, the value for no list number, until setNumero is called.
   */
  public AlumnoAsignatura(Alumno alumno, Asignatura asignatura) {
    this.alumno = alumno;
    this.asignatura = asignatura;
  }

  public Alumno getAlumno() {
    return alumno;
  }

  public void setAlumno(Alumno alumno) {
    this.alumno = alumno;
  }

  public Asignatura getAsignatura() {
    return asignatura;
  }

  public void setAsignatura(Asignatura asignatura) {
    this.asignatura = asignatura;
  }

  public int getNumero() {
    return numero;
  }

  public void setNumero(int numero) {
    this.numero = numero;
  }

}
