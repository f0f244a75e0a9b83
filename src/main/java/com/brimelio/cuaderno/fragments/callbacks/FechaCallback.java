package com.brimelio.cuaderno.fragments.callbacks;

import com.brimelio.cuaderno.database.DatabaseHelper;

import java.util.Date;
import java.util.List;

/**
 * Host operations for a date-based list. Items are removed by id.
 */
public interface FechaCallback
{
	void setFecha(Date fecha);

	void setLista(List lista);

	DatabaseHelper getDbHelper();

	void removeItem(int id);
}
