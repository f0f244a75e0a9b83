/*
 * Runs in the background and lists the files whose names end in "cdpdata" in the directory
 * StorageUtils returns for 1. It then hands the array to the import fragment on the UI thread. The
 * task serves as its own filename filter.
 */
package com.brimelio.cuaderno.fragments;

import android.os.AsyncTask;

import com.brimelio.cuaderno.util.StorageUtils;

import java.io.File;
import java.io.FilenameFilter;

final class FicherosCdpTask extends AsyncTask implements FilenameFilter
{
	private GestionDatosImportarListaFragment fragment;

	protected final Object doInBackground(Object ignore[])
	{
		File directory = StorageUtils.getDirectory(1);
		File list[] = null;
		// A missing or unreadable directory gives null, and that null reaches setFiles unchanged.
		if (directory != null && directory.canRead())
		{
			list = directory.listFiles(this);
		}
		return list;
	}

	protected final void onPostExecute(Object result)
	{
		File list[] = (File[]) result;
		super.onPostExecute(list);

		fragment.setFiles(list);
	}

	public FicherosCdpTask(GestionDatosImportarListaFragment fragment)
	{
		this.fragment = fragment;
	}

	public final boolean accept(File dir, String nombre)
	{
		return nombre.endsWith("cdpdata");
	}
}
