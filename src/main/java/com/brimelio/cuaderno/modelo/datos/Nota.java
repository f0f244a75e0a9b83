/*
 * Maps one row of the nota table through ORMLite: a student's mark for one criterion of one
 * evaluation in one subject, with its date and an optional text. It implements INota, so the id,
 * date, mark and text reach code that handles marks through that interface, while the links are
 * read through the concrete getters. The no-argument constructor lets the ORM build instances
 * before it fills the fields.
 */
package com.brimelio.cuaderno.modelo.datos;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brimelio.cuaderno.modelo.INota;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.modelo.cursos.Criterio;
import com.brimelio.cuaderno.modelo.cursos.Evaluacion;

import java.util.Date;

/**
 * A dated mark of a student in one criterion of an evaluation, with an optional note.
 */
@DatabaseTable(tableName = "nota")
public class Nota implements INota {

  public static final String C_ALUMNO_ID = "alumno_id";
  public static final String C_ASIGNATURA_ID = "asignatura_id";
  public static final String C_EVALUACION_ID = "evaluacion_id";
  public static final String C_CRITERIO_ID = "criterio_id";
  public static final String C_FECHA = "fecha";
  public static final String C_NOTA = "nota";
  public static final String C_ANOTACION = "anotacion";

  @DatabaseField(generatedId = true, columnName = BaseColumns._ID)
  private int id;

  /**
   * Foreign fields: only ids are filled when loaded.
   */
  @DatabaseField(columnName = C_ALUMNO_ID, foreign = true)
  private Alumno alumno;

  /**
   * Like the student link, these three store only the linked row's id in their columns.
   */
  @DatabaseField(columnName = C_ASIGNATURA_ID, foreign = true)
  private Asignatura asignatura;

  @DatabaseField(columnName = C_EVALUACION_ID, foreign = true)
  private Evaluacion evaluacion;

  @DatabaseField(columnName = C_CRITERIO_ID, foreign = true)
  private Criterio criterio;

  @DatabaseField(columnName = C_FECHA)
  private Date fecha;

  /**
   * A primitive double, so a new Nota holds 0.0 until it is set.
   */
  @DatabaseField(columnName = C_NOTA)
  private double nota;

  @DatabaseField(columnName = C_ANOTACION)
  private String anotacion;

  public Nota() {
  }

  @Override
  public int getId() {
    return id;
  }

  /**
   * Unlike the other tables here, the id has a setter, so a caller can point this object at an
   * existing row, for example before an update.
   */
  public void setId(int id) {
    this.id = id;
  }

  public Alumno getAlumno() {
    return alumno;
  }

  public void setAlumno(Alumno alumno) {
    this.alumno = alumno;
  }

  public Asignatura getAsignatura() {
    return asignatura;
  }

  public void setAsignatura(Asignatura asignatura) {
    this.asignatura = asignatura;
  }

  public Evaluacion getEvaluacion() {
    return evaluacion;
  }

  public void setEvaluacion(Evaluacion evaluacion) {
    this.evaluacion = evaluacion;
  }

  public Criterio getCriterio() {
    return criterio;
  }

  public void setCriterio(Criterio criterio) {
    this.criterio = criterio;
  }

  /**
   * NotaTarea returns null for this same method; here the stored date is returned, which is also
   * null while unset.
   */
  @Override
  public Date getFecha() {
    return fecha;
  }

  public void setFecha(Date fecha) {
    this.fecha = fecha;
  }

  @Override
  public double getNota() {
    return nota;
  }

  public void setNota(double nota) {
    this.nota = nota;
  }

  @Override
  public String getAnotacion() {
    return anotacion;
  }

  public void setAnotacion(String anotacion) {
    this.anotacion = anotacion;
  }

}
