package com.brimelio.cuaderno.fragments;

import android.os.AsyncTask;

import com.brimelio.cuaderno.util.StorageUtils;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Obtiene la lista de ficheros de copia de seguridad en una tarea asíncrona.
 */
final class BackupFileLoader extends AsyncTask implements FilenameFilter {

	private CopiaSeguridadRestaurarListaFragment fragment;

	/**
	 * Returns null when the backup directory is missing or unreadable. listFiles may also return
	 * null.
	 */
	@Override
	protected final Object doInBackground(Object[] params) {
		// Carga los ficheros de copia de seguridad
		final File directorio = StorageUtils.getDirectory(0);
		if (directorio == null || directorio.canRead() == false) {
			return null;
		}

		return directorio.listFiles(this);
	}

	@Override
	protected final void onPostExecute(Object result) {
		File[] ficheros = (File[]) result;
		super.onPostExecute(ficheros);
		// The fragment receives a null array when nothing could be listed.
		fragment.setFicheros(ficheros);
	}

	public BackupFileLoader(CopiaSeguridadRestaurarListaFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean accept(File dir, String filename) {
		return filename.endsWith("cdpbackup");
	}
}
