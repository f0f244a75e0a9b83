/*
 * Maps one colour of a task's matrix to the ORMLite table color_tarea, and exposes it through
 * IColor with getColor and getTexto.
 */
package com.brimelio.cuaderno.modelo.cursos;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brimelio.cuaderno.modelo.IColor;

/**
 * One colour of a task's matrix: its ARGB colour, the value it scores and its caption.
 */
@DatabaseTable(tableName = "color_tarea")
public class ColorTarea implements IColor {

  public static final String C_TAREA_ID = "tarea_id";
  public static final String C_COLOR_CURSO = "color_curso";
  public static final String C_VALOR = "valor";
  public static final String C_TEXTO = "texto";
  public static final String C_ACTIVA = "activa";

  @DatabaseField(generatedId = true, columnName = BaseColumns._ID)
  private int id;

  /**
   * Loads with only the task's id filled unless refreshed.
   */
  @DatabaseField(columnName = C_TAREA_ID, foreign = true)
  private Tarea tarea;

  /**
   * The ARGB colour.
   */
  @DatabaseField(columnName = C_COLOR_CURSO)
  private int colorCurso;

  /**
   * A double, so scores with decimals are kept as given.
   */
  @DatabaseField(columnName = C_VALOR)
  private double valor;

  @DatabaseField(columnName = C_TEXTO)
  private String texto;

  /**
   * Defaults to false for a new colour until setActiva is called.
   */
  @DatabaseField(columnName = C_ACTIVA)
  private boolean activa;

  public ColorTarea() {
  }

  /**
   * Sets only the id, which is all ORMLite writes when this colour is used as a foreign field
   * elsewhere.
   */
  public ColorTarea(int id) {
    this();
    this.id = id;
  }

  public int getId() {
    return id;
  }

  public Tarea getTarea() {
    return tarea;
  }

  public void setTarea(Tarea tarea) {
    this.tarea = tarea;
  }

  public int getColorCurso() {
    return colorCurso;
  }

  public void setColorCurso(int colorCurso) {
    this.colorCurso = colorCurso;
  }

  public double getValor() {
    return valor;
  }

  public void setValor(double valor) {
    this.valor = valor;
  }

  @Override
  public String getTexto() {
    return texto;
  }

  public void setTexto(String texto) {
    this.texto = texto;
  }

  public boolean isActiva() {
    return activa;
  }

  public void setActiva(boolean activa) {
    this.activa = activa;
  }

  /**
   * Returns the same value as getColorCurso, so the IColor view and the stored column always
   * agree.
   */
  @Override
  public int getColor() {
    return colorCurso;
  }

}
