package com.brimelio.cuaderno.modelo.cursos;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One class hour of the weekly timetable: day dia (an index into DIAS), its place ordenHora in
 * that day, its times, text and colour, and optionally its subject.
 */
@DatabaseTable(tableName = "horario")
public class Horario {

  /**
   * The days of the week; dia 0 is Monday.
   */
  public static final String[] DIAS = {"lunes", "martes", "miercoles", "jueves", "viernes", "sabado", "domingo"};

  public static final String C_DIA = "dia";
  public static final String C_ORDEN_HORA = "ordenHora";
  public static final String C_HORA_INICIO = "horaInicio";
  public static final String C_HORA_FIN = "horaFin";
  public static final String C_TEXTO = "texto";
  public static final String C_COLOR = "color";
  public static final String C_ASIGNATURA_ID = "asignatura_id";

  @DatabaseField(generatedId = true, columnName = BaseColumns._ID)
  private int id;

  /**
   * Index into DIAS, so 0..6; no range check is made here.
   */
  @DatabaseField(columnName = C_DIA)
  private int dia;

  /**
   * Place of the hour within its day, set together with dia.
   */
  @DatabaseField(columnName = C_ORDEN_HORA)
  private int ordenHora;

  /**
   * Times are text with no format enforced; as strings, "9:00" sorts after "10:00".
   */
  @DatabaseField(columnName = C_HORA_INICIO)
  private String horaInicio;

  @DatabaseField(columnName = C_HORA_FIN)
  private String horaFin;

  @DatabaseField(columnName = C_TEXTO)
  private String texto;

  @DatabaseField(columnName = C_COLOR)
  private int color;

  /**
   * Foreign field: only the id of the subject is filled when loaded; null for a free hour.
   */
  @DatabaseField(columnName = C_ASIGNATURA_ID, foreign = true)
  private Asignatura curso;

  /**
   * No-argument constructor that ORMLite uses to build rows on load.
   */
  public Horario() {
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public int getDia() {
    return dia;
  }

  public void setDia(int dia) {
    this.dia = dia;
  }

  public void setOrdenHora(int ordenHora) {
    this.ordenHora = ordenHora;
  }

  public String getHoraInicio() {
    return horaInicio;
  }

  public void setHoraInicio(String horaInicio) {
    this.horaInicio = horaInicio;
  }

  public String getHoraFin() {
    return horaFin;
  }

  public void setHoraFin(String horaFin) {
    this.horaFin = horaFin;
  }

  public String getTexto() {
    return texto;
  }

  public void setTexto(String texto) {
    this.texto = texto;
  }

  public int getColor() {
    return color;
  }

  public void setColor(int color) {
    this.color = color;
  }

  /**
   * Only the subject's id is filled; refresh before reading its other fields.
   */
  public Asignatura getCurso() {
    return curso;
  }

  public void setCurso(Asignatura curso) {
    this.curso = curso;
  }

}
