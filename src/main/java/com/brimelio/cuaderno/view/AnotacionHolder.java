/*
 * Caches the check box, icon, date, text and edit views of one annotation row, looked up once when
 * the row is inflated. The constructor stores itself as the row's tag, so later binds can fetch it
 * from getTag().
 */
package com.brimelio.cuaderno.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimelio.cuaderno.lite.R;

final class AnotacionHolder {

	CheckBox checkAnotacion;
	ImageView anotacionVista;
	TextView fecha;
	TextView texto;
	View textoEdicion;
	
	AnotacionHolder(View convertView) {
		checkAnotacion = (CheckBox) convertView.findViewById(R.id.check_anotacion);
		anotacionVista = (ImageView) convertView.findViewById(R.id.anotacion_vista);
		fecha = (TextView) convertView.findViewById(R.id.fecha);
		texto = (TextView) convertView.findViewById(R.id.texto);
		textoEdicion = convertView.findViewById(R.id.texto_edicion);
		convertView.setTag(this);		
	}
	
}
