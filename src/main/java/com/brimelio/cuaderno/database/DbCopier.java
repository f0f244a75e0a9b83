/*
 * Duplicates gradebook records through the helper's DAOs and keeps shared records in step. Copying
 * a subject creates the new Asignatura, then copies each of its evaluations (each bringing its
 * criteria) and each of its tasks (each bringing its colour equivalences and custom columns).
 * Records that point at siblings are copied in two passes: every row is created and indexed by its
 * old id, then recovery links are re-pointed to the new copies and updated. Each public copy
 * method returns null when the source id is not found. It also pushes a mark to students sharing a
 * color2 value and deletes repeated student-subject rows.
 */
package com.brimelio.cuaderno.database;

import android.util.SparseArray;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.modelo.cursos.ColorTarea;
import com.brimelio.cuaderno.modelo.cursos.ColumnaTarea;
import com.brimelio.cuaderno.modelo.cursos.Criterio;
import com.brimelio.cuaderno.modelo.cursos.Evaluacion;
import com.brimelio.cuaderno.modelo.cursos.Tarea;
import com.brimelio.cuaderno.modelo.datos.Nota;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/* Copy utils */
@SuppressWarnings("unchecked")
public final class DbCopier {

	/* ASIGNATURAS */
	public static Asignatura copyAsignatura(DatabaseHelper dbHelper, int asignatura_id, String sufijo) throws SQLException {
		// Stays null when no subject has asignatura_id, so the caller gets null and nothing is
		// written.
		Asignatura nuevaAsignatura = null;
		Asignatura asignatura = dbHelper.getAsignaturaDao().queryForId(asignatura_id);
		if (asignatura != null) {
			nuevaAsignatura = new Asignatura();
			// Only the subject name takes the suffix; a null suffix appends nothing, so "Lengua"
			// with " (2)" becomes "Lengua (2)".
			nuevaAsignatura.setMateria(asignatura.getMateria() + (sufijo == null ? "" : sufijo));
			nuevaAsignatura.setNivel(asignatura.getNivel());
			nuevaAsignatura.setGrupo(asignatura.getGrupo());
			nuevaAsignatura.setBase(asignatura.getBase());
			nuevaAsignatura.setColor(asignatura.getColor());
			nuevaAsignatura.setDescripcion(asignatura.getDescripcion());
			nuevaAsignatura.setOrden(asignatura.getOrden());
			nuevaAsignatura.setTutor(asignatura.isTutor());
			// The same equivalence table reference is assigned; no new table row is created here.
			nuevaAsignatura.setTablaEquivalencia(asignatura.getTablaEquivalencia());	// Sin sufijo.

			// The new subject is inserted before its children so they can reference its generated
			// id.
			dbHelper.getAsignaturaDao().create(nuevaAsignatura);

			// Evaluaciones:
			List<Evaluacion> evaluaciones = dbHelper.getEvaluacionDao().queryForEq("asignatura_id", asignatura_id);
			// Maps each old evaluation id to its new copy, so the second pass can translate
			// recovery links.
			SparseArray<Evaluacion> map_evaluaciones = new SparseArray<>();	// Para las recuperaciones.
			for (Evaluacion e : evaluaciones) {
				// A non-null destination makes the copy belong to the new subject and also carry
				// recuperarTodo; the null suffix keeps evaluation names unchanged.
				Evaluacion evaluacion = copyEvaluacionToAsignatura(dbHelper, nuevaAsignatura, e, null);
				map_evaluaciones.put(e.getId(), evaluacion);
			}

			// Recuperaciones:
			for (Evaluacion e : evaluaciones) {
				// La nueva evaluación está en map_evaluaciones, código id, con referencia
				// en recuperacion a la anterior evaluación.
				if (e.getRecuperacion() != null) {
					// Second pass because a recovery target may come later in the list. Example:
					// old 5 recovers with old 7; the map holds 5→new 12 and 7→new 14, so new 12
					// gets new 14 as its recovery.
					Evaluacion evaluacion = map_evaluaciones.get(e.getId());
					Evaluacion recuperacion = map_evaluaciones.get(e.getRecuperacion().getId());
					// A recovery pointing outside this subject is not in the map, so the copy is
					// left with no recovery link.
					if (evaluacion != null && recuperacion != null) {	// Por si acaso.
						evaluacion.setRecuperacion(recuperacion);
						dbHelper.getEvaluacionDao().update(evaluacion);
					}
				}
			}

			// Tareas:
			List<Tarea> tareas = dbHelper.getTareaDao().queryForEq("asignatura_id", asignatura_id);
			// Tasks are copied with a non-null destination, so the copies get the new subject but
			// no evaluation.
			for (Tarea t : tareas) {
				copyTareaToAsignatura(dbHelper, nuevaAsignatura, t, null);
			}
		}
		return nuevaAsignatura;
	}

	/* EVALUACIONES */
	// Cuando la evaluación se copia a otra asignatura, hay que pasar el id de
	// destino y el sufijo, que se pegará al nombre de la evaluación.
	public static Evaluacion copyEvaluacion(DatabaseHelper dbHelper, int asignatura_destino_id, int evaluacion_id, String sufijo) throws SQLException {
		Evaluacion nuevaEvaluacion = null;
		Evaluacion evaluacion = dbHelper.getEvaluacionDao().queryForId(evaluacion_id);
		if (evaluacion != null) {
			// If the destination id is not found this is null, and the copy stays in the source
			// evaluation's subject.
			Asignatura asignatura_destino = dbHelper.getAsignaturaDao().queryForId(asignatura_destino_id);
			nuevaEvaluacion = copyEvaluacionToAsignatura(dbHelper, asignatura_destino, evaluacion, sufijo);
		}
		return nuevaEvaluacion;
	}

	/**
	 * Creates the evaluation and its criteria but not the evaluation's own recovery link;
	 * copyAsignatura sets that afterwards. recuperarTodo is only carried when a destination
	 * subject is given.
	 */
	private static Evaluacion copyEvaluacionToAsignatura(DatabaseHelper dbHelper, Asignatura asignatura_destino, Evaluacion evaluacion, String sufijo) throws SQLException {
		Evaluacion nuevaEvaluacion = new Evaluacion();
		if (asignatura_destino == null) {
			nuevaEvaluacion.setAsignatura(evaluacion.getAsignatura());
		} else {
			nuevaEvaluacion.setAsignatura(asignatura_destino);
			nuevaEvaluacion.setRecuperarTodo(evaluacion.isRecuperarTodo());
		}
		nuevaEvaluacion.setNombre(evaluacion.getNombre() + (sufijo == null ? "" : sufijo));	// Esta línea recibe el sufijo.
		nuevaEvaluacion.setOrden(evaluacion.getOrden());
		nuevaEvaluacion.setPeso(evaluacion.getPeso());
		nuevaEvaluacion.setSesiones(evaluacion.getSesiones());
		nuevaEvaluacion.setMayorRecuperacion(evaluacion.isMayorRecuperacion());

		// Guardar nueva evaluación:
		dbHelper.getEvaluacionDao().create(nuevaEvaluacion);

		// Criterios:
		List<Criterio> criterios = dbHelper.getCriterioDao().queryForEq("evaluacion_id", evaluacion.getId());

		// Copia los datos de los criterios:
		SparseArray<Criterio> map_criterios = new SparseArray<>();	// Para las recuperaciones.
		for (Criterio c : criterios) {
			// Criteria are copied without a suffix even when the evaluation name gets one.
			Criterio criterio = copyCriterioToEvaluacion(dbHelper, nuevaEvaluacion, c, null);	// null: sin sufijo.
			map_criterios.put(c.getId(), criterio);
		}
		// Recuperaciones:
		for (Criterio c : criterios) {
			// El nuevo criterio está en map_criterios, con código id, con referencia
			// en recuperacion al anterior criterio.
			if (c.getRecuperacion() != null) {
				// Same two-pass re-linking as for evaluations: a criterion whose recovery lies in
				// another evaluation is not in the map and stays unlinked.
				Criterio criterio = map_criterios.get(c.getId());
				Criterio recuperacion = map_criterios.get(c.getRecuperacion().getId());
				if (criterio != null && recuperacion != null) {	// Por si acaso.
					criterio.setRecuperacion(recuperacion);
					dbHelper.getCriterioDao().update(criterio);
				}
			}
		}
		return nuevaEvaluacion;
	}

	/* Criterios */
	// evaluacion_destino_id se utiliza cuando van a copiarse varios criterios, para
	// obtener solo una vez el objeto Evaluacion. Si es 0, se supone que se copia a
	// otra evaluación dentro de su asignatura.
	public static Criterio copyCriterio(DatabaseHelper dbHelper, int evaluacion_destino_id, int criterio_id, String sufijo) throws SQLException {
		Criterio nuevoCriterio = null;
		Criterio criterio = dbHelper.getCriterioDao().queryForId(criterio_id);
		// A criterion with no evaluation yields null, as there is no default destination.
		if (criterio != null && criterio.getEvaluacion() != null) {
			Evaluacion evaluacion_destino;
			// Zero means the copy goes into the criterion's own evaluation, reloaded by its id.
			if (evaluacion_destino_id == 0) {
				evaluacion_destino = dbHelper.getEvaluacionDao().queryForId(criterio.getEvaluacion().getId());
			} else {
				evaluacion_destino = dbHelper.getEvaluacionDao().queryForId(evaluacion_destino_id);
			}
			// An unknown destination id yields null and nothing is written.
			if (evaluacion_destino != null) {
				nuevoCriterio = copyCriterioToEvaluacion(dbHelper, evaluacion_destino, criterio, sufijo);
			}
		}
		return nuevoCriterio;
	}

	/**
	 * Copies the criterion's fields into the given evaluation and inserts it; its recovery link is
	 * not copied here.
	 */
	private static Criterio copyCriterioToEvaluacion(DatabaseHelper dbHelper, Evaluacion evaluacion_destino, Criterio criterio, String sufijo) throws SQLException {
		Criterio nuevoCriterio = new Criterio();
		nuevoCriterio.setNombre(criterio.getNombre() + (sufijo == null ? "" : sufijo));
		nuevoCriterio.setPeso(criterio.getPeso());
		nuevoCriterio.setOrden(criterio.getOrden());
		nuevoCriterio.setBase(criterio.getBase());
		nuevoCriterio.setTipo(criterio.getTipo());
		nuevoCriterio.setGrupo(criterio.isGrupo());
		nuevoCriterio.setAprobado(criterio.getAprobado());
		nuevoCriterio.setEvaluacion(evaluacion_destino);
		nuevoCriterio.setMayorRecuperacion(criterio.isMayorRecuperacion());
		dbHelper.getCriterioDao().create(nuevoCriterio);
		return nuevoCriterio;
	}

	/* Tarea */
	// Cuando la tarea se copia a otra asignatura, hay que pasar el id de
	// destino y el sufijo, que se pegará al nombre de la tarea.
	public static Tarea copyTarea(DatabaseHelper dbHelper, int asignatura_destino_id, int tarea_id, String sufijo) throws SQLException {
		Tarea nuevaTarea = null;
		Tarea tarea = (Tarea) dbHelper.getTareaDao().queryForId(tarea_id);
		if (tarea != null) {
			// If the destination id is not found this is null, and the copy keeps the source
			// task's subject and evaluation.
			Asignatura asignatura_destino = dbHelper.getAsignaturaDao().queryForId(asignatura_destino_id);
			nuevaTarea = copyTareaToAsignatura(dbHelper, asignatura_destino, tarea, sufijo);
		}
		return nuevaTarea;
	}

	private static Tarea copyTareaToAsignatura(DatabaseHelper dbHelper, Asignatura asignatura_destino, Tarea tarea, String sufijo) throws SQLException {

		Tarea nuevaTarea = new Tarea();
		// Only a same-subject copy keeps the evaluation; with a destination subject the evaluation
		// is left unset.
		if (asignatura_destino == null) {
			nuevaTarea.setAsignatura(tarea.getAsignatura());
			nuevaTarea.setEvaluacion(tarea.getEvaluacion());
		} else {
			nuevaTarea.setAsignatura(asignatura_destino);
		}
		nuevaTarea.setNombre(tarea.getNombre() + (sufijo == null ? "" : sufijo));
		nuevaTarea.setColorValor(tarea.isColorValor());
		nuevaTarea.setTipo(tarea.getTipo());
		nuevaTarea.setMostrarValor(tarea.isMostrarValor());
		// Inserted before its colours and columns so they can reference the new task.
		dbHelper.getTareaDao().create(nuevaTarea);

		// Colores equivalencia:
		List<ColorTarea> colores = dbHelper.getColorTareaDao().queryForEq("tarea_id", tarea.getId());
		ColorTarea nuevoColor;
		// Each colour equivalence of the source task is duplicated onto the new task with its
		// value, text and active flag.
		for (ColorTarea c : colores) {
			nuevoColor = new ColorTarea();
			nuevoColor.setTarea(nuevaTarea);
			nuevoColor.setColorCurso(c.getColorCurso());
			nuevoColor.setValor(c.getValor());
			nuevoColor.setTexto(c.getTexto());
			nuevoColor.setActiva(c.isActiva());
			dbHelper.getColorTareaDao().create(nuevoColor);
		}

		// Columnas personalizadas:
		List<ColumnaTarea> columnas = dbHelper.getColumnaTareaDao().queryForEq("tarea_id", tarea.getId());
		ColumnaTarea nuevaColumna;
		// Each custom column is duplicated onto the new task, keeping its order and name.
		for (ColumnaTarea c : columnas) {
			nuevaColumna = new ColumnaTarea();
			nuevaColumna.setTarea(nuevaTarea);
			nuevaColumna.setOrden(c.getOrden());
			nuevaColumna.setNombre(c.getNombre());
			dbHelper.getColumnaTareaDao().create(nuevaColumna);
		}
		return nuevaTarea;
	}

	/* NOTAS */
	// Propagar nota a las compartidas:
	public static void propagateNota(DatabaseHelper dbHelper, Nota nota) throws SQLException {
		// Any missing reference ends the call with nothing propagated.
		if (nota == null || nota.getAlumno() == null || nota.getAsignatura() == null || nota.getEvaluacion() == null || nota.getCriterio() == null) {
			return;
		}
		// Reloads the student from the database so that color2 reflects the stored row.
		dbHelper.getAlumnoDao().refresh(nota.getAlumno());
		// A student with no color2 shares marks with no one, so nothing more happens.
		if (nota.getAlumno().getColor2() != null) {
			// Propagar a los compartidos.
			// Alumnos compartidos:
			Dao notaDao = dbHelper.getNotaDao();
			QueryBuilder qbAlumnosCompartidos = dbHelper.getAlumnoDao().queryBuilder();
			// Selects every student with the same color2, the mark's own student included.
			qbAlumnosCompartidos.setWhere(qbAlumnosCompartidos.where().eq("color_2_id", nota.getAlumno().getColor2()));
			// Id 0 means the mark has not been saved yet, so copies are created; otherwise the
			// existing shared marks are updated.
			if (nota.getId() == 0) {
				// Nota nueva: se crea una copia para cada alumno compartido.
				List<Alumno> alumnosCompartidos = qbAlumnosCompartidos.query();
				if (alumnosCompartidos != null) {
					// One Nota object is reused; resetting its id to 0 before each create makes
					// every create insert a new row. Example: student 3 sharing with 4 and 9 gets
					// rows created for 4 and 9.
					Nota nuevaNota = new Nota();
					nuevaNota.setAsignatura(nota.getAsignatura());
					nuevaNota.setEvaluacion(nota.getEvaluacion());
					nuevaNota.setCriterio(nota.getCriterio());
					nuevaNota.setFecha(nota.getFecha());
					nuevaNota.setNota(nota.getNota());
					for (Alumno a : alumnosCompartidos) {
						// The student's own mark is saved by the caller.
						if (a.getId() == nota.getAlumno().getId()) continue;
						nuevaNota.setId(0);
						nuevaNota.setAlumno(a);
						notaDao.create(nuevaNota);
					}
				}
			} else {
				// Se editará: se actualizarán todas que sean de la misma fecha, criterio, asignatura y evaluación.
				QueryBuilder qbNotasCompartidas = notaDao.queryBuilder();
				// Matches marks with the same subject, evaluation, criterion and date; the join
				// limits them to the shared students, so the edited mark's own row is included.
				qbNotasCompartidas.setWhere(qbNotasCompartidas.where().
						eq("asignatura_id", nota.getAsignatura()).and().
						eq("evaluacion_id", nota.getEvaluacion()).and().
						eq("criterio_id", nota.getCriterio()).and().
						eq("fecha", nota.getFecha()));
				qbNotasCompartidas.join(qbAlumnosCompartidos);
				List<Nota> notascompartidas = qbNotasCompartidas.query();
				if (notascompartidas != null) {
					for (Nota n : notascompartidas) {
						// Only the value is copied; date and references already match the filter.
						n.setNota(nota.getNota());
						notaDao.update(n);
					}
				}
			}
		}
	}

	/* Borra las relaciones alumno-asignatura repetidas y devuelve cuántas se han borrado: */
	public static int removeDuplicateAlumnoAsignaturas(DatabaseHelper dbHelper) throws SQLException {
		Dao aaDao = dbHelper.getAlumnoAsignaturaDao();
		// The self-join returns every row that has another row with the same student and subject,
		// so all copies of a pair come back, the first one included.
		String query = "SELECT DISTINCT aa1._id, aa1.alumno_id, aa1.asignatura_id " +
				"FROM alumnos_asignaturas aa1, alumnos_asignaturas aa2 " +
				"WHERE aa1._id <> aa2._id AND aa1.alumno_id = aa2.alumno_id AND aa1.asignatura_id = aa2.asignatura_id";
		DataType[] dataTypes = new DataType[] {DataType.INTEGER, DataType.INTEGER, DataType.INTEGER};
		GenericRawResults<Object[]> rawResults = aaDao.queryRaw(query, dataTypes);
		if (rawResults != null) {
			// Whichever row of a pair comes first in the results is kept; later ones are collected
			// for deletion. Example: three rows for student 2 in subject 5 → two ids collected and
			// 2 returned.
			Set<IntPair> pairs = new HashSet<>();
			Set<Integer> aaToDelete = new HashSet<>();
			for (Object[] resultArray : rawResults) {
				IntPair pair = new IntPair((Integer) resultArray[1], (Integer) resultArray[2]);
				if (pairs.contains(pair)) {
					// Esta relación está repetida: añadir su _id a aaToDelete.
					aaToDelete.add((Integer) resultArray[0]);
				} else {
					pairs.add(pair);
				}
			}
			// Closing releases the underlying cursor before the delete runs.
			rawResults.close();
			int aaDeleted = 0;
			if (!aaToDelete.isEmpty()) {
				aaDeleted = aaToDelete.size();
				aaDao.deleteIds(aaToDelete);
			}
			return aaDeleted;
		}
		return 0;
	}

}
