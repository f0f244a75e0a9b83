/*
 * Duplicates one evaluation through DbCopier into the course given by argIdCurso, passing argSufix
 * along. It returns a one-element array holding the new evaluation's id. Only the first id from
 * getIds is used.
 */
package com.brimelio.cuaderno.fragments.tasks;

import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.database.DbCopier;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.cursos.Evaluacion;

import java.sql.SQLException;

public class DuplicateAssessmentTaskFragment extends TaskFragment {

	@Override
	public Object call() throws SQLException {
		DatabaseHelper db = getDatabase();
		int[] ids = null;
		int[] idEvaluaciones = getIds();
		int idCurso = 0;
		String sufix = null;

		// Without arguments, idCurso stays 0 and the suffix stays null, and both are still passed
		// to the copier.
		if (getArguments() != null) {
			idCurso = getArguments().getInt("argIdCurso");
			sufix = getArguments().getString("argSufix");
		}

		// Returns null when the database is missing, no id was given, the first id is not
		// positive, or the copy yields null.
		if (db != null && idEvaluaciones != null && idEvaluaciones.length > 0 && idEvaluaciones[0] > 0) {
			Evaluacion eval = DbCopier.copyEvaluacion(db, idCurso, idEvaluaciones[0], sufix);
			if (eval != null) {
				ids = new int[1];
				ids[0] = eval.getId();
			}
		}
		return ids;
	}

	@Override
	public final int getTitleResId() {
		return R.string.dialog_duplicate_assessment_title;
	}

	@Override
	public final int getErrorResId() {
		return R.string.dialog_duplicate_assessment_message;
	}

}
