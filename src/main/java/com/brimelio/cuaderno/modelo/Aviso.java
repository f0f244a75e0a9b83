/*
 * Maps a community notice to the ORMLite table aviso, with its date, title and text.
 */
package com.brimelio.cuaderno.modelo;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A community notice; its id is the one given by the notices server, not generated here.
 */
@DatabaseTable(tableName = "aviso")
public class Aviso {

  /**
   * Column names shared with the annotations below, for building queries on this table.
   */
  public static final String C_FECHA = "fecha";
  public static final String C_TITULO = "titulo";
  public static final String C_TEXTO = "texto";

  /**
   * Marked id rather than generatedId, so ORMLite uses the value given here as the primary key and
   * setId must be called before the row is created.
   */
  @DatabaseField(columnName = "_id", id = true)
  private int id;

  @DatabaseField(columnName = C_FECHA)
  private Date fecha;

  @DatabaseField(columnName = C_TITULO)
  private String titulo;

  @DatabaseField(columnName = C_TEXTO)
  private String texto;

  public Aviso() {
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public Date getFecha() {
    return fecha;
  }

  public void setFecha(Date fecha) {
    this.fecha = fecha;
  }

  public String getTitulo() {
    return titulo;
  }

  public void setTitulo(String titulo) {
    this.titulo = titulo;
  }

  public String getTexto() {
    return texto;
  }

  public void setTexto(String texto) {
    this.texto = texto;
  }

}
