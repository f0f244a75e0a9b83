/*
 * Maps a titled note on a student's record to the ORMLite table informacion.
 */
package com.brimelio.cuaderno.modelo.alumnos;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A free titled note on a student's record; an id of 0 means it is not stored yet.
 */
@DatabaseTable(tableName = "informacion")
public class Informacion {

  public static final String C_ALUMNO_ID = "alumno_id";
  public static final String C_TITULO = "titulo";
  public static final String C_CONTENIDO = "contenido";

  /**
   * Generated by the database on create; getId returns 0 before that.
   */
  @DatabaseField(generatedId = true, columnName = BaseColumns._ID)
  private int id;

  /**
   * Can only be set, as no getter is defined; loads with only the student's id.
   */
  @DatabaseField(columnName = C_ALUMNO_ID, foreign = true)
  private Alumno alumno;

  @DatabaseField(columnName = C_TITULO)
  private String titulo;

  @DatabaseField(columnName = C_CONTENIDO)
  private String contenido;

  public Informacion() {
  }

  public int getId() {
    return id;
  }

  public void setAlumno(Alumno alumno) {
    this.alumno = alumno;
  }

  public String getTitulo() {
    return titulo;
  }

  public void setTitulo(String titulo) {
    this.titulo = titulo;
  }

  public String getContenido() {
    return contenido;
  }

  public void setContenido(String contenido) {
    this.contenido = contenido;
  }

}
