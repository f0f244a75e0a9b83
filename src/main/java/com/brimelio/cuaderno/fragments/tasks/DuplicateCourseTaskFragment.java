/*
 * Duplicates one subject through DbCopier, passing argSufix along, and returns a one-element array
 * with the new subject's id. Only the first id from getIds is used.
 */
package com.brimelio.cuaderno.fragments.tasks;

import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.database.DbCopier;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;

import java.sql.SQLException;

public class DuplicateCourseTaskFragment extends TaskFragment {

	@Override
	public Object call() throws SQLException {
		DatabaseHelper db = getDatabase();
		int[] ids = null;
		int[] idAsignaturas = getIds();
		String sufix = null;

		if (getArguments() != null) {
			sufix = getArguments().getString("argSufix");
		}

		// Returns null when there is no database, the id array is null or empty, the first id is
		// not positive, or copyAsignatura returns null.
		if (db != null && idAsignaturas != null && idAsignaturas.length > 0 && idAsignaturas[0] > 0) {
			Asignatura asig = DbCopier.copyAsignatura(db, idAsignaturas[0], sufix);
			if (asig != null) {
				ids = new int[1];
				ids[0] = asig.getId();
			}
		}
		return ids;
	}

	@Override
	public final int getTitleResId() {
		return R.string.dialog_duplicate_course_title;
	}

	@Override
	public final int getErrorResId() {
		return R.string.dialog_duplicate_course_message;
	}
}
