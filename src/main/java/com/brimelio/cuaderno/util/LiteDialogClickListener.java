package com.brimelio.cuaderno.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * OK of the lite version dialog: opens the store page of the full version.
 */
final class LiteDialogClickListener implements DialogInterface.OnClickListener {

	private final Context context;

	LiteDialogClickListener(Context context) {
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// No FLAG_ACTIVITY_NEW_TASK is added, so the context must be an Activity; the button index
		// is ignored.
		context.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id=com.brimelio.cuaderno")));
	}
}
