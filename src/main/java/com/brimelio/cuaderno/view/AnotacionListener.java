package com.brimelio.cuaderno.view;

import com.brimelio.cuaderno.modelo.datos.AnotacionAlumno;

/**
 * Receives a click on an annotation together with the AnotacionAction of the view that was clicked.
 */
public interface AnotacionListener {
	
	void onAnotacionAction(AnotacionAlumno anotacion, int action);
	
}
