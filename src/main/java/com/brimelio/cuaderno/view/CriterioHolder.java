package com.brimelio.cuaderno.view;

import android.view.View;
import android.widget.TextView;

import com.brimelio.cuaderno.lite.R;

/**
 * Holds the three text views of one row; criterioId is left for the caller to set, since the
 * constructor never assigns it.
 */
final class CriterioHolder {
	TextView datos;
    TextView titulo;
    TextView nota;
    int criterioId;

    /**
     * The row layout must have the titulo, datos and nota ids. If one is missing, its field is
     * left null.
     */
    CriterioHolder(View convertView) {
        titulo = (TextView) convertView.findViewById(R.id.titulo);
        datos = (TextView) convertView.findViewById(R.id.datos);
        nota = (TextView) convertView.findViewById(R.id.nota);
    }
}
