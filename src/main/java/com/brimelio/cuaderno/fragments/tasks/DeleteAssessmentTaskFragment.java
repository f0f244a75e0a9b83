/*
 * TaskFragment whose call deletes the evaluations named by getIds through CascadeDeleter. It
 * returns those same ids, or null when getDatabase gives no database, and supplies its title and
 * error string resources.
 */
package com.brimelio.cuaderno.fragments.tasks;

import com.brimelio.cuaderno.database.CascadeDeleter;
import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.lite.R;

import java.sql.SQLException;

public class DeleteAssessmentTaskFragment extends TaskFragment {

	@Override
	public Object call() throws SQLException {
		DatabaseHelper db = getDatabase();
		int[] ids = null;
		if (db != null) {
			CascadeDeleter.deleteEvaluations(db, getIds());
			ids = getIds();
		}
		return ids;
	}

	@Override
	public final int getTitleResId() {
		return R.string.dialogo_eliminar_evaluaciones_titulo;
	}

	@Override
	public final int getErrorResId() {
		return R.string.dialogo_eliminar_evaluaciones_mensaje;
	}

}
