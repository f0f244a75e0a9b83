/*
 * Maps a named equivalence table to the ORMLite table tablaequivalencia; its grades are the
 * Equivalencia rows that point to it.
 */
package com.brimelio.cuaderno.modelo.cursos;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A named table that turns marks into grades through its Equivalencia rows.
 */
@DatabaseTable(tableName = "tablaequivalencia")
public class TablaEquivalencia {

  public static final String C_NOMBRE = "nombre";

  @DatabaseField(generatedId = true, columnName = BaseColumns._ID)
  private int id;

  @DatabaseField(columnName = C_NOMBRE)
  private String nombre;

  public TablaEquivalencia() {
  }

  /**
   * Sets only the id, enough for an Equivalencia to store its link to this table.
   */
  public TablaEquivalencia(int id) {
    this();
    this.id = id;
  }

  public int getId() {
    return id;
  }

  public String getNombre() {
    return nombre;
  }

  public void setNombre(String nombre) {
    this.nombre = nombre;
  }

}
