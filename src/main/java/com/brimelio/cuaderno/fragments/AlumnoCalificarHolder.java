/*
 * Caches the views of one grading row so the adapter looks them up once per inflated row. The
 * three grade TextViews are searched inside the grade area and get their fonts here, once, rather
 * than on every bind.
 */
package com.brimelio.cuaderno.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.util.FontUtil;

final class AlumnoCalificarHolder {
	View colorLeft;
	View colorRight;
	TextView name;
	ImageView photo;
	View notaLayout;
	TextView nota;
	TextView equivalencia;
	TextView notaBase;

	AlumnoCalificarHolder(View v) {
		colorLeft = v.findViewById(R.id.alumno_color_izq);
		colorRight = v.findViewById(R.id.alumno_color_der);
		name = (TextView) v.findViewById(R.id.alumno_nombre);
		photo = (ImageView) v.findViewById(R.id.alumno_foto);
		notaLayout = v.findViewById(R.id.alumno_nota_layout);
		// The grade itself uses the bold font file, while the equivalence and rescaled texts use
		// the default font.
		nota = (TextView) notaLayout.findViewById(R.id.alumno_nota);
		FontUtil.applyFont(nota, "FuenteBold.ttf");
		equivalencia = (TextView) notaLayout.findViewById(R.id.alumno_nota_equivalencia);
		FontUtil.applyDefaultFont(equivalencia);
		notaBase = (TextView) notaLayout.findViewById(R.id.alumno_nota_base);
		FontUtil.applyDefaultFont(notaBase);
	}
}
