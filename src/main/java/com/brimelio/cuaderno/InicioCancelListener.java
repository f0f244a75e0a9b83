/*
 * Cancelling the dialog, for example with the back key, makes InicioActivity open its main screen.
 */
package com.brimelio.cuaderno;

import android.content.DialogInterface;

final class InicioCancelListener implements DialogInterface.OnCancelListener
{
	final InicioActivity activity;

	InicioCancelListener(InicioActivity activity) {
		this.activity = activity;
	}

	public final void onCancel(DialogInterface dialog)
	{
		activity.openMainScreen();
	}
}
