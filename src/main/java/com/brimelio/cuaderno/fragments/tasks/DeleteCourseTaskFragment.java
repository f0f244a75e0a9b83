/*
 * TaskFragment whose call deletes the subjects named by getIds through CascadeDeleter and returns
 * those ids. It returns null when there is no database.
 */
package com.brimelio.cuaderno.fragments.tasks;

import android.os.Bundle;

import com.brimelio.cuaderno.database.CascadeDeleter;
import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.lite.R;

import java.sql.SQLException;

public class DeleteCourseTaskFragment extends TaskFragment {

	@Override
	public Object call() throws SQLException {
		DatabaseHelper db = getDatabase();
		int[] ids = null;
		if (db != null) {
			// The flag passed to deleteSubjects stays false unless the arguments set
			// argDeleteStudents.
			boolean delAlumnos = false;
			Bundle args = getArguments();
			if (args != null) {
				delAlumnos = args.getBoolean("argDeleteStudents");
			}
			CascadeDeleter.deleteSubjects(db, getIds(), delAlumnos);
			ids = getIds();
		}
		return ids;
	}

	@Override
	public final int getTitleResId() {
		return R.string.dialogo_eliminar_asignaturas_titulo;
	}

	@Override
	public final int getErrorResId() {
		return R.string.dialogo_eliminar_asignaturas_mensaje;
	}
}
