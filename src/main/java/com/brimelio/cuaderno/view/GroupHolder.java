/*
 * Caches the titulo, datos, nota and group_selector views of a group row, looked up once from the
 * given view. Unlike the other holders, it does not store itself as the view's tag, so the caller
 * must do that.
 */
package com.brimelio.cuaderno.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimelio.cuaderno.lite.R;

final class GroupHolder {
	TextView datos;
    TextView titulo;
    TextView nota;
    ImageView groupSelector;

    GroupHolder(View convertView) {
        titulo = (TextView) convertView.findViewById(R.id.titulo);
        datos = (TextView) convertView.findViewById(R.id.datos);
        nota = (TextView) convertView.findViewById(R.id.nota);
        groupSelector = (ImageView) convertView.findViewById(R.id.group_selector);
    }
}
