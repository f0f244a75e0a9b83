package com.brimelio.cuaderno.fragments.callbacks;

import com.brimelio.cuaderno.database.DatabaseHelper;

import java.util.Date;
import java.util.List;

/**
 * Host operations for the notices list. Notices are loaded from a date and shown by id.
 */
public interface AvisosCallback
{
	void loadAvisos(Date desde);

	/**
	 * Raw List: this interface does not fix the element type.
	 */
	void showAvisos(List avisos);

	DatabaseHelper getDbHelper();

	void showAviso(int avisoId);
}
