/*
 * Duplicates one criterion through DbCopier into the evaluation given by argIdEvaluacion, passing
 * argSufix along. It returns a one-element array with the new criterion's id. Only the first id
 * from getIds is copied.
 */
package com.brimelio.cuaderno.fragments.tasks;

import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.database.DbCopier;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.cursos.Criterio;

import java.sql.SQLException;

public class DuplicateCriteriumTaskFragment extends TaskFragment {

	@Override
	public Object call() throws SQLException {
		DatabaseHelper db = getDatabase();
		int[] ids = null;
		int[] idCriterios = getIds();
		int idEval = 0;
		String sufix = null;

		if (getArguments() != null) {
			idEval = getArguments().getInt("argIdEvaluacion");
			sufix = getArguments().getString("argSufix");
		}

		// Returns null when there is no database, no usable first id, or copyCriterio returns
		// null. Missing arguments leave idEval at 0.
		if (db != null && idCriterios != null && idCriterios.length > 0 && idCriterios[0] > 0) {
			Criterio crit = DbCopier.copyCriterio(db, idEval, idCriterios[0], sufix);
			if (crit != null) {
				ids = new int[1];
				ids[0] = crit.getId();
			}
		}
		return ids;
	}

	@Override
	public final int getTitleResId() {
		return R.string.dialog_duplicate_criterium_title;
	}

	@Override
	public final int getErrorResId() {
		return R.string.dialog_duplicate_criterium_message;
	}

}
