/*
 * Deletes equivalence tables one id at a time. For each id that exists, its rows in the
 * equivalence DAO go first, then the table itself. Any asignatura rows that pointed at the table
 * then get tabla_equivalencia_id set to null. It returns getIds() when a database is available,
 * otherwise null.
 */
package com.brimelio.cuaderno.fragments.tasks;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.cursos.TablaEquivalencia;

import java.sql.SQLException;

public class DeleteQualificationTaskFragment extends TaskFragment {

	@Override
	public Object call() throws SQLException {
		DatabaseHelper db = getDatabase();
		int[] ids = null;
		if (db != null) {
			for (int id : getIds()) {
				Dao equivDao = db.getEquivalenciaDao();
				DeleteBuilder delBuilderEquiv = equivDao.deleteBuilder();
				TablaEquivalencia tabEquiv = (TablaEquivalencia) db.getTablaEquivalenciaDao().queryForId(id);
				// Ids with no matching table are skipped without error, yet they still appear in
				// the returned array.
				if (tabEquiv != null) {
					delBuilderEquiv.setWhere(delBuilderEquiv.where().eq("tabla_equivalencia_id", id));
					delBuilderEquiv.delete();
					db.getTablaEquivalenciaDao().deleteById(id);
					Dao dao = db.getAsignaturaDao();
					UpdateBuilder updateBuilder = dao.updateBuilder();
					updateBuilder.setWhere(updateBuilder.where().eq("tabla_equivalencia_id", id));
					// Nulling the column leaves those subjects referring to no table instead of to
					// a deleted id.
					updateBuilder.updateColumnValue("tabla_equivalencia_id", null);
					updateBuilder.update();
				}
			}
			ids = getIds();
		}
		return ids;
	}

	@Override
	public final int getTitleResId() {
		return R.string.dialogo_eliminar_equivalencias_titulo;
	}

	@Override
	public final int getErrorResId() {
		return R.string.dialogo_eliminar_equivalencias_mensaje;
	}

}
