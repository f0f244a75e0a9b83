/*
 * Deletes the task columns listed by getIds. Each column's cells are removed by columna_tarea_id
 * before the column row is deleted by id. The work runs only when argIdTask is positive; that id
 * gates the work but is not used in the delete filters. It returns the ids, or null when the
 * database or a positive task id is missing.
 */
package com.brimelio.cuaderno.fragments.tasks;

import android.os.Bundle;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.lite.R;

import java.sql.SQLException;

public class DeleteTaskColumnsTaskFragment extends TaskFragment {

	@Override
	public Object call() throws SQLException {
		DatabaseHelper db = getDatabase();
		int[] ids = null;
		if (db != null) {
			Bundle args = getArguments();
			int idTask = args == null ? 0 : args.getInt("argIdTask");
			if (idTask > 0) {
				ids = getIds();
				Dao cellDao = db.getCeldaTareaDao();
				Dao columnDao = db.getColumnaTareaDao();
				// A null id array skips the loop but still returns getIds(), which is null.
				if (ids != null) {
					for (int id : ids) {
						DeleteBuilder cellDeleteBuilder = cellDao.deleteBuilder();
						cellDeleteBuilder.setWhere(cellDeleteBuilder.where().eq("columna_tarea_id", id));
						// Cells are deleted before their column so that no cell is left referring
						// to a removed column.
						cellDeleteBuilder.delete();
						columnDao.deleteById(id);
					}
				}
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
		return R.string.dialogo_eliminar_columnas_tareas;
	}

}
