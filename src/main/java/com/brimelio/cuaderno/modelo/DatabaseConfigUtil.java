/*
 * Generates the ORMLite table configuration file for the app's persisted model. The static array
 * lists the entity classes, and main passes it with the file name to the inherited
 * writeConfigFile, which reads each class's table and field annotations and writes them out. It
 * runs as a standalone Java program through main, not from within the app.
 */
package com.brimelio.cuaderno.modelo;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.alumnos.AlumnoAsignatura;
import com.brimelio.cuaderno.modelo.alumnos.Contacto;
import com.brimelio.cuaderno.modelo.alumnos.Informacion;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.modelo.cursos.ColorTarea;
import com.brimelio.cuaderno.modelo.cursos.ColumnaTarea;
import com.brimelio.cuaderno.modelo.cursos.Criterio;
import com.brimelio.cuaderno.modelo.cursos.Equivalencia;
import com.brimelio.cuaderno.modelo.cursos.Evaluacion;
import com.brimelio.cuaderno.modelo.cursos.Horario;
import com.brimelio.cuaderno.modelo.cursos.TablaEquivalencia;
import com.brimelio.cuaderno.modelo.cursos.Tarea;
import com.brimelio.cuaderno.modelo.datos.AnotacionAlumno;
import com.brimelio.cuaderno.modelo.datos.Asistencia;
import com.brimelio.cuaderno.modelo.datos.CeldaTarea;
import com.brimelio.cuaderno.modelo.datos.DiarioClase;
import com.brimelio.cuaderno.modelo.datos.EstadoAlumno;
import com.brimelio.cuaderno.modelo.datos.Nota;
import com.brimelio.cuaderno.modelo.datos.NotaTarea;

import java.io.IOException;
import java.sql.SQLException;

public class DatabaseConfigUtil extends OrmLiteConfigUtil {

  /**
   * Holds 22 entity classes, and only these get an entry in the generated file, so a new persisted
   * class must be added here. Aviso and ColorAlumno live in this same package and need no import.
   */
  public static final Class[] arraysModelo = new Class[]{
      Alumno.class, Contacto.class, Informacion.class,
      Asignatura.class, AlumnoAsignatura.class, Criterio.class,
      Evaluacion.class, Horario.class, DiarioClase.class,
      AnotacionAlumno.class, Asistencia.class, EstadoAlumno.class,
      Nota.class, Aviso.class, TablaEquivalencia.class,
      Equivalencia.class, ColorAlumno.class, Tarea.class,
      NotaTarea.class, ColumnaTarea.class, CeldaTarea.class, ColorTarea.class
  };

  public static void main(String[] args) throws IOException, SQLException {
    // Throws IOException if the file can't be written and SQLException if a class's table
    // configuration can't be built.
    writeConfigFile("ormlite_config.txt", arraysModelo);
  }

}
