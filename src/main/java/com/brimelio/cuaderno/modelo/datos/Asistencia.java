/*
 * Maps one absence or late arrival of a student to the ORMLite table asistencia. Each row links a
 * student, a subject and an evaluation, all stored by id, with a date, a type code, a number of
 * hours and an optional note.
 */
package com.brimelio.cuaderno.modelo.datos;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.modelo.cursos.Evaluacion;

import java.util.Date;

/**
 * A missed or late class of a student: asistencia 0 = absence, 1 = late; a note marks it justified.
 */
@DatabaseTable(tableName = "asistencia")
public class Asistencia {

  public static final String C_ALUMNO_ID = "alumno_id";
  public static final String C_ASIGNATURA_ID = "asignatura_id";
  public static final String C_EVALUACION_ID = "evaluacion_id";
  public static final String C_FECHA = "fecha";
  public static final String C_ASISTENCIA = "asistencia";
  public static final String C_HORAS = "horas";
  public static final String C_ANOTACION = "anotacion";

  @DatabaseField(generatedId = true, columnName = BaseColumns._ID)
  private int id;

  /**
   * All three foreign fields load with only their ids filled unless refreshed.
   */
  @DatabaseField(columnName = C_ALUMNO_ID, foreign = true)
  private Alumno alumno;

  @DatabaseField(columnName = C_ASIGNATURA_ID, foreign = true)
  private Asignatura asignatura;

  /**
   * Stored as the evaluation's id, so the Evaluacion must already exist in the database when this
   * row is saved.
   */
  @DatabaseField(columnName = C_EVALUACION_ID, foreign = true)
  private Evaluacion evaluacion;

  @DatabaseField(columnName = C_FECHA)
  private Date fecha;

  /**
   * Defaults to 0, so a row saved without setAsistencia counts as an absence.
   */
  @DatabaseField(columnName = C_ASISTENCIA)
  private int asistencia;

  /**
   * Defaults to 0 if never set.
   */
  @DatabaseField(columnName = C_HORAS)
  private int horas;

  /**
   * Null means no note, and so the absence or late arrival is not justified.
   */
  @DatabaseField(columnName = C_ANOTACION)
  private String anotacion;

  public Asistencia() {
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

  public Evaluacion getEvaluacion() {
    return evaluacion;
  }

  public void setEvaluacion(Evaluacion evaluacion) {
    this.evaluacion = evaluacion;
  }

  public Date getFecha() {
    return fecha;
  }

  public void setFecha(Date fecha) {
    this.fecha = fecha;
  }

  public int getAsistencia() {
    return asistencia;
  }

  public void setAsistencia(int asistencia) {
    this.asistencia = asistencia;
  }

  public int getHoras() {
    return horas;
  }

  public void setHoras(int horas) {
    this.horas = horas;
  }

  public String getAnotacion() {
    return anotacion;
  }

  public void setAnotacion(String anotacion) {
    this.anotacion = anotacion;
  }

}
