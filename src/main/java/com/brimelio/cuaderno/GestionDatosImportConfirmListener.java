package com.brimelio.cuaderno;

import android.content.DialogInterface;

/**
 * Dialog handler for the OK button of the import confirmation: it starts the import in the
 * activity. Which button was pressed is not passed on.
 */
final class GestionDatosImportConfirmListener implements DialogInterface.OnClickListener
{
	GestionDatosImportConfirmListener(GestionDatosActivity activity)
	{
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
		// startImportTask is called on the class with the activity as argument, because the method
		// is static.
		GestionDatosActivity.startImportTask(activity);
	}
	
	final GestionDatosActivity activity;
}
