/*
 * Imports a definitions XML stream and a data XML stream inside one database transaction, on an
 * AsyncTask background thread. doInBackground stores the first stream as the definitions and the
 * optional second one as data, then has TransactionManager run call(), which passes both to
 * importarDatos. The outcome reaches the listener in onPostExecute. importarDatos parses the
 * definitions with a DefinicionHandler, then parses the data with a DatosHandler built from that
 * handler's id maps, and closes both streams whatever happens.
 */
package com.brimelio.cuaderno.importacion;

import android.os.AsyncTask;

import com.j256.ormlite.misc.TransactionManager;
import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.xml.error.XmlIoException;
import com.brimelio.cuaderno.xml.XmlParser;
import com.brimelio.cuaderno.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.concurrent.Callable;

public final class ImportarTask extends AsyncTask<InputStream, Void, Boolean> implements Callable<Void> {
// ------------------------------ FIELDS ------------------------------

	private static final String TAG = "ImportarTask";

	private DatabaseHelper dbHelper;
	private ImportCallback listener;
	/**
	 * The streams are kept in fields because call() takes no arguments.
	 */
	private InputStream cursosStream;
	private InputStream datosStream;

// --------------------------- CONSTRUCTORS ---------------------------

	public ImportarTask(final DatabaseHelper dbHelper) {
		super();
		this.dbHelper = dbHelper;
	}

// -------------------------- OTHER METHODS --------------------------

	public final Void call() {
		// Run by TransactionManager inside the transaction opened in importStreams.
		return runImport();
	}

// ------------------------ OVERRIDING METHODS ------------------------

	protected final Boolean doInBackground(InputStream... params) {
		return importStreams(params);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected final void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		// Without a listener the result is dropped.
		if (this.listener != null) {
			this.listener.onImportFinished(result.booleanValue());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.AsyncTask#onPreExecute()
	 */
	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}

// -------------------------- INSTANCE METHODS --------------------------

	private Boolean importStreams(InputStream... streams) {
		boolean successful = false;

		// With no streams, nothing is imported and false is returned.
		if (streams.length > 0) {
			this.cursosStream = streams[0];
			if (streams.length > 1) {
				this.datosStream = streams[1];
			}

			try {
				// A SQLException from the transaction is logged and reported as false; only a
				// completed call counts as success.
				TransactionManager.callInTransaction(dbHelper.getConnectionSource(), this);
				successful = true;
			} catch (SQLException e) {
				LogUtil.error(TAG, e);
				successful = false;
			}
		}

		return Boolean.valueOf(successful);
	}

	private Void runImport() {
		importarDatos(this.dbHelper, this.cursosStream, this.datosStream);

		return null;
	}

// -------------------------- STATIC METHODS --------------------------

	public static void importarDatos(DatabaseHelper dbHelper, InputStream cursosStream, InputStream datosStream) {
		final XmlParser xmlParser = new XmlParser();

		try {
			// Data is parsed only after a definitions stream, because DatosHandler needs the
			// definitions' id maps.
			if (cursosStream != null) {
				final DefinicionHandler definicionHandler = new DefinicionHandler(dbHelper);
				xmlParser.parse(cursosStream, definicionHandler);

				if (datosStream != null) {
					xmlParser.parse(datosStream, new DatosHandler(dbHelper, definicionHandler));
				}
			}
		} catch (XmlIoException e) {
			// Wrapped unchecked because importarDatos declares no checked exceptions.
			throw new RuntimeException(e);
		} finally {
			// Both streams are closed even when they were not parsed, for example a data stream
			// passed without a definitions stream.
			if (cursosStream != null) {
				try {
					cursosStream.close();
				} catch (IOException e) {
					LogUtil.error(TAG, e);
				}
			}

			if (datosStream != null) {
				try {
					datosStream.close();
				} catch (IOException e) {
					LogUtil.error(TAG, e);
				}
			}
		}
	}

// --------------------- GETTER / SETTER METHODS ---------------------

	/**
	 * @param callback
	 *          the listener to set
	 */
	public final void setListener(ImportCallback callback) {
		this.listener = callback;
	}
}
