/*
 * Click handler that passes the id of NotasActivity's selectedAlumno to openAlumno.
 */
package com.brimelio.cuaderno;

import android.view.View;

/**
 * Opens the record of the selected student.
 */
final class NotasSelectClickListener implements View.OnClickListener
{
	NotasSelectClickListener(NotasActivity activity)
	{
		this.activity = activity;
	}

	public final void onClick(View v)
	{
		// A click while no student is selected does nothing.
		if (activity.selectedAlumno != null) {
			activity.openAlumno(activity.selectedAlumno.getId());
		}
	}

	private final NotasActivity activity;
}
