/*
 * Maps a student to the ORMLite table alumnos: names, birth date, parents, two flags, a photo file
 * name, two colours, a list of icon numbers and a linked contact. The id is generated by the
 * database, while the int constructor builds an instance that holds only an id. Colours are loaded
 * with the student, but the contact carries only its id until it is refreshed.
 */
package com.brimelio.cuaderno.modelo.alumnos;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brimelio.cuaderno.database.IntegerListPersister;
import com.brimelio.cuaderno.modelo.ColorAlumno;

import java.util.Date;
import java.util.List;

/**
 * Each field is read and written by ORMLite through the no-argument constructor and the column
 * names below.
 */
@DatabaseTable(tableName = "alumnos")
public class Alumno {

  /**
   * Column names used by the annotations, so queries built from these constants match the table.
   */
  public static final String C_NOMBRE = "nombre";
  public static final String C_APELLIDO1 = "apellido1";
  public static final String C_APELLIDO2 = "apellido2";
  public static final String C_FECHA_NACIMIENTO = "fechaNacimiento";
  public static final String C_PADRE = "padre";
  public static final String C_MADRE = "madre";
  public static final String C_REPETIDOR = "repetidor";
  public static final String C_ATENCION_ESPECIAL = "atencionEspecial";
  public static final String C_FOTO = "foto";
  public static final String C_COLOR_1_ID = "color_1_id";
  public static final String C_COLOR_2_ID = "color_2_id";
  public static final String C_ICONOS = "iconos";
  public static final String C_CONTACTO_ID = "contacto_id";

  /**
   * Stays 0 until ORMLite creates the row and writes the generated key back into this field.
   */
  @DatabaseField(generatedId = true, columnName = BaseColumns._ID)
  private int id;

  @DatabaseField(columnName = C_NOMBRE)
  private String nombre;

  @DatabaseField(columnName = C_APELLIDO1)
  private String apellido1;

  @DatabaseField(columnName = C_APELLIDO2)
  private String apellido2;

  /**
   * Null when no birth date is set.
   */
  @DatabaseField(columnName = C_FECHA_NACIMIENTO)
  private Date fechaNacimiento;

  @DatabaseField(columnName = C_PADRE)
  private String padre;

  @DatabaseField(columnName = C_MADRE)
  private String madre;

  /**
   * Both flags default to false for a new student.
   */
  @DatabaseField(columnName = C_REPETIDOR)
  private boolean repetidor;

  @DatabaseField(columnName = C_ATENCION_ESPECIAL)
  private boolean atencionEspecial;

  /**
   * File name of the photo in the fotos folder of the app's storage.
   */
  @DatabaseField(columnName = C_FOTO)
  private String foto;

  /**
   * The two colours are refreshed on load, so their colour values can be read directly.
   */
  @DatabaseField(columnName = C_COLOR_1_ID, foreign = true, foreignAutoRefresh = true)
  private ColorAlumno color1;

  /**
   * A null column loads as a null colour, so check before reading its value.
   */
  @DatabaseField(columnName = C_COLOR_2_ID, foreign = true, foreignAutoRefresh = true)
  private ColorAlumno color2;

  /**
   * Stored as one text column, "1;2;3".
   */
  @DatabaseField(columnName = C_ICONOS, persisterClass = IntegerListPersister.class)
  private List<Integer> iconos;

  /**
   * Foreign field: only the id is filled when loaded unless refreshed.
   */
  @DatabaseField(columnName = C_CONTACTO_ID, foreign = true)
  private Contacto contacto;

  /**
   * Needed by ORMLite to build instances when it reads rows.
   */
  public Alumno() {
  }

  /**
   * An instance with only the id set is enough for a foreign field, because ORMLite writes only
   * the id of a foreign object.
   */
  public Alumno(int id) {
    this();
    this.id = id;
  }

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public String getNombre() {
    return nombre;
  }

  public void setNombre(String nombre) {
    this.nombre = nombre;
  }

  public String getApellido1() {
    return apellido1;
  }

  public void setApellido1(String apellido1) {
    this.apellido1 = apellido1;
  }

  public String getApellido2() {
    return apellido2;
  }

  public void setApellido2(String apellido2) {
    this.apellido2 = apellido2;
  }

  public Date getFechaNacimiento() {
    return fechaNacimiento;
  }

  public void setFechaNacimiento(Date fechaNacimiento) {
    this.fechaNacimiento = fechaNacimiento;
  }

  public String getPadre() {
    return padre;
  }

  public void setPadre(String padre) {
    this.padre = padre;
  }

  public String getMadre() {
    return madre;
  }

  public void setMadre(String madre) {
    this.madre = madre;
  }

  public boolean isRepetidor() {
    return repetidor;
  }

  public void setRepetidor(boolean repetidor) {
    this.repetidor = repetidor;
  }

  public boolean isAtencionEspecial() {
    return atencionEspecial;
  }

  public void setAtencionEspecial(boolean atencionEspecial) {
    this.atencionEspecial = atencionEspecial;
  }

  public String getFoto() {
    return foto;
  }

  public void setFoto(String foto) {
    this.foto = foto;
  }

  public ColorAlumno getColor1() {
    return color1;
  }

  public void setColor1(ColorAlumno color1) {
    this.color1 = color1;
  }

  public ColorAlumno getColor2() {
    return color2;
  }

  public void setColor2(ColorAlumno color2) {
    this.color2 = color2;
  }

  public List<Integer> getIconos() {
    return iconos;
  }

  public void setIconos(List<Integer> iconos) {
    this.iconos = iconos;
  }

  public Contacto getContacto() {
    return contacto;
  }

  /**
   * Only the contact's id is written when this student is saved, so the Contacto must already be
   * created or the stored id will be 0.
   */
  public void setContacto(Contacto contacto) {
    this.contacto = contacto;
  }

}
