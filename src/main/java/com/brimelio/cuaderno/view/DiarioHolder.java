package com.brimelio.cuaderno.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimelio.cuaderno.lite.R;

/**
 * Guardar en local las vistas para no buscarlas cada vez.
 * 
 *         Enlazar la vista al holder y cachear las vistas.
 */
final class DiarioHolder {

	CheckBox checkBox;
	TextView fechaText;
	TextView textoText;
	View editView;
	ImageView vistaIcon;

	DiarioHolder(View view) {

		checkBox = (CheckBox) view.findViewById(R.id.check_anotacion);
		vistaIcon =  (ImageView) view.findViewById(R.id.anotacion_vista);
		fechaText = (TextView) view.findViewById(R.id.fecha);
		textoText = (TextView) view.findViewById(R.id.texto);
		editView = view.findViewById(R.id.texto_edicion);
		
		// The holder is stored as the view tag so adapters can fetch it again when the row is
		// recycled.
		view.setTag(this);

	}
}
