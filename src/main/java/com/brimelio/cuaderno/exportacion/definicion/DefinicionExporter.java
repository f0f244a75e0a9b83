/*
 * Serializes the gradebook data held in the database into a single XML document on the Writer it
 * is given. writeDefinicion opens a root "definicion" element and can write two sections. The
 * course section holds the equivalence tables, then each selected subject with its tasks, task
 * columns, task colors, evaluations and criteria. The student section holds the students with
 * their contacts, information entries and subject memberships, followed by the student colors.
 * Every row is read through ORMLite DAOs obtained from the DatabaseHelper given to the
 * constructor, and each start tag is paired with its end tag in strict nesting order. The
 * writeAttribute and writeText helpers are inherited from XmlUtils.
 */
package com.brimelio.cuaderno.exportacion.definicion;

import android.text.TextUtils;
import android.util.Xml;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.brimelio.cuaderno.util.LogUtil;
import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.database.DbQueries;
import com.brimelio.cuaderno.database.IntegerListPersister;
import com.brimelio.cuaderno.modelo.ColorAlumno;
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
import com.brimelio.cuaderno.modelo.cursos.TablaEquivalencia;
import com.brimelio.cuaderno.modelo.cursos.Tarea;
import com.brimelio.cuaderno.xml.XmlAttributes;

import java.io.IOException;
import java.io.Writer;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlSerializer;

/**
 * Besides the DatabaseHelper, keeps no state between calls, so each call to writeDefinicion builds
 * a complete document by itself.
 */
public final class DefinicionExporter extends XmlUtils {

	/**
	 * Source of every DAO used during an export. It is set once in the constructor and is only
	 * read afterwards.
	 */
	private DatabaseHelper database;

	public DefinicionExporter(DatabaseHelper database) {
		this.database = database;
	}

	/**
	 * ids limits the course section to those subject ids, and null means every subject; ids is
	 * only read when cursos is true and has no effect on the student section. Any IOException or
	 * SQLException propagates mid-document, leaving partial XML in the writer. The writer is never
	 * closed here, so the caller owns it.
	 */
	public final void writeDefinicion(int[] ids, boolean cursos, boolean alumnos, final Writer writer) throws IOException, SQLException {
		Dao<Asignatura, Integer> asignaturasDao = database.getAsignaturaDao();
		Dao<Evaluacion, Integer> evaluacionesDao = database.getEvaluacionDao();
		Dao<Criterio, Integer> criteriosDao = database.getCriterioDao();
		Dao<Tarea, Integer> tareasDao = database.getTareaDao();
		Dao<ColorTarea, Integer> colorTareaDao = database.getColorTareaDao();
		Dao<Informacion, Integer> informacionDao = database.getInformacionDao();
		Dao<Contacto, Integer> contactoDao = database.getContactoDao();
		Dao<AlumnoAsignatura, Integer> alumnoAsignaturaDao = database.getAlumnoAsignaturaDao();
		Dao<TablaEquivalencia, Integer> tablaEquivalenciasDao = database.getTablaEquivalenciaDao();
		Dao<Equivalencia, Integer> equivalenciasDao = database.getEquivalenciaDao();

		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", true);
		serializer.startTag("", "definicion");
		// A fixed format number written as an attribute of the root element on every export.
		serializer.attribute("", "version", Integer.toString(11));

		if (cursos) {
			// Every equivalence table is exported, whatever ids holds. They come before the
			// subjects, so each subject's "equivalencia" attribute refers to a table id written
			// earlier in the document.
			List<TablaEquivalencia> tablas = tablaEquivalenciasDao.queryForAll();
			// The "tablasEquivalencias" wrapper is left out completely when there are no tables.
			// The "asignaturas" wrapper below, by contrast, is always written once cursos is true.
			if (tablas != null && !tablas.isEmpty()) {
				serializer.startTag("", "tablasEquivalencias");
				
				for (TablaEquivalencia tabla: tablas) {
					// Runs one query per table to fetch the rows whose foreign key points at that
					// table.
					List<Equivalencia> equivalencias = equivalenciasDao.queryForEq("tabla_equivalencia_id", tabla.getId());
					
					serializer.startTag("", "tablaEquivalencia");
					
					serializer.attribute("", "id", Integer.toString(tabla.getId()));
					serializer.attribute("", "nombre", tabla.getNombre());
					
					if (equivalencias != null) {
						for (Equivalencia equivalencia: equivalencias) {
							serializer.startTag("", "equivalencia");
							
							serializer.attribute("", "id", Integer.toString(equivalencia.getId()));
							serializer.attribute("", "minimo", Double.toString(equivalencia.getMinimo()));
							serializer.attribute("", "maximo", Double.toString(equivalencia.getMaximo()));
							writeAttribute(serializer, "nombre", equivalencia.getNombre());
							writeAttribute(serializer, "abreviatura", equivalencia.getAbreviatura());
							
							serializer.endTag("", "equivalencia");
						}						
					}
					
					serializer.endTag("", "tablaEquivalencia");
				}
				
				serializer.endTag("", "tablasEquivalencias");
			}
			
			serializer.startTag("", "asignaturas");

			// Without explicit ids, every subject is exported
			if (ids == null) {
				// A raw single-column query read as INTEGER yields one Object[] per row with the
				// id at index 0. For example, three subject rows give an ids array of length 3.
				// The reassignment only changes the local parameter.
				GenericRawResults<Object[]> result = asignaturasDao.queryRaw("SELECT _id FROM asignaturas", new DataType[]{DataType.INTEGER});
				List<Object[]> temp = result.getResults();
				ids = new int[temp.size()];
				int i = 0;
				for (Object[] numeros: temp) {
					ids[i++] = ((Integer)numeros[0]);
				}
			}
			
			for (int id: ids) {
				// An id with no matching row returns null and is skipped silently. A duplicated id
				// in ids writes the same subject twice.
				Asignatura asignatura = asignaturasDao.queryForId(id);
				
				if (asignatura != null) {
					serializer.startTag("", "asignatura");

					serializer.attribute("", "id", Integer.toString(asignatura.getId()));
					writeAttribute(serializer, "materia", asignatura.getMateria());
					writeAttribute(serializer, "nivel", asignatura.getNivel());
					writeAttribute(serializer, "grupo", asignatura.getGrupo());
					serializer.attribute("", "tutor", Boolean.toString(asignatura.isTutor()));
					serializer.attribute("", "color", Integer.toString(asignatura.getColor()));
					if (asignatura.getTablaEquivalencia() != null) {
						serializer.attribute("", "equivalencia", Integer.toString(asignatura.getTablaEquivalencia().getId()));						
					}

					if (asignatura.getDescripcion() != null) {
						// Cuts the description to its first MAX_DESCRIPCION characters. Only the
						// loaded object is changed, because no DAO update is called, so the stored
						// description stays as it is.
						if (asignatura.getDescripcion().length() > Asignatura.MAX_DESCRIPCION) {
							asignatura.setDescripcion(asignatura.getDescripcion().substring(0, Asignatura.MAX_DESCRIPCION));
						}
						writeAttribute(serializer, "descripcion", asignatura.getDescripcion());
					}

					serializer.startTag("", "tareas");
					// Queries by the loop id, which equals asignatura.getId() because queryForId
					// found the row under that id.
					List<Tarea> tareas = tareasDao.queryForEq("asignatura_id", id);
					for (Tarea tarea: tareas) {
						serializer.startTag("", "tarea");
						
						serializer.attribute("", "id", Integer.toString(tarea.getId()));
						if (tarea.getEvaluacion() != null) {
							serializer.attribute("", "evaluacion", Integer.toString(tarea.getEvaluacion().getId()));
						}						
						writeAttribute(serializer, "nombre", tarea.getNombre());
						serializer.attribute("", "valorColor",  Boolean.toString(tarea.isColorValor()));
						serializer.attribute("", "tipo",  Integer.toString(tarea.getTipo()));
						serializer.attribute("", "mostrar",  Boolean.toString(tarea.isMostrarValor()));							
						
						serializer.startTag("", "columnasTarea");
						// The column DAO is fetched again for each task. The query then returns
						// the columns belonging to the current task.
						Dao<ColumnaTarea, Integer> columnaTareaDao = database.getColumnaTareaDao();
						List<ColumnaTarea> columnas = columnaTareaDao.queryForEq("tarea_id", tarea.getId());
						for (ColumnaTarea columna : columnas) {
							serializer.startTag("", "columna");

							serializer.attribute("", "id", Integer.toString(columna.getId()));
							// A column without a name gets no "nombre" attribute, while "id" and
							// "orden" are always written.
							if (columna.getNombre() != null) {
								writeAttribute(serializer, "nombre", columna.getNombre());    							
							}

							serializer.attribute("", "orden", Integer.toString(columna.getOrden()));							

							serializer.endTag("", "columna");
						}
						serializer.endTag("", "columnasTarea");						
						
						serializer.startTag("", "coloresTarea");
						List<ColorTarea> colores = colorTareaDao.queryForEq("tarea_id", tarea.getId());
						for (ColorTarea color : colores) {
							serializer.startTag("", "color");

							serializer.attribute("", "id", Integer.toString(color.getId()));
							writeAttribute(serializer, "texto", color.getTexto());
							serializer.attribute("", "valor", Double.toString(color.getValor()));
							// The value of getColorCurso is written under the attribute name
							// "colorTarea".
							serializer.attribute("", "colorTarea", Integer.toString(color.getColorCurso()));
							serializer.attribute("", "activa", Boolean.toString(color.isActiva()));

							serializer.endTag("", "color");
						}
						serializer.endTag("", "coloresTarea");						
						
						serializer.endTag("", "tarea");
					}
					serializer.endTag("", "tareas");

					serializer.startTag("", "evaluaciones");

					List<Evaluacion> evaluaciones = evaluacionesDao.queryForEq("asignatura_id", id);
					for (Evaluacion evaluacion: evaluaciones) {
						serializer.startTag("", "evaluacion");

						serializer.attribute("", "id", Integer.toString(evaluacion.getId()));
						writeAttribute(serializer, "nombre", evaluacion.getNombre());
						serializer.attribute("", "peso", Double.toString(evaluacion.getPeso()));
						serializer.attribute("", "orden", Integer.toString(evaluacion.getOrden()));
						serializer.attribute("", "recuperarTodo", Boolean.toString(evaluacion.isRecuperarTodo()));

						// The "sesiones" attribute is written only for a positive count, so zero
						// or a negative count leaves it out.
						if (evaluacion.getSesiones() > 0) {
							serializer.attribute("", "sesiones", Integer.toString(evaluacion.getSesiones()));
						}

						// "recuperacion" carries only the id of the linked evaluation, not the
						// evaluation's own data.
						if (evaluacion.getRecuperacion() != null) {
							serializer.attribute("", "recuperacion", Integer.toString(evaluacion.getRecuperacion().getId()));							
						}

						serializer.attribute("", "valeMayor", Boolean.toString(evaluacion.isMayorRecuperacion()));

						serializer.startTag("", "criterios");

						List<Criterio> criterios = criteriosDao.queryForEq("evaluacion_id", evaluacion.getId());
						for (Criterio criterio: criterios) {
							serializer.startTag("", "criterio");

							serializer.attribute("", "id", Integer.toString(criterio.getId()));
							writeAttribute(serializer, "nombre", criterio.getNombre());
							serializer.attribute("", "orden", Integer.toString(criterio.getOrden()));

							serializer.attribute("", "tipo", Integer.toString(criterio.getTipo()));
							serializer.attribute("", "grupo", Boolean.toString(criterio.isGrupo()));
							serializer.attribute("", "aprobado", Double.toString(criterio.getAprobado()));

							// Sum-type criteria always get base "10" and no "peso". Every other
							// type writes its own weight and base. For example, a criterion of
							// another type with base 5 gets peso plus base="5".
							if (criterio.getTipo() == Criterio.TIPO_SUMA) {
								serializer.attribute("", "base", "10");								
							}
							else {								
								serializer.attribute("", "peso", Double.toString(criterio.getPeso()));		
								serializer.attribute("", "base", Integer.toString(criterio.getBase()));
							}

							if (criterio.getRecuperacion() != null) {
								serializer.attribute("", "recuperacion", Integer.toString(criterio.getRecuperacion().getId()));							
							}

							if (criterio.getTarea() != null) {
								serializer.attribute("", "tarea", Integer.toString(criterio.getTarea().getId()));
							}

							serializer.attribute("", "valeMayor", Boolean.toString(criterio.isMayorRecuperacion()));

							// getNotaCorte can be null, and in that case the "nota_corte"
							// attribute is left out.
							if (criterio.getNotaCorte() != null) {
								serializer.attribute("", "nota_corte", Double.toString(criterio.getNotaCorte()));
							}

							serializer.endTag("", "criterio");
						}

						serializer.endTag("", "criterios");

						serializer.endTag("", "evaluacion");
					}

					serializer.endTag("", "evaluaciones");

					serializer.endTag("", "asignatura");
				}
			}

			serializer.endTag("", "asignaturas");
		}

		if (alumnos) {

			serializer.startTag("", "alumnos");

			// The student section does not use ids, so it does not depend on which subjects were
			// chosen above.
			List<Alumno> alumnosList = DbQueries.findAlumnosByAsignatura(database, 0);
			// The set is reused across students and cleared before each student's memberships are
			// written, so duplicates are only detected within a single student.
			Set<Integer> asignaturasList = new HashSet<Integer>();
			for (Alumno alumno: alumnosList) {
				serializer.startTag("", "alumno");

				serializer.attribute("", "id", Integer.toString(alumno.getId()));

				writeAttribute(serializer, "nombre", alumno.getNombre());
				writeAttribute(serializer, "apellido1", alumno.getApellido1());
				writeAttribute(serializer, "apellido2", alumno.getApellido2());

				if (alumno.getFechaNacimiento() != null) {
					serializer.attribute("", "fecha", XmlAttributes.formatDate(alumno.getFechaNacimiento()));
				}

				writeAttribute(serializer, "padre", alumno.getPadre());
				writeAttribute(serializer, "madre", alumno.getMadre());

				// This attribute, like "atencionEspecial" below, appears only when the flag is
				// true, so when present its value is always "true".
				if (alumno.isRepetidor()) {
					serializer.attribute("", "repetidor", Boolean.toString(alumno.isRepetidor()));
				}
				if (alumno.isAtencionEspecial()) {
					serializer.attribute("", "atencionEspecial", Boolean.toString(alumno.isAtencionEspecial()));
				}

				writeAttribute(serializer, "foto", alumno.getFoto());
				
				if (alumno.getColor1() != null) {					
					serializer.attribute("", "color1", Integer.toString(alumno.getColor1().getId()));
				}
				if (alumno.getColor2() != null) {
					serializer.attribute("", "color2", Integer.toString(alumno.getColor2().getId()));
				}
				
				// "alumnoIconos" is always written, using the icon list converted to a string by
				// IntegerListPersister.
				serializer.attribute("", "alumnoIconos", IntegerListPersister.listToString(alumno.getIconos()));
				
				if (alumno.getContacto() != null) {
					serializer.startTag("", "contactos");

					// refresh reloads the stored columns into the same Contacto object, so the
					// getters below read the database values. The "contactos" wrapper is written
					// even when all four values are null.
					contactoDao.refresh(alumno.getContacto());
					Contacto contacto = alumno.getContacto();
					// Each of the four values becomes one "contacto" element typed by the constant
					// string, and only when the value is non-null.
					writeContacto(serializer, "TELEFONO_1", contacto.getTelefono1());
					writeContacto(serializer, "TELEFONO_2", contacto.getTelefono2());
					writeContacto(serializer, "CORREO_1", contacto.getCorreo1());
					writeContacto(serializer, "CORREO_2", contacto.getCorreo2());

					serializer.endTag("", "contactos");
				}

				List<Informacion> listaInformacion = informacionDao.queryForEq("alumno_id", alumno.getId());
				if (listaInformacion != null && !listaInformacion.isEmpty()) {
					serializer.startTag("", "informaciones");

					for (Informacion informacion : listaInformacion) {
						// An entry whose title is null or empty is skipped entirely, because
						// TextUtils.isEmpty is true for both.
						if (!TextUtils.isEmpty(informacion.getTitulo())) {
							serializer.startTag("", "informacion");

							writeAttribute(serializer, "nombre", informacion.getTitulo());
							// An exception while writing the content is logged and the element is
							// still closed. One failing entry therefore does not abort the export.
							try {
								writeText(serializer, informacion.getContenido());
							}
							catch (Exception ex) {
								LogUtil.error("ExportadorDefinicion", ex);
							}

							serializer.endTag("", "informacion");
						}
					}

					serializer.endTag("", "informaciones");
				}
				
				// Selects the membership rows whose alumno_id matches the current student.
				QueryBuilder<AlumnoAsignatura, Integer> builder = alumnoAsignaturaDao.queryBuilder();
				builder.where().eq("alumno_id", alumno.getId());
				List<AlumnoAsignatura> lista = alumnoAsignaturaDao.query(builder.prepare());
				
				asignaturasList.clear();
				
				if (lista != null && !lista.isEmpty()) {
					serializer.startTag("", "asignaturas");
					
					// Each subject is written only once per student
					for (AlumnoAsignatura alumnoAsignatura: lista) {
						// Only the first membership row for each subject id is written, so its
						// "numero" wins. For example, rows (subject 4, numero 2) and (subject 4,
						// numero 5) produce one element with id="4" and numero="2".
						if (!asignaturasList.contains(alumnoAsignatura.getAsignatura().getId())) {
							serializer.startTag("", "asignatura");
							
							serializer.attribute("", "id", Integer.toString(alumnoAsignatura.getAsignatura().getId()));
							serializer.attribute("", "numero", Integer.toString(alumnoAsignatura.getNumero()));
							
							serializer.endTag("", "asignatura");
							 
							asignaturasList.add(alumnoAsignatura.getAsignatura().getId());
						}
					}
					
					serializer.endTag("", "asignaturas");
				}
				
				serializer.endTag("", "alumno");
			}

			serializer.endTag("", "alumnos");
			
			serializer.startTag("", "coloresAlumnos");
			Dao<ColorAlumno, Integer> coloresDao = database.getColorAlumnoDao();
			// Ordering by _id ascending gives the colors in the same order on every export.
			QueryBuilder<ColorAlumno, Integer> builder = coloresDao.queryBuilder().orderBy("_id", true);
			List<ColorAlumno> colores = coloresDao.query(builder.prepare());
			for (ColorAlumno color: colores) {
				serializer.startTag("", "color");

				serializer.attribute("", "id", Integer.toString(color.getId()));
				writeAttribute(serializer, "texto", color.getTexto());
				
				serializer.attribute("", "color", Integer.toString(color.getColor()));
				serializer.endTag("", "color");
			}
			serializer.endTag("", "coloresAlumnos");
		}

		// The root element is closed whichever sections were written, and endDocument then
		// finishes the document.
		serializer.endTag("", "definicion");

		serializer.endDocument();
	}

	/**
	 * Writes one "contacto" element with its type and value, or nothing at all when the value is
	 * null.
	 */
	private static void writeContacto(XmlSerializer serializer, String tipo, String valor) throws IOException {
		if (valor != null) {
			serializer.startTag("", "contacto");
			writeAttribute(serializer, "tipo", tipo);
			writeAttribute(serializer, "valor", valor);
			serializer.endTag("", "contacto");
		}
	}	
}
