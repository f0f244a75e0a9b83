/*
 * Builds app dialogs: showLiteDialog shows a titled message whose OK button is handled by
 * LiteDialogClickListener and whose Cancel button has no listener, so it only dismisses.
 */
package com.brimelio.cuaderno.util;

import android.app.AlertDialog;
import android.content.Context;

import com.brimelio.cuaderno.lite.R;

/**
 * Métodos de acceso para mostrar determinados diálogos de la aplicación.
 * 
 */
public final class DialogHelper {
	public static AlertDialog.Builder createBuilder(Context context) {
		return new AlertDialog.Builder(context);
	}
	
	/**
	 * message is a string resource id.
	 */
	public static void showLiteDialog(Context context, int message) {
		AlertDialog.Builder builder = createBuilder(context);
		builder.setTitle(R.string.version_lite_dialogo_titulo);
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, new LiteDialogClickListener(context));
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();
	}
}
