/*
 * Caches the views of one attendance row when it is inflated, applying the default font to the
 * hours and date texts. The holder stores itself as the row's tag for reuse.
 */
package com.brimelio.cuaderno.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.util.FontUtil;

final class AsistenciaHolder {

	CheckBox check;
	TextView horas;
	ImageView tipo;
	ImageView justificada;
	TextView fechaEvaluacion;
	
	AsistenciaHolder(View convertView) {
		horas = (TextView) convertView.findViewById(R.id.horas);
		FontUtil.applyDefaultFont(horas);
		// Made non-focusable like the other clickable icons in these lists, so a focusable child
		// does not take focus and item clicks from the list row.
		horas.setFocusable(false);
		tipo = (ImageView) convertView.findViewById(R.id.tipo_asistencia);
		justificada = (ImageView) convertView.findViewById(R.id.justificada);		
		fechaEvaluacion = (TextView) convertView.findViewById(R.id.evaluacion_fecha);
		FontUtil.applyDefaultFont(fechaEvaluacion);
		check = (CheckBox) convertView.findViewById(R.id.check_asistencia);
		convertView.setTag(this);
	}
	
}
