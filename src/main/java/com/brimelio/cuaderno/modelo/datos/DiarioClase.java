/*
 * Maps one row of the diarioclase table through ORMLite: a dated text, optionally tied to a
 * subject. The getters and setters only hold values; the ORM builds instances through the
 * no-argument constructor, fills them when loading and reads them when saving.
 */
package com.brimelio.cuaderno.modelo.datos;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;

import java.util.Date;

/**
 * A diary entry of a subject, or of the general diary when asignatura is null.
 */
@DatabaseTable(tableName = "diarioclase")
public class DiarioClase {

  /**
   * Public column names, also used by the field annotations below, so a query written with them
   * names the table's real columns.
   */
  public static final String C_ASIGNATURA_ID = "asignatura_id";
  public static final String C_FECHA = "fecha";
  public static final String C_TEXTO = "texto";

  @DatabaseField(generatedId = true, columnName = BaseColumns._ID)
  private int id;

  @DatabaseField(columnName = C_ASIGNATURA_ID, foreign = true)
  private Asignatura asignatura;

  @DatabaseField(columnName = C_FECHA)
  private Date fecha;

  @DatabaseField(columnName = C_TEXTO)
  private String texto;

  public DiarioClase() {
  }

  public int getId() {
    return id;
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

}
