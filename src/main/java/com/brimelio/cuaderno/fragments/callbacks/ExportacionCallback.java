/*
 * Adds the export options and a call that starts an export of the chosen subjects and kinds of
 * data.
 */
package com.brimelio.cuaderno.fragments.callbacks;

import java.util.List;

public interface ExportacionCallback extends ArchivoCallback
{
	List getOpciones();

	void startExport(boolean compartir,
		int[] asignaturaIds,
		boolean cursos,
		boolean datos,
		boolean alumnos);
}
