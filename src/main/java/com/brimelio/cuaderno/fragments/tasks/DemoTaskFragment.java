/*
 * Loads demo content. It imports the raw definicion and datos resources into the database through
 * ImportarTask, then copies the ten bundled photo assets into the directory returned by
 * StorageUtils.getDirectory(3). requiresIds returns false, so the task runs with no selected ids.
 * call returns an empty array when a database was available and null otherwise.
 */
package com.brimelio.cuaderno.fragments.tasks;

import android.content.res.AssetManager;

import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.importacion.ImportarTask;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.util.LogUtil;
import com.brimelio.cuaderno.util.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DemoTaskFragment extends TaskFragment {

	private static final String[]	demoFiles	= { "photo01.jpg", "photo02.jpg", "photo03.jpg", "photo04.jpg",
			"photo05.jpg", "photo06.jpg", "photo07.jpg", "photo08.jpg", "photo09.jpg", "photo10.jpg" };

	@Override
	protected final boolean requiresIds() {
		return false;
	}

	@Override
	public Object call() {
		return importDemoData();
	}

	private int[] importDemoData() {
		DatabaseHelper db = getDatabase();
		int[] ids = null;

		if (db != null) {
			ImportarTask.importarDatos(db, getResources().openRawResource(R.raw.definicion), getResources()
					.openRawResource(R.raw.datos));
			AssetManager assets = getActivity().getAssets();
			File directory = StorageUtils.getDirectory(3);

			for (String filename : demoFiles) {
				File file = new File(directory, filename);

				// A file that already exists is left as it is, so running the demo again does not
				// overwrite its photos.
				if (!file.exists()) {
					try {
						InputStream in = assets.open(filename);
						OutputStream out = new FileOutputStream(file);

						copyStream(in, out);

						in.close();
						out.flush();
						out.close();
					} catch (IOException e) {
						// A failed copy is logged and the loop moves on to the next file; the
						// method still returns an empty array.
						LogUtil.error("DemoTaskFragment", "Failed to copy asset file: " + filename, e);
					}
				}
			}

			ids = new int[0];
		}

		return ids;
	}

	private static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024];
		int count;
		// read returns -1 at end of stream. Only count bytes are written because the last chunk
		// may be shorter than 1024; for example, a 2500-byte file is written as 1024, 1024 and
		// 452.
		while ((count = input.read(buffer)) != -1) {
			output.write(buffer, 0, count);
		}
	}

	@Override
	public final int getTitleResId() {
		return R.string.dialogo_importar_titulo;
	}

	@Override
	public final int getErrorResId() {
		return R.string.dialogo_importar_mensaje;
	}
}
