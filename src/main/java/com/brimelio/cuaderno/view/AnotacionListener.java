package com.brimelio.cuaderno.view;

import com.brimelio.cuaderno.modelo.datos.AnotacionAlumno;

/**
 * Receives a click on an annotation together with the resource id of the view that was clicked.
 */
public interface AnotacionListener {
	
	void onAnotacionClick(AnotacionAlumno anotacion, int resourceId);
	
}
