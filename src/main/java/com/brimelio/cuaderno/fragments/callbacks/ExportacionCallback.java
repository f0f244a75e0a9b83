package com.brimelio.cuaderno.fragments.callbacks;

import java.util.List;

/**
 * Adds export options on top of the file operations.
 */
public interface ExportacionCallback extends ArchivoCallback
{
	List getOpciones();

	void setOpciones(boolean creaciones,
		int[] tipos,
		boolean observaciones,
		boolean eliminar,
		boolean borrados);
}
