/*
 * Callback for a tap on an attendance row's hours, type or justification, with campo saying which.
 */
package com.brimelio.cuaderno.view;

import com.brimelio.cuaderno.modelo.datos.Asistencia;

public interface AsistenciaListener {
	
	void onAsistenciaClick(Asistencia asistencia, int campo);
	
}
