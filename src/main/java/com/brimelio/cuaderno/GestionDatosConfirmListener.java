/*
 * Dialog button handler that calls the static GestionDatosActivity.startDemoTask with the held
 * activity, ignoring the dialog and the button pressed.
 */
package com.brimelio.cuaderno;

import android.content.DialogInterface;

final class GestionDatosConfirmListener implements DialogInterface.OnClickListener
{
	GestionDatosConfirmListener(GestionDatosActivity activity)
	{
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
		GestionDatosActivity.startDemoTask(activity);
	}
	
	final GestionDatosActivity activity;
}
