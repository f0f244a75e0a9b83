/*
 * Holds the colour stripes, name, photo layout and photo of a student row, looked up once in the
 * constructor. title and rows are not filled by the constructor and stay null until code elsewhere
 * sets them.
 */
package com.brimelio.cuaderno.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimelio.cuaderno.lite.R;

final class AlumnoItemHolder {

    TextView title;
    View colorLeft;
    View colorRight;
    TextView name;
    View photoLayout;
    ImageView photo;
    View[] rows;

    AlumnoItemHolder(View v) {
        colorLeft = v.findViewById(R.id.alumno_color_izq);
        colorRight = v.findViewById(R.id.alumno_color_der);
        name = (TextView) v.findViewById(R.id.alumno_nombre);
        photoLayout = v.findViewById(R.id.alumno_foto_layout);
        photo = (ImageView) v.findViewById(R.id.alumno_foto);
    }
}
