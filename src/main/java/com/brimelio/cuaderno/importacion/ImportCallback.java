/*
 * Receives whether an import finished successfully; ImportarTask calls it from onPostExecute.
 */
package com.brimelio.cuaderno.importacion;

public interface ImportCallback {
// -------------------------- OTHER METHODS --------------------------

	void onImportFinished(boolean success);
}
