package com.brimelio.cuaderno.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Utilidades para el almacenamiento
 * 
 */
public final class StorageUtils {
	private static final String CUADERNO_DIR = "/cuadernoProfesor";
	private static final String DATA_DIR = CUADERNO_DIR + "/datos";
	private static final String REPORT_DIR = CUADERNO_DIR + "/reports";
	private static final String PHOTO_DIR = CUADERNO_DIR + "/fotos";
	
	/**
	 * Obtiene la ruta al directorio del cuaderno.
	 * 
	 * @param tipo
	 *            Tipo de directorio buscado: 1 datos, 2 informes, 3 fotos,
	 *            otro valor el directorio base
	 * @return El archivo o null si no esta disponible.
	 */
	public static File getDirectory(int tipo) {
		boolean exists = false;
		String state = Environment.getExternalStorageState();

		// Only writable storage counts as available; read-only and other states give null.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// Se puede escribir
			exists = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// Solo lectura: no se puede usar
			exists = false;
		}

		if (exists) {
			// Si el tipo es 1 devolver la ruta de los datos
			String ruta = CUADERNO_DIR;
			if (tipo == 1) {
				ruta = DATA_DIR;
			} else if (tipo == 2) {
				ruta = REPORT_DIR;
			} else if (tipo == 3) {
				ruta = PHOTO_DIR;
			}
			// Built under the external storage root, and created if it is missing.
			File dir = new File(Environment.getExternalStorageDirectory(), ruta);
			if (dir.exists()) {
				return dir;
			} else {
				// When mkdirs fails, the method falls through to return null.
				if (dir.mkdirs()) {
					return dir;
				}
			}
			// No se ha podido crear el directorio
		}
		return null;
	}
	
	/**
	 * Obtiene la ruta al directorio temporal de trabajo.
	 * 
	 * @return Directorio o null si no se puede crear el temporal
	 */
	public static File getTempDirectory() {
		File directorio = null;
		File directorioBase = getDirectory(0);
		
		if (directorioBase != null) {
			directorio = new File(directorioBase, "temp");
			if (!directorio.exists()) {
				// mkdir is enough here because the base directory already exists.
				if (!directorio.mkdir()) {
					directorio = null;
				}
			}
		}
		
		return directorio;
	}
	
	/**
	 * Obtiene una instancia de File para un nombre de archivo indicado a partir del directorio de fotos del cuaderno 
	 * 
	 * @param nombre Nombre de archivo
	 * @return {@link File}
	 */
	public static File getFile(String nombre) {
		// Names resolve against the photos directory; null when storage is unavailable.
		File base = getDirectory(3);
		if (base == null) {
			return null;
		} else {
			return new File(base, nombre);
		}
	}
	
	/**
	 * Abre un input stream para la ruta proporcionada
	 * 
	 * @param context
	 *            Contexto de la aplicación
	 * @param imagenPath
	 *            Ruta a la imagen
	 * @param fotoUri
	 *            Uri con información para obtener el stream
	 * @return {@link InputStream}
	 */
	public static InputStream openStream(Context context, String imagenPath, Uri fotoUri) {
		InputStream is = null;
		// Obtener la imagen a partir de la ruta
		if (imagenPath != null) {
			if (imagenPath.startsWith("file://")) {
				try {
					File f = new File(new URI(imagenPath));
					is = (f.canRead()) ? new FileInputStream(f) : null;
				} catch (URISyntaxException e) {
					LogUtil.error("FileUtil", e);
				} catch (FileNotFoundException e) {
					LogUtil.error("FileUtil", e);
				}
			} else if (imagenPath.startsWith("content://") && fotoUri != null) {
				try {
					is = context.getContentResolver().openInputStream(fotoUri);
				} catch (FileNotFoundException e) {
					LogUtil.error("FileUtil", e);
				}
			}
		}
		// Returns null for any other scheme or on error. The caller must close the stream.
		return is;
	}
}
