package com.brimelio.cuaderno.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.List;

/**
 * Clase de utilidades para la aplicación.
 * 
 */
public final class AppUtils {
	/**
	 * Paired by index with calendarActivities; the two arrays must stay the same length and in the
	 * same order.
	 */
	private static final String[] calendarPackages = {
			"com.android.calendar",
			"com.htc.calendar",
			"com.google.android.calendar"
	};
	private static final String[] calendarActivities = {
			"com.android.calendar.LaunchActivity",
			"com.htc.calendar.LaunchActivity",
			"com.android.calendar.AllInOneActivity" };

	/**
	 * Localiza la aplicación de calendario.
	 * 
	 * @param context
	 *            Contexto para efectuar la búsqueda
	 * @return {@link Intent} o null si no se localiza el calendario
	 */
	public static Intent findCalendarIntent(Context context) {
		// The same Intent is reused; the component of the first match that resolves is what gets
		// returned.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		for (int i = 0; i < calendarPackages.length; i++) {
			intent.setComponent(new ComponentName(calendarPackages[i], calendarActivities[i]));
			// MATCH_DEFAULT_ONLY accepts only activities that declare the default category.
			List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
			if (activities != null && !activities.isEmpty()) {
				return intent;
			}
		}
		return null;
	}

	/**
	 * Indica si la aplicación se ejecuta con la versión LITE.
	 * 
	 * @param context Contexto
	 * @return True si es lite, false en caso contrario
	 */
	public static boolean isLiteVersion(Context context) {
		// The lite build is detected only by its package name.
		return "com.brimelio.cuaderno.lite".equals(context.getPackageName());
	}
	
	/**
	 * Copia la base de datos al directorio indicado como "cuaderno.db".
	 * 
	 * @return Archivo copiado o null si no existe la base de datos
	 */
	public static File copyDatabase(File targetDirectory, File dbFile) throws IOException {
		File destino = null;
		
		if (dbFile.exists()) {
			destino = new File(targetDirectory, "cuaderno.db");
			FileInputStream fis = new FileInputStream(dbFile);
			FileOutputStream fos = new FileOutputStream(destino);
			FileChannel origen = fis.getChannel();
			FileChannel canalDestino = fos.getChannel();
			// Copies from position 0 for the source's full size in one transfer.
			canalDestino.transferFrom(origen, 0, origen.size());
			// If the transfer throws, these close calls are skipped and the streams stay open.
			origen.close();
			fis.close();
			canalDestino.close();
			fos.close();
		}
		return destino;
	}
	
	/**
	 * Returns null when there is no PackageManager or the package name is not found.
	 */
	public static PackageInfo getPackageInfo(Context context) {
		PackageInfo info = null;
		PackageManager pm = context.getPackageManager();
		
		if (pm != null) {
			try {
				info = pm.getPackageInfo(context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				LogUtil.error("ApplicationUtil", e);
			}
		}
		return info;
	}
}
