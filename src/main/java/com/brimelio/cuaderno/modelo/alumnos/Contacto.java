/*
 * Maps a student's two phones and two e-mails to the ORMLite table contacto. The student and the
 * contact each store the other's id, so whichever row is created first has to be updated once the
 * other has an id.
 */
package com.brimelio.cuaderno.modelo.alumnos;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Phones and e-mails of a student; every student has one, linked in both directions.
 */
@DatabaseTable(tableName = "contacto")
public class Contacto {

  public static final String C_ALUMNO_ID = "alumno_id";
  public static final String C_TELEFONO1 = "telefono1";
  public static final String C_TELEFONO2 = "telefono2";
  public static final String C_CORREO1 = "correo1";
  public static final String C_CORREO2 = "correo2";

  /**
   * Generated on create; there is no getter or setter for it.
   */
  @DatabaseField(generatedId = true, columnName = BaseColumns._ID)
  private int id;

  /**
   * Loads with only the student's id filled unless refreshed.
   */
  @DatabaseField(columnName = C_ALUMNO_ID, foreign = true)
  private Alumno alumno;

  /**
   * Any of the four values may be null when not given.
   */
  @DatabaseField(columnName = C_TELEFONO1)
  private String telefono1;

  @DatabaseField(columnName = C_TELEFONO2)
  private String telefono2;

  @DatabaseField(columnName = C_CORREO1)
  private String correo1;

  @DatabaseField(columnName = C_CORREO2)
  private String correo2;

  public Contacto() {
  }

  public Alumno getAlumno() {
    return alumno;
  }

  public void setAlumno(Alumno alumno) {
    this.alumno = alumno;
  }

  public String getTelefono1() {
    return telefono1;
  }

  public void setTelefono1(String telefono1) {
    this.telefono1 = telefono1;
  }

  public String getTelefono2() {
    return telefono2;
  }

  public void setTelefono2(String telefono2) {
    this.telefono2 = telefono2;
  }

  public String getCorreo1() {
    return correo1;
  }

  public void setCorreo1(String correo1) {
    this.correo1 = correo1;
  }

  public String getCorreo2() {
    return correo2;
  }

  public void setCorreo2(String correo2) {
    this.correo2 = correo2;
  }

}
