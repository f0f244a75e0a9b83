package com.brimelio.cuaderno.fragments.callbacks;

import java.io.File;

/**
 * Host operations for importing and exporting files by type.
 */
public interface ArchivoCallback extends BaseCallback
{
	void selectTipo(int tipo);

	void exportArchivo(File archivo, int tipo);

	void setRango(int evaluacionId, int fecha, int tipo);

	void importArchivo(File archivo);
	
	void removeArchivo(int count);
}
