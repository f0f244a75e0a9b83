/*
 * Student list in which each row also shows an attendance icon, chosen from the Asistencia stored
 * under that student's id. The icon carries the Alumno as its tag. It sends clicks to the listener
 * only on rows inflated after setClickListener. The attendance array can be read and replaced, and
 * replacing it does not redraw the list.
 */
package com.brimelio.cuaderno.view;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.datos.Asistencia;
import com.brimelio.cuaderno.util.ViewCache;

import java.util.List;

public final class AsistenciaIconAdapter extends AlumnoBaseAdapter {

	private OnClickListener clickListener;
	private SparseArray asistencias;

	public AsistenciaIconAdapter(Context contexto, List items, SparseArray asistencias) {

		super(contexto, R.layout.elemento_alumno_asistencia, items);
		this.asistencias = asistencias;
	}

	public final void setClickListener(OnClickListener clickListener) {

		this.clickListener = clickListener;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		// Los listeners solo se asignan a las vistas recién creadas.
		boolean vistaNueva = convertView == null;
		convertView = super.getView(position, convertView, parent);
		ImageView icono = (ImageView) ViewCache.findCachedView(convertView, R.id.alumno_asistencia);

		if (clickListener != null && vistaNueva) {
			icono.setOnClickListener(clickListener);
			icono.setFocusable(false);
		}

		Alumno alumno = (Alumno) getItem(position);
		// With a null array, every student is shown as having no record.
		Asistencia asistencia = asistencias == null ? null : (Asistencia) asistencias.get(alumno.getId());
		icono.setVisibility(View.VISIBLE);
		// Value 0 shows the absent icon and 1 the late icon; anything else, including no record,
		// shows the present icon. For example, a student with no Asistencia gets
		// icono_asistencia_si.
		if (asistencia == null || asistencia.getAsistencia() != 0) {
			if (asistencia == null || asistencia.getAsistencia() != 1) {
				icono.setImageResource(R.drawable.icono_asistencia_si);
			} else {
				icono.setImageResource(R.drawable.icono_asistencia_retraso);
			}
		} else {
			icono.setImageResource(R.drawable.icono_asistencia_no);
		}
		// The tag is the Alumno object, not its id, so the click handler receives the whole
		// student.
		icono.setTag(alumno);

		return convertView;
	}

	public final SparseArray getAsistencias() {
	
		return asistencias;
	}

	/**
	 * Takes effect on the next bind; callers must refresh the list themselves.
	 */
	public final void setAsistencias(SparseArray asistencias) {
	
		this.asistencias = asistencias;
	}

	
}
