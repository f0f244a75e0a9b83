/*
 * Extends the basic student row with a number, a status icon and three annotation markers, each
 * looked up by student id in one of three sparse arrays that setDatos replaces together. getView
 * first lets the base adapter inflate or reuse the row and fill the name, photo and colours, then
 * fills the extra views. Click listeners go only on rows inflated while a listener is set, so
 * setClickListener has to come before the rows are created. The number view carries the student id
 * as its tag and the status icon carries its EstadoAlumno, for the click handler to read.
 */
package com.brimelio.cuaderno.view;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimelio.cuaderno.AlumnoActivity;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.alumnos.AlumnoAsignatura;
import com.brimelio.cuaderno.modelo.datos.EstadoAlumno;
import com.brimelio.cuaderno.util.ViewCache;

import java.util.List;

public final class AlumnoAnotacionAdapter extends AlumnoBaseAdapter {

	/**
	 * Marker ids in the same order as each student's boolean array: entry i of that array drives
	 * anotacionIds[i], so the array needs at least three entries.
	 */
	static final int[] anotacionIds = {
		R.id.alumno_anotacion_a,
		R.id.alumno_anotacion_b,
		R.id.alumno_anotacion_c,
	};

	private OnClickListener clickListener;
	private SparseArray anotaciones;
	private SparseArray estados;
	private SparseArray asignaturas;

	public AlumnoAnotacionAdapter(Context contexto, List items, SparseArray asignaturas, SparseArray estados, SparseArray anotaciones) {

		super(contexto, R.layout.elemento_alumno, items);
		this.setDatos(asignaturas, estados, anotaciones);
	}

	/**
	 * Any of the three arrays may be null; getView then shows number 0, leaves the status icon as
	 * it was, or hides every marker, respectively.
	 */
	public final void setDatos(SparseArray asignaturas, SparseArray estados, SparseArray anotaciones) {

		this.asignaturas = asignaturas;
		this.estados = estados;
		this.anotaciones = anotaciones;
	}

	public final void setClickListener(OnClickListener clickListener) {

		this.clickListener = clickListener;
	}


	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		// Los listeners solo se asignan a las vistas recién creadas.
		boolean vistaNueva = convertView == null;
		// vistaNueva is read before this call because the base adapter swaps a null convertView
		// for a newly inflated row.
		convertView = super.getView(position, convertView, parent);
		TextView numero = (TextView) ViewCache.findCachedView(convertView, R.id.alumno_numero);
		ImageView abcd = (ImageView) ViewCache.findCachedView(convertView, R.id.alumno_abcd);

		if (clickListener != null && vistaNueva) {
			numero.setOnClickListener(clickListener);
			numero.setFocusable(false);
			abcd.setOnClickListener(clickListener);
			abcd.setFocusable(false);
		}
        Alumno alumno = (Alumno) getItem(position);
        AlumnoAsignatura asignatura = asignaturas != null ? (AlumnoAsignatura) asignaturas.get(alumno.getId()) : null;

        numero.setTag(Integer.valueOf(alumno.getId()));
        // A student with no AlumnoAsignatura entry shows "0".
        numero.setText(asignatura == null ? "0" : Integer.toString(asignatura.getNumero()));
        if (estados != null) {
        	EstadoAlumno estado = (EstadoAlumno) estados.get(alumno.getId());
            // A missing EstadoAlumno selects icon 0; otherwise getEstado() indexes estadoIcons
            // directly and must lie within that array. The tag is the EstadoAlumno itself.
            abcd.setImageResource(AlumnoActivity.estadoIcons[estado == null ? 0 : estado.getEstado()]);
            abcd.setTag(estado);
        }
        boolean[] anotaciones = this.anotaciones != null ? (boolean[]) this.anotaciones.get(alumno.getId()) : null;
        for (int i = 0; i < anotacionIds.length; i++) {
            // Each marker is set on every bind, so a reused row never keeps another student's
            // markers; INVISIBLE keeps their space in the layout.
            if ((anotaciones != null) && anotaciones[i]) {
                ViewCache.findCachedView(convertView, anotacionIds[i]).setVisibility(View.VISIBLE);
            } else {
            	ViewCache.findCachedView(convertView, anotacionIds[i]).setVisibility(View.INVISIBLE);
            }
        }

		return convertView;
	}

}
