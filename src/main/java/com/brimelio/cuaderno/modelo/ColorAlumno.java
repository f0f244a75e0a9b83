package com.brimelio.cuaderno.modelo;

import android.graphics.Color;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "color_alumno")
public class ColorAlumno implements IColor {

  public static final String C_COLOR = "color";
  public static final String C_TEXTO = "texto";

  /**
   * The id is assigned, not generated, so callers must set it before saving; two rows with the
   * same id are one row.
   */
  @DatabaseField(columnName = "_id", id = true)
  private int id;

  @DatabaseField(columnName = C_COLOR)
  private int color;

  @DatabaseField(columnName = C_TEXTO)
  private String texto; // Campo a mostrar con el color

  /**
   * ORMLite builds rows through this no-argument constructor before filling the fields.
   */
  public ColorAlumno() {
  }

  public ColorAlumno(int id) {
    this.id = id;
  }

  public ColorAlumno(int id, int color) {
    this.id = id;
    this.color = color;
  }

  public ColorAlumno(int id, String color) {
    this.id = id;
    // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so a bad value
    // fails here instead of storing a colour.
    this.color = Color.parseColor(color);
  }

  /**
   * El ID que puede ser el número del color en la lista de colores
   *
   * @return ID
   */
  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  /**
   * El color ARGB
   *
   * @return Color ARGB
   */
  @Override
  public int getColor() {
    return color;
  }

  public void setColor(int color) {
    this.color = color;
  }

  /**
   * El texto descriptivo
   *
   * @return Texto con el contenido del color
   */
  @Override
  public String getTexto() {
    return texto;
  }

  public void setTexto(String texto) {
    this.texto = texto;
  }

}
