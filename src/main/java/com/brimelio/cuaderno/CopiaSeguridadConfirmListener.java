/*
 * Dialog button handler that starts the import in CopiaSeguridadActivity, ignoring which button
 * was pressed.
 */
package com.brimelio.cuaderno;

import android.content.DialogInterface;

final class CopiaSeguridadConfirmListener implements DialogInterface.OnClickListener
{
	CopiaSeguridadConfirmListener(CopiaSeguridadActivity activity)
	{
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which)
	{
		activity.startImport();
	}
	
	final CopiaSeguridadActivity activity;
}
