/*
 * Host contract for file screens: choosing a type, starting an import, and receiving export,
 * preview and import result codes.
 */
package com.brimelio.cuaderno.fragments.callbacks;

import java.io.File;

public interface ArchivoCallback extends BaseCallback
{
	void selectTipo(int tipo);

	void onExportResult(File archivo, int resultado);

	void onPreviewResult(int asignaturas, int alumnos, int resultado);

	void importArchivo(File archivo);
	
	void onImportResult(int resultado);
}
