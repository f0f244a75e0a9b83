/*
 * Maps one column of a task's matrix to the ORMLite table columna_tarea, ordered by orden.
 */
package com.brimelio.cuaderno.modelo.cursos;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One column of a task's matrix, in orden; its name may be null.
 */
@DatabaseTable(tableName = "columna_tarea")
public class ColumnaTarea {

  public static final String C_TAREA_ID = "tarea_id";
  public static final String C_ORDEN = "orden";
  public static final String C_NOMBRE = "nombre";

  @DatabaseField(generatedId = true, columnName = BaseColumns._ID)
  private int id;

  /**
   * Can only be set; no getter is defined, and it loads with only the task's id.
   */
  @DatabaseField(columnName = C_TAREA_ID, foreign = true)
  private Tarea tarea;

  /**
   * Defaults to 0, so a caller that never sets it leaves all columns at the same place.
   */
  @DatabaseField(columnName = C_ORDEN)
  private int orden;

  @DatabaseField(columnName = C_NOMBRE)
  private String nombre;

  public ColumnaTarea() {
  }

  /**
   * Sets only the id, enough for ORMLite to store a reference to this column.
   */
  public ColumnaTarea(int id) {
    this();
    this.id = id;
  }

  public int getId() {
    return id;
  }

  public void setTarea(Tarea tarea) {
    this.tarea = tarea;
  }

  public int getOrden() {
    return orden;
  }

  public void setOrden(int orden) {
    this.orden = orden;
  }

  public String getNombre() {
    return nombre;
  }

  public void setNombre(String nombre) {
    this.nombre = nombre;
  }

}
