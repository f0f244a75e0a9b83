/*
 * Maps one grade of an equivalence table to the ORMLite table equivalencia: a mark range from
 * minimo to maximo with a name and a short form.
 */
package com.brimelio.cuaderno.modelo.cursos;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One grade of an equivalence table: the marks from minimo to maximo get this name.
 */
@DatabaseTable(tableName = "equivalencia")
public class Equivalencia {

  public static final String C_TABLA_EQUIVALENCIA_ID = "tabla_equivalencia_id";
  public static final String C_MINIMO = "minimo";
  public static final String C_MAXIMO = "maximo";
  public static final String C_NOMBRE = "nombre";
  public static final String C_ABREVIATURA = "abreviatura";

  @DatabaseField(generatedId = true, columnName = BaseColumns._ID)
  private int id;

  /**
   * Only settable; the table's id is what is stored, and loading fills only that id.
   */
  @DatabaseField(columnName = C_TABLA_EQUIVALENCIA_ID, foreign = true)
  private TablaEquivalencia tablaEquivalencia;

  /**
   * Both bounds are doubles with 0 as the default, so a new row covers only the mark 0 until they
   * are set.
   */
  @DatabaseField(columnName = C_MINIMO)
  private double minimo;

  @DatabaseField(columnName = C_MAXIMO)
  private double maximo;

  @DatabaseField(columnName = C_NOMBRE)
  private String nombre;

  /**
   * A shorter form of nombre for places with little room.
   */
  @DatabaseField(columnName = C_ABREVIATURA)
  private String abreviatura;

  public Equivalencia() {
  }

  public int getId() {
    return id;
  }

  public void setTablaEquivalencia(TablaEquivalencia tablaEquivalencia) {
    this.tablaEquivalencia = tablaEquivalencia;
  }

  public double getMinimo() {
    return minimo;
  }

  public void setMinimo(double minimo) {
    this.minimo = minimo;
  }

  public double getMaximo() {
    return maximo;
  }

  public void setMaximo(double maximo) {
    this.maximo = maximo;
  }

  public String getNombre() {
    return nombre;
  }

  public void setNombre(String nombre) {
    this.nombre = nombre;
  }

  public String getAbreviatura() {
    return abreviatura;
  }

  public void setAbreviatura(String abreviatura) {
    this.abreviatura = abreviatura;
  }

}
