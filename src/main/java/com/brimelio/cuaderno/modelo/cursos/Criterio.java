/*
 * Persisted grading criterion that belongs to an Evaluacion. The annotation gives no table name,
 * so ORMLite derives one from the class name. Besides name, order, weight, base and type, a
 * criterion can point to another Criterio as its recovery and to a Tarea. It also keeps a pass
 * value and an optional cut-off mark.
 */
package com.brimelio.cuaderno.modelo.cursos;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class Criterio {

  /**
   * Values for tipo, but nothing in this class checks that tipo holds one of them.
   */
  public static final int TIPO_NORMAL = 0;
  public static final int TIPO_SUMA = 1;

  public static final String C_EVALUACION_ID = "evaluacion_id";
  public static final String C_NOMBRE = "nombre";
  public static final String C_ORDEN = "orden";
  public static final String C_PESO = "peso";
  public static final String C_BASE = "base";
  public static final String C_TIPO = "tipo";
  public static final String C_RECUPERACION_ID = "recuperacion_id";
  public static final String C_GRUPO = "grupo";
  public static final String C_TAREA_ID = "tarea_id";
  public static final String C_APROBADO = "aprobado";
  public static final String C_NOTA_CORTE = "nota_corte";
  public static final String C_MAYOR_RECUPERACION = "mayor_recuperacion";

  /**
   * The database assigns this on insert, and an unsaved object holds 0.
   */
  @DatabaseField(generatedId = true, columnName = BaseColumns._ID)
  private int id;

  /**
   * Foreign field: only the evaluation's id is stored in this column. A loaded Criterio gets an
   * Evaluacion with just that id set unless it is refreshed.
   */
  @DatabaseField(columnName = C_EVALUACION_ID, foreign = true)
  private Evaluacion evaluacion;

  @DatabaseField(columnName = C_NOMBRE)
  private String nombre;

  @DatabaseField(columnName = C_ORDEN)
  private int orden;

  @DatabaseField(columnName = C_PESO)
  private double peso;

  /**
   * New objects start at 10, and a loaded row overwrites this with its stored value.
   */
  @DatabaseField(columnName = C_BASE)
  private int base = 10;

  @DatabaseField(columnName = C_TIPO)
  private int tipo;

  /**
   * Points to another row of this same table, and null means there is no recovery criterion.
   */
  @DatabaseField(columnName = C_RECUPERACION_ID, foreign = true)
  private Criterio recuperacion;

  @DatabaseField(columnName = C_GRUPO)
  private boolean grupo;

  @DatabaseField(columnName = C_TAREA_ID, foreign = true)
  private Tarea tarea;

  @DatabaseField(columnName = C_APROBADO)
  private double aprobado;

  @DatabaseField(columnName = C_MAYOR_RECUPERACION)
  private boolean mayorRecuperacion;

  /**
   * Nullable unlike aprobado, which defaults to 0. Unboxing the getter's result into a primitive
   * double throws NullPointerException when no cut-off is set.
   */
  @DatabaseField(columnName = C_NOTA_CORTE)
  private Double notaCorte; // Puede ser null

  /**
   * ORMLite needs this no-argument constructor to build objects from query rows.
   */
  public Criterio() {
  }

  /**
   * Sets only the id, which is enough for the object to stand for an existing row in a foreign
   * field.
   */
  public Criterio(int id) {
    this();
    this.id = id;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public Evaluacion getEvaluacion() {
    return evaluacion;
  }

  public void setEvaluacion(Evaluacion evaluacion) {
    this.evaluacion = evaluacion;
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

  public int getBase() {
    return base;
  }

  public void setBase(int base) {
    this.base = base;
  }

  public int getTipo() {
    return tipo;
  }

  public void setTipo(int tipo) {
    this.tipo = tipo;
  }

  public Criterio getRecuperacion() {
    return recuperacion;
  }

  public void setRecuperacion(Criterio recuperacion) {
    this.recuperacion = recuperacion;
  }

  public boolean isGrupo() {
    return grupo;
  }

  public void setGrupo(boolean grupo) {
    this.grupo = grupo;
  }

  public Tarea getTarea() {
    return tarea;
  }

  public void setTarea(Tarea tarea) {
    this.tarea = tarea;
  }

  public double getAprobado() {
    return aprobado;
  }

  public void setAprobado(double aprobado) {
    this.aprobado = aprobado;
  }

  public boolean isMayorRecuperacion() {
    return mayorRecuperacion;
  }

  public void setMayorRecuperacion(boolean mayorRecuperacion) {
    this.mayorRecuperacion = mayorRecuperacion;
  }

  public Double getNotaCorte() {
    return notaCorte;
  }

  public void setNotaCorte(Double notaCorte) {
    this.notaCorte = notaCorte;
  }
}
