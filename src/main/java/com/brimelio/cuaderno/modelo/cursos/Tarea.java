/*
 * Persisted task of an Asignatura that can also point to an Evaluacion, stored in table tarea. It
 * holds a name, a type taken from TIPO_SUMA or TIPO_MEDIA, a deprecated numero, and two boolean
 * options, colorValor and mostrarValor.
 */
package com.brimelio.cuaderno.modelo.cursos;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tarea")
public class Tarea {

  /**
   * Here TIPO_SUMA is 0, while Criterio.TIPO_SUMA is 1. Type values from the two classes must not
   * be compared or copied across.
   */
  public static final int TIPO_SUMA = 0;
  public static final int TIPO_MEDIA = 1;

  public static final String C_NOMBRE = "nombre";
  public static final String C_NUMERO = "numero_filas";
  public static final String C_COLOR_VALOR = "color_valor";
  public static final String C_TIPO = "tipo";
  public static final String C_MOSTRAR_VALOR = "mostrar_valor";
  public static final String C_ASIGNATURA_ID = "asignatura_id";
  public static final String C_EVALUACION_ID = "evaluacion_id";

  /**
   * The database generates this on insert, and it is 0 before saving.
   */
  @DatabaseField(columnName = BaseColumns._ID, generatedId = true)
  private int id;

  /**
   * Both foreign fields store only the referenced id, and either may be null because neither field
   * disallows it.
   */
  @DatabaseField(columnName = C_ASIGNATURA_ID, foreign = true)
  private Asignatura asignatura;

  @DatabaseField(columnName = C_EVALUACION_ID, foreign = true)
  private Evaluacion evaluacion;

  @DatabaseField(columnName = C_NOMBRE)
  private String nombre;

  /**
   * The field and column names differ, since the column is numero_filas. Raw queries must use
   * C_NUMERO, not the field name.
   */
  @DatabaseField(columnName = C_NUMERO)
  private int numero;

  @DatabaseField(columnName = C_COLOR_VALOR)
  private boolean colorValor;

  @DatabaseField(columnName = C_TIPO)
  private int tipo;

  @DatabaseField(columnName = C_MOSTRAR_VALOR)
  private boolean mostrarValor;

  public Tarea() {
  }

  public Tarea(int id) {
    this.id = id;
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

  /**
   * Marked deprecated, but the field is still mapped, so its value is still read and written with
   * each row.
   */
  @Deprecated
  public int getNumero() {
    return numero;
  }

  @Deprecated
  public void setNumero(int numero) {
    this.numero = numero;
  }

  public boolean isColorValor() {
    return colorValor;
  }

  public void setColorValor(boolean colorValor) {
    this.colorValor = colorValor;
  }

  public int getTipo() {
    return tipo;
  }

  public void setTipo(int tipo) {
    this.tipo = tipo;
  }

  public boolean isMostrarValor() {
    return mostrarValor;
  }

  public void setMostrarValor(boolean mostrarValor) {
    this.mostrarValor = mostrarValor;
  }

}
