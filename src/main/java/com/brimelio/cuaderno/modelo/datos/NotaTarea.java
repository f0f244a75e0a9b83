/*
 * Maps one row of nota_tarea through ORMLite: a student's mark for a task in a subject. It
 * implements INota so these marks can travel with dated marks through the same interface,
 * answering null for the date and text it does not have. Its colour list uses a custom persister
 * and is only read here.
 */
package com.brimelio.cuaderno.modelo.datos;

import android.provider.BaseColumns;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.brimelio.cuaderno.database.IntegerListPersister;
import com.brimelio.cuaderno.modelo.INota;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.modelo.cursos.Tarea;

import java.util.Date;
import java.util.List;

/**
 * The mark a student got from a task's colour matrix; it has no date and no note.
 */
@DatabaseTable(tableName = "nota_tarea")
public class NotaTarea implements INota {

  public static final String C_ALUMNO_ID = "alumno_id";
  public static final String C_ASIGNATURA_ID = "asignatura_id";
  public static final String C_TAREA_ID = "tarea_id";
  public static final String C_NOTA = "nota";
  public static final String C_COLORES = "colores";

  @DatabaseField(generatedId = true, columnName = BaseColumns._ID)
  private int id;

  @DatabaseField(columnName = C_ALUMNO_ID, foreign = true)
  private Alumno alumno;

  @DatabaseField(columnName = C_ASIGNATURA_ID, foreign = true)
  private Asignatura asignatura;

  /**
   * Foreign link that stores only the task's id; unlike Nota, no evaluation or criterion is kept.
   */
  @DatabaseField(columnName = C_TAREA_ID, foreign = true)
  private Tarea tarea;

  /**
   * The mark itself, which is all that getNota returns for this type.
   */
  @DatabaseField(columnName = C_NOTA)
  private double nota;

  /**
   * Colour ids of the cells before version 11, "1;2;3"; only the upgrade reads them.
   */
  @DatabaseField(columnName = C_COLORES, persisterClass = IntegerListPersister.class)
  private List<Integer> colores;

  public NotaTarea() {
  }

  @Override
  public int getId() {
    return id;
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

  public Tarea getTarea() {
    return tarea;
  }

  public void setTarea(Tarea tarea) {
    this.tarea = tarea;
  }

  @Override
  public double getNota() {
    return nota;
  }

  public void setNota(double nota) {
    this.nota = nota;
  }

  /**
   * There is no setter, so a NotaTarea built in code keeps a null list.
   */
  public List<Integer> getColores() {
    return colores;
  }

  /**
   * A fixed null for every row, since the table has no date column.
   */
  @Override
  public Date getFecha() {
    return null;
  }

  @Override
  public String getAnotacion() {
    return null;
  }

}
