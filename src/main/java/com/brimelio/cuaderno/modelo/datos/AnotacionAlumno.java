/*
 * Maps a dated note about a student in a subject to the ORMLite table anotacionalumno, with a type
 * code and a seen flag.
 */
package com.brimelio.cuaderno.modelo.datos;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;

import java.util.Date;

/**
 * A dated note on a student in a subject; tipo 0 = note, 1 = tutoring, 2 = other.
 */
@DatabaseTable(tableName = "anotacionalumno")
public class AnotacionAlumno {

  public static final String C_ALUMNO_ID = "alumno_id";
  public static final String C_ASIGNATURA_ID = "asignatura_id";
  public static final String C_FECHA = "fecha";
  public static final String C_TEXTO = "texto";
  public static final String C_TIPO = "tipo";
  public static final String C_VISTA = "vista";

  @DatabaseField(generatedId = true, columnName = BaseColumns._ID)
  private int id;

  /**
   * Student and subject load with only their ids filled unless refreshed.
   */
  @DatabaseField(columnName = C_ALUMNO_ID, foreign = true)
  private Alumno alumno;

  @DatabaseField(columnName = C_ASIGNATURA_ID, foreign = true)
  private Asignatura asignatura;

  @DatabaseField(columnName = C_FECHA)
  private Date fecha;

  @DatabaseField(columnName = C_TEXTO)
  private String texto;

  /**
   * Defaults to 0, so a note saved without setTipo counts as a plain note.
   */
  @DatabaseField(columnName = C_TIPO)
  private int tipo;

  /**
   * False while the note is unseen.
   */
  @DatabaseField(columnName = C_VISTA)
  private boolean vista;

  /**
   * Leaves vista false, so a new note starts unseen until setVista(true) is called.
   */
  public AnotacionAlumno() {
  }

  public int getId() {
    return id;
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

  public Date getFecha() {
    return fecha;
  }

  public void setFecha(Date fecha) {
    this.fecha = fecha;
  }

  public String getTexto() {
    return texto;
  }

  public void setTexto(String texto) {
    this.texto = texto;
  }

  public int getTipo() {
    return tipo;
  }

  public void setTipo(int tipo) {
    this.tipo = tipo;
  }

  public boolean isVista() {
    return vista;
  }

  public void setVista(boolean vista) {
    this.vista = vista;
  }

}
