/*
 * Duplicates one task through DbCopier into the course given by argIdCurso, passing argSufix
 * along. It returns a one-element array with the new task's id. Only the first id from getIds is
 * copied.
 */
package com.brimelio.cuaderno.fragments.tasks;

import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.database.DbCopier;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.cursos.Tarea;

import java.sql.SQLException;

public class DuplicateTaskTaskFragment extends TaskFragment {

	@Override
	public Object call() throws SQLException {
		DatabaseHelper db = getDatabase();
		int[] ids = null;
		int[] idsTareas = getIds();
		int idCurso = 0;
		String sufix = null;

		if (getArguments() != null) {
			idCurso = getArguments().getInt("argIdCurso");
			sufix = getArguments().getString("argSufix");
		}

		// Returns null when there is no database, no usable first id, or copyTarea returns null.
		// Missing arguments leave idCurso at 0.
		if (db != null && idsTareas != null && idsTareas.length > 0 && idsTareas[0] > 0) {
			Tarea task = DbCopier.copyTarea(db, idCurso, idsTareas[0], sufix);
			if (task != null) {
				ids = new int[1];
				ids[0] = task.getId();
			}
		}
		return ids;
	}

	@Override
	public final int getTitleResId() {
		return R.string.dialog_duplicate_task_title;
	}

	@Override
	public final int getErrorResId() {
		return R.string.dialog_duplicate_task_message;
	}
}
