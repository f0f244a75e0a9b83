/*
 * Deletes students, subjects, evaluations, criteria and tasks together with the rows that
 * reference them, using the daos supplied by a DatabaseHelper. The public batch methods loop over
 * id arrays; deleteSubjects reuses deleteStudents, deleteEvaluation and deleteTask, and
 * deleteEvaluation reuses deleteCriterion. Each path removes dependent rows before the parent row
 * is deleted by id. The batch methods return true whenever no SQLException is thrown.
 * deleteMatchingNotas is separate: it removes the grades a given grade shares, by subject,
 * evaluation, criterion and date, with every student who has the same color2.
 */
package com.brimelio.cuaderno.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.modelo.cursos.Criterio;
import com.brimelio.cuaderno.modelo.cursos.Evaluacion;
import com.brimelio.cuaderno.modelo.cursos.Tarea;
import com.brimelio.cuaderno.modelo.datos.Nota;
import com.brimelio.cuaderno.modelo.datos.NotaTarea;

import java.sql.SQLException;
import java.util.List;

/**
 * Gathers the cascade deletion paths across the entity graph. Each
 * {@code deleteX} method removes an entity and the records that hang off it,
 * and the methods call each other where one deletion cascades into another
 * (e.g. deleting a subject cascades into its evaluations and tasks).
 */
public final class CascadeDeleter {

	// borra los alumnos y todos sus registros asociados
	public static boolean deleteStudents(DatabaseHelper db, int[] alumno_ids)
			throws SQLException {
		// A null array makes this loop throw NullPointerException, and an empty array deletes
		// nothing but still returns true. For each id, nine dependent tables are cleared by
		// alumno_id before the student row itself is deleted.
		for (int alumno_id : alumno_ids) {
			// Each block below repeats one pattern: take a fresh delete builder from the dao,
			// filter it on alumno_id, and run the prepared delete.
			Dao alumnoAsignaturaDao = db.getAlumnoAsignaturaDao();
			DeleteBuilder alumnoAsignaturaDeleteBuilder = alumnoAsignaturaDao
					.deleteBuilder();
			Where aaWhere = alumnoAsignaturaDeleteBuilder.where();
			aaWhere.eq("alumno_id", alumno_id);
			alumnoAsignaturaDeleteBuilder.setWhere(aaWhere);
			alumnoAsignaturaDao.delete(alumnoAsignaturaDeleteBuilder.prepare());

			Dao anotacionAlumnoDao = db.getAnotacionAlumnoDao();
			DeleteBuilder anotacionAlumnoDeleteBuilder = anotacionAlumnoDao
					.deleteBuilder();
			Where anWhere = anotacionAlumnoDeleteBuilder.where();
			anWhere.eq("alumno_id", alumno_id);
			anotacionAlumnoDeleteBuilder.setWhere(anWhere);
			anotacionAlumnoDao.delete(anotacionAlumnoDeleteBuilder.prepare());

			Dao asistenciaDao = db.getAsistenciaDao();
			DeleteBuilder asistenciaDeleteBuilder = asistenciaDao
					.deleteBuilder();
			Where asistenciaWhere = asistenciaDeleteBuilder.where();
			asistenciaWhere.eq("alumno_id", alumno_id);
			asistenciaDeleteBuilder.setWhere(asistenciaWhere);
			asistenciaDao.delete(asistenciaDeleteBuilder.prepare());

			Dao estadoAlumnoDao = db.getEstadoAlumnoDao();
			DeleteBuilder estadoAlumnoDeleteBuilder = estadoAlumnoDao
					.deleteBuilder();
			Where estadoAWhere = estadoAlumnoDeleteBuilder.where();
			estadoAWhere.eq("alumno_id", alumno_id);
			estadoAlumnoDeleteBuilder.setWhere(estadoAWhere);
			estadoAlumnoDao.delete(estadoAlumnoDeleteBuilder.prepare());

			Dao<Nota, Integer> notaDao = db.getNotaDao();
			DeleteBuilder<Nota, Integer> notaDeleteBuilder = notaDao
					.deleteBuilder();
			Where<Nota, Integer> notaWhere = notaDeleteBuilder.where();
			notaWhere.eq("alumno_id", alumno_id);
			notaDeleteBuilder.setWhere(notaWhere);
			notaDao.delete(notaDeleteBuilder.prepare());

			Dao<NotaTarea, Integer> notaTareaDao = db.getNotaTareaDao();
			DeleteBuilder<NotaTarea, Integer> notaTareaDeleteBuilder = notaTareaDao
					.deleteBuilder();
			Where<NotaTarea, Integer> notaTareaWhere = notaTareaDeleteBuilder
					.where();
			notaTareaWhere.eq("alumno_id", alumno_id);
			notaTareaDeleteBuilder.setWhere(notaTareaWhere);
			notaTareaDao.delete(notaTareaDeleteBuilder.prepare());

			Dao celdaTareaDao = db.getCeldaTareaDao();
			DeleteBuilder celdaTareaDeleteBuilder = celdaTareaDao
					.deleteBuilder();
			Where celdaTareaWhere = celdaTareaDeleteBuilder
					.where();
			celdaTareaWhere.eq("alumno_id", alumno_id);
			celdaTareaDeleteBuilder.setWhere(celdaTareaWhere);
			celdaTareaDao.delete(celdaTareaDeleteBuilder.prepare());

			Dao contactoDao = db.getContactoDao();
			DeleteBuilder contactoDeleteBuilder = contactoDao
					.deleteBuilder();
			Where contactoWhere = contactoDeleteBuilder
					.where();
			contactoWhere.eq("alumno_id", alumno_id);
			contactoDeleteBuilder.setWhere(contactoWhere);
			contactoDao.delete(contactoDeleteBuilder.prepare());

			Dao informacionDao = db.getInformacionDao();
			DeleteBuilder informacionDeleteBuilder = informacionDao
					.deleteBuilder();
			Where informacionWhere = informacionDeleteBuilder
					.where();
			informacionWhere.eq("alumno_id", alumno_id);
			informacionDeleteBuilder.setWhere(informacionWhere);
			informacionDao.delete(informacionDeleteBuilder.prepare());

			// por ultimo borramos el alumno
			Dao alumnoDao = db.getAlumnoDao();
			// This runs last, so no row removed above still points at a student that is already
			// gone.
			alumnoDao.deleteById(alumno_id);
		}
		// The result is always true; failures surface only as SQLException.
		return true;
	}

	// borra las asignaturas. Si borrarAlumnosSinAsignatura, borra tambien los alumnos
	// cuya unica asignatura es la que se borra.
	public static boolean deleteSubjects(DatabaseHelper db, int[] asignaturas_ids, boolean borrarAlumnosSinAsignatura)
			throws SQLException {
		// A null array is treated as nothing to delete, and the database is not touched.
		if (asignaturas_ids == null) {
			return true;
		}

		for (int asignatura_id : asignaturas_ids) {
			Dao alumnoAsignaturaDao = db.getAlumnoAsignaturaDao();
			// This query must run before the enrollment rows are deleted further down, or it would
			// find no students. It picks students enrolled in this subject who have no enrollment
			// in any other subject. Example: with ids {3, 5}, a student in both is kept while
			// subject 3 is processed. By subject 5 the student's row for 3 is already gone, so the
			// student is deleted then.
			if (borrarAlumnosSinAsignatura) {
				// The same id is bound to both placeholders, the outer equality and the inner
				// inequality.
				String[] arguments = {Integer.toString(asignatura_id),
						Integer.toString(asignatura_id)};
				GenericRawResults<Integer> result = alumnoAsignaturaDao
						.queryRaw(
								"SELECT alumno_id FROM alumnos_asignaturas WHERE asignatura_id = ? "
										+ "AND alumno_id NOT IN (SELECT alumno_id FROM alumnos_asignaturas WHERE asignatura_id <> ?)",
								new IdRowMapper(), arguments);
				List<Integer> students = result.getResults();
				// The raw results are closed once getResults has read every row into the list.
				result.close();
				if (students != null && !students.isEmpty()) {
					// The id list is copied into the int[] form that deleteStudents takes. That
					// call also removes those students' enrollments, so the delete below only
					// clears the remaining ones.
					int[] alumno_ids = new int[students.size()];
					int i = 0;
					for (int alumno_id : students) {
						alumno_ids[i++] = alumno_id;
					}
					deleteStudents(db, alumno_ids);
				}
			}
			DeleteBuilder alumnoAsignaturaDeleteBuilder = alumnoAsignaturaDao
					.deleteBuilder();
			Where where = alumnoAsignaturaDeleteBuilder.where();
			where.eq("asignatura_id", asignatura_id);
			alumnoAsignaturaDeleteBuilder.setWhere(where);
			alumnoAsignaturaDao.delete(alumnoAsignaturaDeleteBuilder.prepare());

			Dao<Evaluacion, Integer> evaluacionDao = db.getEvaluacionDao();
			// Each evaluation of the subject goes through deleteEvaluation, which also removes its
			// criteria and their grades.
			List<Evaluacion> evaluaciones = evaluacionDao.queryForEq("asignatura_id", asignatura_id);
			for (Evaluacion ev : evaluaciones) {
				deleteEvaluation(evaluacionDao,
						db.getCriterioDao(),
						db.getNotaDao(),
						ev.getId());
			}

			// borramos las tareas
			Dao<Tarea, Integer> tareaDao = db.getTareaDao();
			// Each task goes through deleteTask, which removes its task grades and color rows
			// first.
			List<Tarea> tareas = tareaDao.queryForEq("asignatura_id", asignatura_id);
			for (Tarea tarea : tareas) {
				deleteTask(tareaDao, db.getColorTareaDao(),
						db.getNotaTareaDao(), tarea.getId());
			}

			Dao anotacionAlumnoDao = db.getAnotacionAlumnoDao();
			DeleteBuilder anotacionAlumnoDeleteBuilder = anotacionAlumnoDao
					.deleteBuilder();
			Where anotacionAlumnoWhere = anotacionAlumnoDeleteBuilder.where();
			anotacionAlumnoWhere.eq("asignatura_id", asignatura_id);
			anotacionAlumnoDeleteBuilder.setWhere(anotacionAlumnoWhere);
			anotacionAlumnoDao.delete(anotacionAlumnoDeleteBuilder.prepare());

			Dao asistenciaDao = db.getAsistenciaDao();
			DeleteBuilder asistenciaDeleteBuilder = asistenciaDao
					.deleteBuilder();
			Where asistenciaWhere = asistenciaDeleteBuilder.where();
			asistenciaWhere.eq("asignatura_id", asignatura_id);
			asistenciaDeleteBuilder.setWhere(asistenciaWhere);
			asistenciaDao.delete(asistenciaDeleteBuilder.prepare());

			Dao diarioDao = db.getDiarioClaseDao();
			DeleteBuilder diarioDeleteBuilder = diarioDao
					.deleteBuilder();
			Where diarioWhere = diarioDeleteBuilder.where();
			diarioWhere.eq("asignatura_id", asignatura_id);
			diarioDeleteBuilder.setWhere(diarioWhere);
			diarioDao.delete(diarioDeleteBuilder.prepare());

			Dao estadoAlumnoDao = db.getEstadoAlumnoDao();
			DeleteBuilder estadoAlumnoDeleteBuilder = estadoAlumnoDao
					.deleteBuilder();
			Where estadoAlumnoWhere = estadoAlumnoDeleteBuilder.where();
			estadoAlumnoWhere.eq("asignatura_id", asignatura_id);
			estadoAlumnoDeleteBuilder.setWhere(estadoAlumnoWhere);
			estadoAlumnoDao.delete(estadoAlumnoDeleteBuilder.prepare());

			// ahora borramos la asignatura
			Dao<Asignatura, Integer> asignaturaDao = db.getAsignaturaDao();
			// The subject row is deleted only after all rows that reference it by asignatura_id.
			asignaturaDao.deleteById(asignatura_id);
		}

		return true;
	}

	// borra las evaluaciones
	public static boolean deleteEvaluations(DatabaseHelper db, int[] evaluaciones_ids)
			throws SQLException {
		// There is no null check here, so a null array throws NullPointerException.
		for (int evaluacion_id : evaluaciones_ids) {
			deleteEvaluation(db.getEvaluacionDao(),
					db.getCriterioDao(),
					db.getNotaDao(),
					evaluacion_id);
		}
		return true;
	}

	/**
	 * Criteria go first, each with its grades. Then other evaluations that name this one as their
	 * recuperacion have that reference cleared. Only then is the row deleted, so no evaluation is
	 * left pointing at a removed id. An id with no row still runs all three steps and simply
	 * matches nothing.
	 */
	private static void deleteEvaluation(Dao<Evaluacion, Integer> evaluacionDao,
										 Dao<Criterio, Integer> criterioDao,
										 Dao<Nota, Integer> notaDao,
			int evaluacion_id) throws SQLException {
		// primero borramos los criterios junto con sus notas
		List<Criterio> criterios = criterioDao.queryForEq("evaluacion_id", evaluacion_id);
		for (Criterio crit : criterios) {
			deleteCriterion(criterioDao, notaDao, crit.getId());
		}

		// quitamos la referencia de las evaluaciones que la tienen como recuperacion
		UpdateBuilder<Evaluacion, Integer> recupUpdate = evaluacionDao.updateBuilder();
		Where<Evaluacion, Integer> where = recupUpdate.where();
		where.eq("recuperacion_id", evaluacion_id);
		recupUpdate.setWhere(where);
		// This writes SQL NULL into recuperacion_id on every matching evaluation.
		recupUpdate.updateColumnValue("recuperacion_id", null);
		evaluacionDao.update(recupUpdate.prepare());

		// por ultimo borramos la evaluacion
		evaluacionDao.deleteById(evaluacion_id);
	}

	// borra los criterios
	public static boolean deleteCriteria(DatabaseHelper db, int[] criterios_ids)
			throws SQLException {
		// Both daos are fetched once and shared by every iteration.
		Dao<Criterio, Integer> criterioDao = db.getCriterioDao();
		Dao<Nota, Integer> notaDao = db.getNotaDao();
		for (int criterio_id : criterios_ids) {
			deleteCriterion(criterioDao, notaDao, criterio_id);
		}
		return true;
	}

	/**
	 * The criterion is looked up first, and an unknown id is skipped without error. For a found
	 * one, its grades are deleted by criterio_id. Next, recuperacion_id references to it from
	 * other criteria are set to null. The row is deleted last.
	 */
	private static void deleteCriterion(Dao<Criterio, Integer> criterioDao,
			Dao<Nota, Integer> notaDao, int criterio_id)
			throws SQLException {
		DeleteBuilder<Nota, Integer> notaDeleteBuilder = notaDao
				.deleteBuilder();
		// Only the existence check needs this lookup; the queries after it use the same id.
		Criterio crit = criterioDao.queryForId(criterio_id);
		if (crit != null) {
			Where<Nota, Integer> nWhere = notaDeleteBuilder.where();
			nWhere.eq("criterio_id", crit.getId());
			notaDeleteBuilder.setWhere(nWhere);
			notaDao.delete(notaDeleteBuilder.prepare());

			// quita la referencia de los criterios que lo tienen como recuperacion
			UpdateBuilder<Criterio, Integer> recupUpdate = criterioDao.updateBuilder();
			Where<Criterio, Integer> where = recupUpdate.where();
			where.eq("recuperacion_id", criterio_id);
			recupUpdate.setWhere(where);
			recupUpdate.updateColumnValue("recuperacion_id", null);
			criterioDao.update(recupUpdate.prepare());

			// por ultimo borramos el criterio
			criterioDao.deleteById(crit.getId());
		}
	}

	// borra las tareas
	public static boolean deleteTasks(DatabaseHelper db, int[] tareas_ids)
			throws SQLException {
		Dao<Tarea, Integer> tareaDao = db.getTareaDao();
		Dao colorTareaDao = db.getColorTareaDao();
		Dao<NotaTarea, Integer> notaTareaDao = db.getNotaTareaDao();
		for (int tarea_id : tareas_ids) {
			deleteTask(tareaDao, colorTareaDao, notaTareaDao, tarea_id);
		}
		return true;
	}

	/**
	 * The task is looked up first, and an unknown id is skipped. For a found one, its task grades
	 * and color rows are deleted by tarea_id, then the task entity itself. Each
	 * DeleteBuilder.delete() call runs the delete directly, with no separate prepare step.
	 */
	private static void deleteTask(Dao<Tarea, Integer> tareaDao,
			Dao colorTareaDao,
			Dao<NotaTarea, Integer> notaTareaDao, int tarea_id)
			throws SQLException {
		Tarea tarea = tareaDao.queryForId(tarea_id);
		if (tarea != null) {
			DeleteBuilder<NotaTarea, Integer> notaDeleteBuilder = notaTareaDao
					.deleteBuilder();
			Where<NotaTarea, Integer> notaWhere = notaDeleteBuilder.where();
			notaWhere.eq("tarea_id", tarea.getId());
			notaDeleteBuilder.setWhere(notaWhere);
			notaDeleteBuilder.delete();

			DeleteBuilder colorDeleteBuilder = colorTareaDao
					.deleteBuilder();
			Where colorWhere = colorDeleteBuilder.where();
			colorWhere.eq("tarea_id", tarea.getId());
			colorDeleteBuilder.setWhere(colorWhere);
			colorDeleteBuilder.delete();

			tareaDao.delete(tarea);
		}
	}

	/**
	 * The method returns quietly when the grade or any of its student, subject, evaluation or
	 * criterion references is null.
	 */
	public static void deleteMatchingNotas(DatabaseHelper db, Nota nota)
			throws SQLException {
		if (nota == null || nota.getAlumno() == null
				|| nota.getAsignatura() == null
				|| nota.getEvaluacion() == null
				|| nota.getCriterio() == null) {
			return;
		}
		// Refreshing loads the stored student fields, so getColor2 reads the persisted value.
		db.getAlumnoDao().refresh(nota.getAlumno());
		// Without a color2 on the student, nothing is deleted.
		if (nota.getAlumno().getColor2() != null) {
			// The four conditions are joined by the chained and() calls, so a grade must match
			// subject, evaluation, criterion and fecha all at once.
			QueryBuilder<Nota, Integer> qbNota = db.getNotaDao()
					.queryBuilder();
			Where<Nota, Integer> whereNotas = qbNota.where();
			whereNotas.eq("asignatura_id",
					nota.getAsignatura()).and();
			whereNotas.eq("evaluacion_id",
					nota.getEvaluacion()).and();
			whereNotas.eq("criterio_id", nota.getCriterio())
					.and();
			whereNotas.eq("fecha", nota.getFecha());
			qbNota.setWhere(whereNotas);

			// Joined with the grade query below, this limits matches to grades of students whose
			// color_2_id equals this student's. That set includes the given student's own matching
			// grades.
			QueryBuilder qbAlumno = db.getAlumnoDao()
					.queryBuilder();
			Where whereAlumnos = qbAlumno.where();
			whereAlumnos.eq("color_2_id",
					nota.getAlumno().getColor2());
			qbAlumno.setWhere(whereAlumnos);

			// join and perform query
			qbNota.join(qbAlumno);
			// Every grade the join returns is deleted in one dao call.
			List<Nota> notas = qbNota.query();
			if (notas != null) {
				db.getNotaDao().delete(notas);
			}
		}

	}
}
