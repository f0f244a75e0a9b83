/*
 * Routes app log calls to android.util.Log under one shared tag, prefixing each message with its
 * origin; the public helpers fix the level and pass log a message, a throwable or both.
 */
package com.brimelio.cuaderno.util;

import android.util.Log;

/**
 * Utilidades de logs.
 * 
 */
public final class LogUtil {
	private static final String TAG = "CuadernoProfesor";

	public static void debug(String origen, String mensaje, Throwable e) {
		log(Log.DEBUG, origen, mensaje, e);
	}

	public static void warn(String origen, String mensaje) {
		log(Log.WARN, origen, mensaje, null);
	}

	public static void warn(String origen, Throwable e) {
		log(Log.WARN, origen, null, e);
	}

	public static void error(String origen, String mensaje, Throwable e) {
		log(Log.ERROR, origen, mensaje, e);
	}

	public static void error(String origen, Throwable e) {
		log(Log.ERROR, origen, null, e);
	}

	/**
	 * Picks the Log method by level, using the throwable overload only when e is non-null; levels
	 * other than DEBUG, INFO, WARN and ERROR print nothing.
	 */
	private static void log(int nivel, String origen, String mensaje, Throwable e) {
		if (nivel == Log.VERBOSE) {
			return;
		} else if (nivel == Log.DEBUG) {
			if (e == null) {
				Log.d(TAG, buildMessage(origen, mensaje));
			} else {
				Log.d(TAG, buildMessage(origen, mensaje), e);
			}
		} else if (nivel == Log.INFO) {
			if (e == null) {
				Log.i(TAG, buildMessage(origen, mensaje));
			} else {
				Log.i(TAG, buildMessage(origen, mensaje), e);
			}
		} else if (nivel == Log.WARN) {
			if (e == null) {
				Log.w(TAG, buildMessage(origen, mensaje));
			} else {
				Log.w(TAG, buildMessage(origen, mensaje), e);
			}
		} else if (nivel == Log.ERROR) {
			if (e == null) {
				Log.e(TAG, buildMessage(origen, mensaje));
			} else {
				Log.e(TAG, buildMessage(origen, mensaje), e);
			}
		}
	}

	/**
	 * Returns origen alone when mensaje is null, otherwise "origen: mensaje " with a trailing
	 * space; for example, ("Net", "timeout") gives "Net: timeout ".
	 */
	private static String buildMessage(String origen, String mensaje) {
		StringBuilder sb = new StringBuilder(origen);
		if (mensaje != null) {
			sb.append(": ").append(mensaje).append(" ");
		}
		return sb.toString();
	}
}
