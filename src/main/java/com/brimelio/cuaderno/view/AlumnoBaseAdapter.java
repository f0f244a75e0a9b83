/*
 * Adapter over a list of Alumno objects that inflates one row layout and fills the name, photo and
 * two colour stripes. Subclasses pass their own layout and add views on top of what super.getView
 * returns. setItems swaps the list without notifying the list view.
 */
package com.brimelio.cuaderno.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.util.TextFormats;
import com.brimelio.cuaderno.util.ViewCache;

import java.util.List;

public class AlumnoBaseAdapter extends BaseAdapter {

	private Context contexto;
	private int layoutId;
	private List items;
	private LayoutInflater inflater;

	/**
	 * Uses the basic row layout; subclasses call the three-argument constructor with their own.
	 */
	public AlumnoBaseAdapter(Context contexto, List items) {

		this(contexto, R.layout.elemento_alumno_base, items);
	}

	public AlumnoBaseAdapter(Context contexto, int layoutId, List items) {

		this.contexto = contexto;
		inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutId = layoutId;
		this.items = items;
	}

	public final void setItems(List items) {

		this.items = items;
	}

	@Override
	public int getCount() {

		// A null list is treated as empty.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {

		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Row ids are student ids, so the list must hold Alumno objects.
		return items == null ? 0 : ((Alumno) items.get(position)).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Rows are inflated only when there is no view to reuse; every field below is rewritten
		// either way, so no old student data is left behind.
		if (convertView == null) {
			convertView = inflater.inflate(layoutId, parent, false);
		}
		Alumno alumno = (Alumno) getItem(position);
		TextFormats.setStudentName((TextView) ViewCache.findCachedView(convertView, R.id.alumno_nombre), alumno);
		TextFormats.loadStudentPhoto(contexto, (ImageView) ViewCache.findCachedView(convertView, R.id.alumno_foto),
				alumno);
		ViewCache.findCachedView(convertView, R.id.alumno_color_izq).setBackgroundColor(
				TextFormats.colorOf(alumno.getColor1(), 0));
		ViewCache.findCachedView(convertView, R.id.alumno_color_der).setBackgroundColor(
				TextFormats.colorOf(alumno.getColor2(), 0));

		return convertView;
	}

}
