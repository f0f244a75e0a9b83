/*
 * Removes students from one course without touching their other data. For each student id, it
 * deletes the rows matching both alumno_id and the course id from six DAOs in turn:
 * AlumnoAsignatura, AnotacionAlumno, Asistencia, EstadoAlumno, Nota and NotaTarea. Each DAO gets a
 * fresh delete builder per student. Rows for the same student in other courses remain, because
 * every filter also requires asignatura_id.
 */
package com.brimelio.cuaderno.fragments.tasks;

import android.os.Bundle;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.lite.R;

import java.sql.SQLException;

public class DeleteStudentsFromCourseTaskFragment extends TaskFragment {

	@Override
	public Object call() throws SQLException {
		DatabaseHelper db = getDatabase();
		int[] ids = null;
		if (db != null) {
			Bundle args = getArguments();
			// When arguments are missing or argIdCourse is not positive, nothing is deleted and
			// the method returns null. This guard means no delete ever filters on alumno_id alone.
			int idCurso = args == null ? 0 : args.getInt("argIdCourse");
			if (idCurso > 0) {
				for (int id : getIds()) {
					Dao alumnoAsignaturaDao = db.getAlumnoAsignaturaDao();
					DeleteBuilder alumnoAsignaturaDb = alumnoAsignaturaDao.deleteBuilder();
					// Both conditions are joined with and(). For example, student 7 in course 3
					// deletes only the rows where alumno_id = 7 and asignatura_id = 3.
					alumnoAsignaturaDb.setWhere(alumnoAsignaturaDb.where().eq("alumno_id", id).and().eq("asignatura_id", idCurso));
					alumnoAsignaturaDao.delete(alumnoAsignaturaDb.prepare());
					Dao noteDao = db.getAnotacionAlumnoDao();
					DeleteBuilder noteDb = noteDao.deleteBuilder();
					noteDb.setWhere(noteDb.where().eq("alumno_id", id).and().eq("asignatura_id", idCurso));
					noteDao.delete(noteDb.prepare());

					Dao assistDao = db.getAsistenciaDao();
					DeleteBuilder assistDb = assistDao.deleteBuilder();
					assistDb.setWhere(assistDb.where().eq("alumno_id", id).and().eq("asignatura_id", idCurso));
					assistDao.delete(assistDb.prepare());

					Dao statusDao = db.getEstadoAlumnoDao();
					DeleteBuilder statusDb = statusDao.deleteBuilder();
					statusDb.setWhere(statusDb.where().eq("alumno_id", id).and().eq("asignatura_id", idCurso));
					statusDao.delete(statusDb.prepare());

					Dao qualificationDao = db.getNotaDao();
					DeleteBuilder qualificationDb = qualificationDao.deleteBuilder();
					qualificationDb.setWhere(qualificationDb.where().eq("alumno_id", id).and().eq("asignatura_id",
							idCurso));
					qualificationDao.delete(qualificationDb.prepare());

					Dao taskDao = db.getNotaTareaDao();
					DeleteBuilder taskDb = taskDao.deleteBuilder();
					taskDb.setWhere(taskDb.where().eq("alumno_id", id).and().eq("asignatura_id", idCurso));
					taskDao.delete(taskDb.prepare());
				}
				// The ids are returned only when the course id was valid and every delete finished
				// without throwing.
				ids = getIds();
			}
		}
		return ids;
	}

	@Override
	public final int getTitleResId() {
		return R.string.dialogo_eliminar_alumnos_curso_titulo;
	}

	@Override
	public final int getErrorResId() {
		return R.string.dialogo_eliminar_alumnos_curso_mensaje;
	}
}
