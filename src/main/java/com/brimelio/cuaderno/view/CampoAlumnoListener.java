/*
 * Receives the tapped field, with modoEdicion true for the edit control.
 */
package com.brimelio.cuaderno.view;

public interface CampoAlumnoListener {
	
	void onCampoClick(CampoAlumno campoAlumno, boolean modoEdicion);
	
}
