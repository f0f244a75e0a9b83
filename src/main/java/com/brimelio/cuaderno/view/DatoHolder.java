/*
 * Caches the value area, title, value and edit views of one student data row.
 */
package com.brimelio.cuaderno.view;

import android.view.View;
import android.widget.TextView;

final class DatoHolder {

	View contenedorValor;
	TextView titulo;
	TextView valor;
	View edicion;
	
}
