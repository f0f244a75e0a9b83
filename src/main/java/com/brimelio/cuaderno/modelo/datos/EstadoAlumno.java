/*
 * Maps one row of estadoalumno through ORMLite, linking a student and a subject to a small state
 * number. Both links are foreign columns that store only the other row's id.
 */
package com.brimelio.cuaderno.modelo.datos;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;

/**
 * The state letter of a student in a subject: 0 = none, 1..8 = A..H.
 */
@DatabaseTable(tableName = "estadoalumno")
public class EstadoAlumno {

  public static final String C_ALUMNO_ID = "alumno_id";
  public static final String C_ASIGNATURA_ID = "asignatura_id";
  public static final String C_ESTADO = "estado";

  /**
   * Assigned by the database on create; the column takes Android's _id name.
   */
  @DatabaseField(generatedId = true, columnName = BaseColumns._ID)
  private int id;

  @DatabaseField(columnName = C_ALUMNO_ID, foreign = true)
  private Alumno alumno;

  @DatabaseField(columnName = C_ASIGNATURA_ID, foreign = true)
  private Asignatura asignatura;

  /**
   * Nothing here checks the range. The student screen advances it by one per tap and wraps to 0
   * after its last icon.
   */
  @DatabaseField(columnName = C_ESTADO)
  private int estado;

  public EstadoAlumno() {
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

  public int getEstado() {
    return estado;
  }

  public void setEstado(int estado) {
    this.estado = estado;
  }

}
