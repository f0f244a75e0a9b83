/*
 * Dialog button handler that opens InicioActivity's main screen whichever button was pressed.
 */
package com.brimelio.cuaderno;

import android.content.DialogInterface;

final class InicioDialogListener implements DialogInterface.OnClickListener
{
	final InicioActivity activity;

	InicioDialogListener(InicioActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		activity.openMainScreen();
	}
}
