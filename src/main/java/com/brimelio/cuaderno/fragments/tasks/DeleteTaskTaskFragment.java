/*
 * TaskFragment whose call deletes the tasks named by getIds through CascadeDeleter. It returns
 * those ids, or null when there is no database.
 */
package com.brimelio.cuaderno.fragments.tasks;

import com.brimelio.cuaderno.database.CascadeDeleter;
import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.lite.R;

import java.sql.SQLException;

public class DeleteTaskTaskFragment extends TaskFragment {

	@Override
	public Object call() throws SQLException {
		DatabaseHelper db = getDatabase();
		int[] ids = null;
		if (db != null) {
			CascadeDeleter.deleteTasks(db, getIds());
			ids = getIds();
		}
		return ids;
	}

	@Override
	public final int getTitleResId() {
		return R.string.dialog_delete_task_title;
	}

	@Override
	public final int getErrorResId() {
		return R.string.dialog_delete_task_message;
	}

}
