/*
 * Click handler that passes the id of the CalificarActivity's alumno to its openAlumno method.
 */
package com.brimelio.cuaderno;

import android.view.View;

/**
 * Opens the record of the activity's current student.
 */
final class CalificarSelectClickListener implements View.OnClickListener
{
	CalificarSelectClickListener(CalificarActivity activity)
	{
		this.activity = activity;
	}
	
	public final void onClick(View v)
	{
		// A click while alumno is null does nothing.
		if (activity.alumno != null) {
			activity.openAlumno(activity.alumno.getId());
		}
	}

	private final CalificarActivity activity;
}
