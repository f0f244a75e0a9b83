/*
 * Persisted evaluation of an Asignatura, stored in table evaluacion. It carries order, weight and
 * number of sessions. It can reference another Evaluacion as its recovery through a
 * self-referencing foreign key, next to the recuperarTodo and mayorRecuperacion flags.
 */
package com.brimelio.cuaderno.modelo.cursos;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "evaluacion")
public class Evaluacion {

  public static final String C_RECUPERAR_TODO = "recuperar_todo";
  public static final String C_ASIGNATURA_ID = "asignatura_id";
  public static final String C_NOMBRE = "nombre";
  public static final String C_ORDEN = "orden";
  public static final String C_PESO = "peso";
  public static final String C_SESIONES = "sesiones";
  public static final String C_RECUPERACION_ID = "recuperacion_id";
  public static final String C_MAYOR_RECUPERACION = "mayor_recuperacion";

  /**
   * The database generates this on insert, and it stays 0 until the object is saved.
   */
  @DatabaseField(columnName = BaseColumns._ID, generatedId = true)
  private int id;

  /**
   * Foreign field: only the Asignatura's id is stored. A loaded evaluation holds an Asignatura
   * with just its id unless it is refreshed.
   */
  @DatabaseField(columnName = C_ASIGNATURA_ID, foreign = true)
  private Asignatura asignatura;

  @DatabaseField(columnName = C_NOMBRE)
  private String nombre;

  @DatabaseField(columnName = C_ORDEN)
  private int orden;

  @DatabaseField(columnName = C_PESO)
  private double peso;

  @DatabaseField(columnName = C_SESIONES)
  private int sesiones;

  /**
   * Self-reference to another evaluation row, and null when there is none. Criterio keeps its own
   * recovery link to a Criterio, apart from this one.
   */
  @DatabaseField(columnName = C_RECUPERACION_ID, foreign = true)
  private Evaluacion recuperacion;

  @DatabaseField(columnName = C_RECUPERAR_TODO)
  private boolean recuperarTodo;

  @DatabaseField(columnName = C_MAYOR_RECUPERACION)
  private boolean mayorRecuperacion;

  /**
   * ORMLite requires this constructor to instantiate rows.
   */
  public Evaluacion() {
  }

  /**
   * Sets only the id, so the object can stand for an existing row, for example as the foreign
   * evaluacion of a Criterio or Tarea.
   */
  public Evaluacion(int id) {
    this.id = id;
  }

  /**
   * Leaves id at 0, so creating the object through ORMLite assigns a new id. Orden, peso, sesiones
   * and both flags keep their defaults of 0 or false, and recuperacion may be null.
   */
  public Evaluacion(Asignatura asignatura, String nombre, Evaluacion recuperacion) {
    this.asignatura = asignatura;
    this.nombre = nombre;
    this.recuperacion = recuperacion;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public Asignatura getAsignatura() {
    return asignatura;
  }

  public void setAsignatura(Asignatura asignatura) {
    this.asignatura = asignatura;
  }

  public String getNombre() {
    return nombre;
  }

  public void setNombre(String nombre) {
    this.nombre = nombre;
  }

  public int getOrden() {
    return orden;
  }

  public void setOrden(int orden) {
    this.orden = orden;
  }

  public double getPeso() {
    return peso;
  }

  public void setPeso(double peso) {
    this.peso = peso;
  }

  public int getSesiones() {
    return sesiones;
  }

  public void setSesiones(int sesiones) {
    this.sesiones = sesiones;
  }

  public Evaluacion getRecuperacion() {
    return recuperacion;
  }

  public void setRecuperacion(Evaluacion recuperacion) {
    this.recuperacion = recuperacion;
  }

  public boolean isRecuperarTodo() {
    return recuperarTodo;
  }

  public void setRecuperarTodo(boolean recuperarTodo) {
    this.recuperarTodo = recuperarTodo;
  }

  public boolean isMayorRecuperacion() {
    return mayorRecuperacion;
  }

  public void setMayorRecuperacion(boolean mayorRecuperacion) {
    this.mayorRecuperacion = mayorRecuperacion;
  }

}
