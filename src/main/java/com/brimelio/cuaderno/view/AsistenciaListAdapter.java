/*
 * Lists attendance records, each row with a check box, hours, type icon, justification icon, and
 * the date with the term name. Checked records are tracked by id in the shared seleccionados set:
 * AsistenciaCheckListener writes it and getView reads it back, so recycled rows keep their check
 * state. setItems clears the set together with the list. Taps on hours, type and justification
 * reach the AsistenciaListener through small listener objects that carry the record and an
 * AsistenciaCampo code.
 */
package com.brimelio.cuaderno.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.datos.Asistencia;
import com.brimelio.cuaderno.util.TextFormats;

import java.util.List;
import java.util.TreeSet;

public final class AsistenciaListAdapter extends BaseAdapter {

	AsistenciaListener listener;
	/**
	 * Package-visible so the check listener can edit it; getSeleccionados returns this same set,
	 * not a copy.
	 */
	TreeSet seleccionados;
	
	private String formato;
	private List items;
	private LayoutInflater inflater;

	public AsistenciaListAdapter(Context contexto, AsistenciaListener listener, String formato, List items) {
		
		inflater = (LayoutInflater) contexto.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
		this.formato = formato;
		this.items = items;
		seleccionados = new TreeSet();
	}

	public final void setItems(List items) {

		this.items = items;
		// Clearing keeps old ids from matching records in the new list.
		seleccionados.clear();
		notifyDataSetChanged();
	}

	public final TreeSet getSeleccionados() {

		return seleccionados;
	}
	
	@Override
	public final int getCount() {
		
		return items == null ? 0 :  items.size();
	}

	@Override
	public final Object getItem(int position) {
		
		return items == null ? null : items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
	
		AsistenciaHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.elemento_asistencia, parent, false);
			holder = new AsistenciaHolder(convertView);
		} else {
			holder = (AsistenciaHolder) convertView.getTag();
		}
		
		Asistencia asistencia = (Asistencia) getItem(position);
		// The tag must be set before setChecked. On a reused row the previous
		// AsistenciaCheckListener is still attached during setChecked and reads the id from this
		// tag, so it records the new record's id.
		holder.check.setTag(asistencia.getId());
		holder.check.setChecked(seleccionados.contains(asistencia.getId()));
		holder.check.setOnCheckedChangeListener(new AsistenciaCheckListener(this));
		// Hours below 2 display as "1", so 0 also shows "1", while 3 shows "3".
		if (asistencia.getHoras() < 2) {
			holder.horas.setText("1");
		} else {
			holder.horas.setText(Integer.toString(asistencia.getHoras()));
		}
		holder.horas.setOnClickListener(new HorasClickListener(this, asistencia));
		holder.tipo.setVisibility(View.VISIBLE);
		// Icon choice mirrors AsistenciaIconAdapter, except that values other than 0 and 1 hide
		// the icon here.
		if (asistencia.getAsistencia() == 0) {
			holder.tipo.setImageResource(R.drawable.icono_asistencia_no);
		} else if (asistencia.getAsistencia() == 1) {
			holder.tipo.setImageResource(R.drawable.icono_asistencia_retraso);
		} else {
			// Values other than 0 and 1 hide the icon; it is made visible again above on reuse.
			holder.tipo.setVisibility(View.INVISIBLE);
		}
		holder.tipo.setOnClickListener(new TipoClickListener(this, asistencia));
		// A null or blank annotation counts as not justified; for example, "  " shows
		// icono_asistencia_justificada_no.
		if (asistencia.getAnotacion() == null || asistencia.getAnotacion().trim().length() == 0) {
			holder.justificada.setImageResource(R.drawable.icono_asistencia_justificada_no);			
		} else {
			holder.justificada.setImageResource(R.drawable.icono_asistencia_justificada_si);			
		}
		holder.justificada.setOnClickListener(new JustificadaClickListener(this, asistencia));
		// Date, then the term name on a second line; getEvaluacion() must not be null here.
		StringBuilder fecha = new StringBuilder(TextFormats.formatDate(asistencia.getFecha(), formato, ""))
			.append("\n").append(asistencia.getEvaluacion().getNombre());
		holder.fechaEvaluacion.setText(fecha);
		
		return convertView;
	}

}
