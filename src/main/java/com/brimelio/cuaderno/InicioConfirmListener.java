/*
 * Dialog button handler that calls InicioActivity.showTaskOrDemo with true, unlike the ad
 * callbacks, which pass false.
 */
package com.brimelio.cuaderno;

import android.content.DialogInterface;

final class InicioConfirmListener	implements DialogInterface.OnClickListener
{
	final InicioActivity activity;

	InicioConfirmListener(InicioActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		activity.showTaskOrDemo(true);
	}
}
