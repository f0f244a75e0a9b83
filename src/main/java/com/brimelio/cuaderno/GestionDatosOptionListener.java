package com.brimelio.cuaderno;

import android.content.DialogInterface;

/**
 * Dialog handler that reports an option choice to the activity. The index of the chosen option is
 * not passed on.
 */
final class GestionDatosOptionListener implements DialogInterface.OnClickListener
{
	GestionDatosOptionListener(GestionDatosActivity activity)
	{
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
		GestionDatosActivity.startImportTask(activity);
	}
	
	final GestionDatosActivity activity;
}
