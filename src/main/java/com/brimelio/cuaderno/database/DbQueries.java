/*
 * Builds the ordered, filtered reads used across the app, mostly with ORMLite QueryBuilder and
 * some with raw SQL. Many helpers read an id of zero or less either as "no filter" or as "rows
 * with no parent", and each helper decides which. Ties in sort order are broken by _id so lists
 * stay stable between reads. Raw-SQL helpers declare column DataTypes, walk GenericRawResults,
 * fold the rows into arrays, maps or a StudentIndex, and close the results afterwards.
 */
package com.brimelio.cuaderno.database;

import android.util.SparseArray;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.brimelio.cuaderno.util.LogUtil;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.modelo.cursos.Horario;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class DbQueries {

	/**
	 * Returns a subject's evaluations sorted by orden, then by id.
	 */
	public static List findEvaluacionesByAsignatura(Dao dao, int asignatura_id) throws SQLException {
		QueryBuilder qb = dao.queryBuilder();
		qb.setWhere(qb.where().eq("asignatura_id", asignatura_id));
		qb.orderBy("orden", true);
		qb.orderBy("_id", true);	// Para evitar que aparezcan en distinto orden.
		return dao.query(qb.prepare());
	}

	/**
	 * With incluir_tareas false, only criteria whose tarea_id is null are returned.
	 */
	public static List findCriteriosByEvaluacion(Dao dao, int evaluacion_id, boolean incluir_tareas) throws SQLException {
		QueryBuilder qb = dao.queryBuilder();
		Where where = qb.where().eq("evaluacion_id", evaluacion_id);
		if (!incluir_tareas) {
			where.and().isNull("tarea_id");	// Excluir tareas de evaluación.
		}
		qb.setWhere(where);
		qb.orderBy("orden", true);
		qb.orderBy("_id", true);	// Para evitar que aparezcan en distinto orden.
		return dao.query(qb.prepare());
	}

	/**
	 * A criterio_id or alumno_id of zero or less skips that filter; the flag puts and() only
	 * between two conditions.
	 */
	public static List findNotasByCriterioAlumno(Dao dao, int criterio_id, int alumno_id, boolean order_by_date) throws SQLException {
		QueryBuilder qb = dao.queryBuilder();
		Where where = qb.where();
		boolean and = false;
		if (criterio_id > 0) {
			where.eq("criterio_id", criterio_id);
			and = true;
		}
		if (alumno_id > 0) {
			if (and) where.and();
			where.eq("alumno_id", alumno_id);
		}
		qb.setWhere(where);
		if (order_by_date) {
			qb.orderBy("fecha", true);
		}
		return dao.query(qb.prepare());
	}

	/**
	 * Joins the ids with OR, so {3, 7} becomes _id = 3 OR _id = 7, caps results at the set size
	 * and sorts by fecha, which the entity must have.
	 */
	public static List findByIds(Dao dao, Set ids) throws SQLException {
		QueryBuilder qb = dao.queryBuilder();
		Where where = qb.where();
		boolean fl_or = false;
		for (Object id : ids) {
			if (fl_or) {
				where.or();
			}
			where.eq("_id", id);
			fl_or = true;
		}
		qb.setWhere(where);
		qb.limit((long) ids.size());
		qb.orderBy("fecha", true);
		return dao.query(qb.prepare());
	}

	/**
	 * Each filter applies only when its id is positive or both dates are given; the flag chains
	 * them with and(). With no filter the where is dropped and every attendance is read.
	 */
	public static List findAsistenciasFiltradas(Dao dao_alumnos, Dao dao_asistencias, int alumno_id, int asignatura_id, int evaluacion_id,
										  Date from, Date to, int order) throws SQLException {
		QueryBuilder qb_asistencias = dao_asistencias.queryBuilder();
		Where where = qb_asistencias.where();
		boolean add_and = false;	// Necesario para formular correctamente la query.
		if (asignatura_id > 0) {
			where.eq("asignatura_id", asignatura_id);
			add_and = true;
		}
		if (evaluacion_id > 0) {
			if (add_and) where.and();
			where.eq("evaluacion_id", evaluacion_id);
			add_and = true;
		}
		// A range with only one bound is ignored.
		if (from != null && to != null) {
			if (add_and) where.and();
			where.ge("fecha", from).and().le("fecha", to);
			add_and = true;
		}
		if (alumno_id > 0) {
			if (add_and) where.and();
			where.eq("alumno_id", alumno_id);
			add_and = true;
		}
		qb_asistencias.setWhere(add_and ? where : null);
		if (order == 0) {	// Ordenar por alumno.
			QueryBuilder qb_alumnos = dao_alumnos.queryBuilder();
			// Joining the students table lets the attendances be sorted by surnames and name with
			// the device's locale collation.
			qb_alumnos.orderByRaw("apellido1 COLLATE LOCALIZED ASC, apellido2 COLLATE LOCALIZED ASC, nombre COLLATE LOCALIZED ASC");
			qb_asistencias.join(qb_alumnos);
		} else {
			// Any order other than 0 lists the newest attendance first.
			qb_asistencias.orderBy("fecha", false);	// Order desc.
		}

		return qb_asistencias.query();
	}

	/**
	 * Tasks sorted alphabetically by name, then by id.
	 */
	public static List findTareasByAsignatura(Dao dao, int asignatura_id) throws SQLException {
		QueryBuilder qb = dao.queryBuilder();
		qb.setWhere(qb.where().eq("asignatura_id", asignatura_id));
		qb.orderBy("nombre", true);
		qb.orderBy("_id", true);	// Para evitar que aparezcan en distinto orden.
		return dao.query(qb.prepare());
	}

	public static List findTareasByAsignaturaEvaluacion(Dao dao, int asignatura_id, int evaluacion_id) throws SQLException {
		QueryBuilder qb = dao.queryBuilder();
		Where where = qb.where().eq("asignatura_id", asignatura_id);
		where.and();
		// Zero selects the subject's tasks that have no evaluation.
		if (evaluacion_id == 0) {
			where.isNull("evaluacion_id");
		} else {
			where.eq("evaluacion_id", evaluacion_id);
		}
		qb.setWhere(where);
		qb.orderBy("nombre", true);
		qb.orderBy("_id", true);	// Para evitar que aparezcan en distinto orden.
		return dao.query(qb.prepare());
	}

	/**
	 * Returns only a task's active colour equivalences and logs the generated SQL before running
	 * it.
	 */
	public static List findColorTareasActivas(Dao dao, int tarea_id) throws SQLException {
		QueryBuilder qb = dao.queryBuilder();
		qb.setWhere(qb.where().eq("tarea_id", tarea_id).and().eq("activa", true));
		qb.orderBy("_id", true); // Para evitar resultados aleatorios.
		PreparedQuery pq = qb.prepare();
		LogUtil.debug("QueryUtil", pq.getStatement(), null);
		return dao.query(pq);
	}

	/**
	 * Custom columns of a task in their stored order.
	 */
	public static List findColumnasByTarea(Dao dao, int tarea_id) throws SQLException {
		QueryBuilder qb = dao.queryBuilder();
		qb.setWhere(qb.where().eq("tarea_id", tarea_id));
		qb.orderBy("orden", true);
		return dao.query(qb.prepare());
	}

	public static List findNotasByAsignaturaTarea(Dao dao, int asignatura_id, int tarea_id, int alumno_id) throws SQLException {
		QueryBuilder qb = dao.queryBuilder();
		Where where = qb.where().eq("asignatura_id", asignatura_id).and().eq("tarea_id", tarea_id);	// Limitar por tarea.
		// A positive alumno_id limits to that student; otherwise every student's marks for the
		// task are returned, excluding rows with no student.
		if (alumno_id > 0) {
			where.and().eq("alumno_id", alumno_id);	// Limitar por alumno.
		} else {
			where.and().isNotNull("alumno_id");	// Evitar las notas sin alumno.
		}
		qb.setWhere(where);
		return dao.query(qb.prepare());
	}

	/**
	 * Unlike attendance filtering, each date bound applies on its own, and results come newest
	 * first.
	 */
	public static List findNotasByAsignaturaFecha(Dao dao, int asignatura_id, Date from, Date to) throws SQLException {
		QueryBuilder qb = dao.queryBuilder();
		Where where = qb.where();
		// Si asignatura_id es 0, notas sin asignatura:
		if (asignatura_id == 0) {
			where.isNull("asignatura_id");
		} else {
			where.eq("asignatura_id", asignatura_id);
		}
		if (from != null) {
			where.and().ge("fecha", from);
		}
		if (to != null) {
			where.and().le("fecha", to);
		}
		qb.setWhere(where);
		qb.orderBy("fecha", false);
		return dao.query(qb.prepare());
	}

	public static List findAlumnosByAsignatura(DatabaseHelper dbHelper, int asignatura_id) throws SQLException {
		String apellidos = "apellido1" + " COLLATE LOCALIZED ASC, " +
				"apellido2" + " COLLATE LOCALIZED ASC, " +
				"nombre" + " COLLATE LOCALIZED ASC";

		Dao daoAlumnos = dbHelper.getAlumnoDao();
		Dao daoAlumnoAsignatura = dbHelper.getAlumnoAsignaturaDao();
		List alumnos;

		// Zero returns every student, a positive id that subject's students via the join table,
		// and a negative id students with no subject row at all; all are sorted by surnames and
		// name.
		if (asignatura_id == 0) {	// Devolver todos los alumnos
			QueryBuilder qb = daoAlumnos.queryBuilder();
			qb.orderByRaw(apellidos);
			alumnos = daoAlumnos.query(qb.prepare());
		} else if (asignatura_id > 0) {	// Alumnos de una asignatura
			QueryBuilder qb = daoAlumnoAsignatura.queryBuilder();
			qb.setWhere(qb.where().eq("asignatura_id", asignatura_id));
			alumnos = daoAlumnos.query(daoAlumnos.queryBuilder()
					.join(qb).orderByRaw(apellidos).prepare());
		} else {	// Alumnos sin asignatura
			QueryBuilder qb = daoAlumnos.queryBuilder();
			QueryBuilder qba = daoAlumnoAsignatura.queryBuilder();
			qba.distinct().selectColumns("alumno_id");
			// The subquery lists every student id present in alumnos_asignaturas, so notIn keeps
			// only students absent from it.
			qb.setWhere(qb.where().notIn("_id", qba));
			alumnos = daoAlumnos.query(qb.orderByRaw(apellidos).prepare());
		}
		return alumnos;
	}

	public static StudentIndex loadAlumnosConAsignaturas(DatabaseHelper dbHelper) throws SQLException {
		StudentIndex studentIndex = new StudentIndex();

		DataType[] dataTypes = new DataType[] {DataType.INTEGER, DataType.STRING, DataType.STRING,
				DataType.STRING, DataType.STRING, DataType.INTEGER};
		// The left outer join returns one row per student-subject pair and a single row with a
		// null subject for students without one.
		String queryAlumnosAsignaturas = "SELECT a._id, a.nombre, a.apellido1, a.apellido2, a.foto, aa.asignatura_id " +
				"FROM alumnos a " +
				"LEFT OUTER JOIN  alumnos_asignaturas aa ON a._id = aa.alumno_id " +
				"ORDER BY apellido1 COLLATE LOCALIZED ASC, apellido2 COLLATE LOCALIZED ASC, nombre COLLATE LOCALIZED ASC";
		GenericRawResults<Object[]> rawResults = dbHelper.getAlumnoAsignaturaDao().queryRaw(queryAlumnosAsignaturas, dataTypes);
		if (rawResults != null) {
			SparseArray<Alumno> alumnosMap = new SparseArray<>();
			List<Alumno> alumnos = new ArrayList<>();
			Iterator<Object[]> resultIterator = rawResults.iterator();
			while (resultIterator.hasNext()) {
				Object[] results = resultIterator.next();
				int alumnoId = (int) results[0];
				// A student appearing in several rows is built once. Example: student 5 in
				// subjects 2 and 3 yields one Alumno added to lists 2 and 3, and once to alumnos.
				Alumno alumno = alumnosMap.get(alumnoId);
				if (alumno == null) {
					String nombre = (String) results[1];
					String apellido1 = (String) results[2];
					String apellido2 = (String) results[3];
					String foto = (String) results[4];

					alumno = new Alumno(alumnoId);
					alumno.setNombre(nombre);
					alumno.setApellido1(apellido1);
					alumno.setApellido2(apellido2);
					alumno.setFoto(foto);
					alumnosMap.put(alumnoId, alumno);
					alumnos.add(alumno);
				}
				// Students without a subject are filed under key 0, which getAlumnosSinAsignatura
				// reads.
				if (results[5] == null) {	// Sin asignatura:
					studentIndex.addAlumnoToAsignatura(0, alumno);
				} else {
					int asignaturaId = (int) results[5];
					studentIndex.addAlumnoToAsignatura(asignaturaId, alumno);
				}
			}
			// If the raw query gives no results, alumnos stays null in the index.
			studentIndex.alumnos = alumnos;
			rawResults.close();
		}
		return studentIndex;
	}

	public static List findAllByNombre(Dao dao) throws SQLException {
		QueryBuilder qb = dao.queryBuilder();
		qb.orderByRaw("nombre COLLATE LOCALIZED ASC");
		return dao.query(qb.prepare());
	}

	public static List findEquivalenciasByTabla(Dao dao, int tabla_id) throws SQLException {
		QueryBuilder qb = dao.queryBuilder();
		qb.where().eq("tabla_equivalencia_id", tabla_id);
		// Equivalences of a table sorted by their minimo value, smallest first.
		qb.orderBy("minimo", true);
		return dao.query(qb.prepare());
	}

	/**
	 * Returns the subject's base, or 10 when the subject is missing or the query fails.
	 */
	public static int getBaseAsignatura(Dao dao, int asignatura_id) {
		try {
			Asignatura asignatura = (Asignatura) dao.queryForId(asignatura_id);
			if (asignatura != null) {
				return asignatura.getBase();
			}
		} catch (SQLException e) {
			LogUtil.error("AlumnoFragment", e);
		}
		return 10;
	}

	// HORARIO
	public static List findHorarioByDia(DatabaseHelper dbHelper, int dia)  throws SQLException {
		Dao dao_horario = dbHelper.getHorarioDao();
		QueryBuilder qb = dao_horario.queryBuilder();
		qb.setWhere(qb.where().eq("dia", dia));
		qb.orderBy("ordenHora", true);
		return dao_horario.query(qb.prepare());
	}

	// Va devolviendo cuántas clases hay cada día:
	public static int[] countHorarioPorDia(DatabaseHelper dbHelper) throws SQLException {
		// One counter per entry of Horario.DIAS; days with no classes stay 0. Example: rows (0, 3)
		// and (2, 1) give [3, 0, 1, ...].
		int[] dias = new int[Horario.DIAS.length];
		String queryHorarioPorDia = "SELECT dia, COUNT(_id) FROM horario GROUP BY dia ORDER BY dia ASC";
		DataType[] dataTypes = new DataType[] {DataType.INTEGER, DataType.INTEGER};
		GenericRawResults<Object[]> rawResults = dbHelper.getHorarioDao().queryRaw(queryHorarioPorDia, dataTypes);
		Integer dia, clases;
		if (rawResults != null) {
			for (Object[] resultArray : rawResults) {
				dia = (Integer) resultArray[0];
				clases = (Integer) resultArray[1];
				// Day numbers past the array's end are skipped.
				if (dia != null && clases != null && dia < dias.length) {
					dias[dia] = clases;
				}
			}
			rawResults.close();
		}
		return dias;
	}

	// ANOTACIONES
	public static SparseArray<boolean[]> findTiposAnotacionesNoVistas(DatabaseHelper dbHelper, int asignatura_id) throws SQLException {
		SparseArray<boolean[]> map = new SparseArray<>();
		// Grouping and ordering by student make each student's rows consecutive, which lets the
		// loop finish one student before the next.
		String queryTiposAnotaciones = "SELECT alumno_id, tipo " +
				"FROM anotacionalumno " +
				"WHERE asignatura_id = ? AND vista = 0 " +
				"GROUP BY alumno_id, tipo " +
				"ORDER BY alumno_id";
		DataType[] dataTypes = new DataType[] {DataType.INTEGER, DataType.INTEGER};
		GenericRawResults<Object[]> rawResults = dbHelper.getContactoDao().queryRaw(queryTiposAnotaciones, dataTypes,
				Integer.toString(asignatura_id));
		Integer currentAlumnoId = null, alumno_id, tipo;
		boolean[] currentArray = new boolean[3];
		if (rawResults != null) {
			for (Object[] resultArray : rawResults) {
				alumno_id = (Integer) resultArray[0];
				tipo = (Integer) resultArray[1];
				// A new student id means the previous student's flags are complete. Example: rows
				// (4, 0), (4, 2), (7, 1) store 4 → [true, false, true] before starting 7.
				if (!alumno_id.equals(currentAlumnoId)) {
					if (currentAlumnoId != null) {
						// Es un nuevo alumno; guardar el anterior:
						map.put(currentAlumnoId, currentArray);
						// y preparar el nuevo:
						currentArray = new boolean[3];
					}
					currentAlumnoId = alumno_id;
				}
				currentArray[tipo] = true;	// Hay un tipo más de anotación sin ver.
			}
			// The last student is never followed by a change of id, so it is stored after the
			// loop.
			if (currentAlumnoId != null) {
				// Guardar el último alumno.
				map.put(currentAlumnoId, currentArray);
			}
			rawResults.close();
		}
		return map;
	}

}
