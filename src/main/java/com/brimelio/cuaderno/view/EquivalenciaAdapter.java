package com.brimelio.cuaderno.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.cursos.Equivalencia;
import com.brimelio.cuaderno.util.TextFormats;

import java.util.List;

/**
 * Adaptador de la lista de equivalencias.
 * Produce los elementos de la lista y los listeners de los botones de los elementos.
 */
public final class EquivalenciaAdapter extends BaseAdapter implements
		OnClickListener {
	/** Inflater de vistas */
	private LayoutInflater inflater;
	/** Listener de los botones */
	private EquivalenciaListener listener;
	/** Lista de equivalencias a representar */
	private List equivalencias;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Contexto de la aplicación.
	 * @param listener
	 *            Listener de las acciones sobre los elementos de la lista.
	 * @param equivalencias
	 *            Lista de equivalencias a representar.
	 */
	public EquivalenciaAdapter(Context context, EquivalenciaListener listener,
			List equivalencias) {
		super();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
		this.equivalencias = equivalencias;
	}

	/**
	 * Cambia el modelo del adaptador.
	 * 
	 * @param equivalencias
	 *            Lista de equivalencias a representar.
	 */
	public final void setEquivalencias(List equivalencias) {
		this.equivalencias = equivalencias;
	}

	/*
	 * (sin Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	public final int getCount() {
		// One extra row for the header at position 0, so an empty or null list still shows the
		// header.
		return equivalencias == null ? 1 : equivalencias.size() + 1;
	}

	/*
	 * (sin Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	public final Object getItem(int position) {
		// Position 0 is the header and maps to no element; data rows are shifted by one. For
		// example, position 3 is element 2.
		return position == 0 ? 0
				: equivalencias.get(position - 1);
	}

	/*
	 * (sin Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public final long getItemId(int position) {
		// The header gets id 0; data rows use the id of their equivalence.
		return position == 0 ? 0
				: ((Equivalencia) equivalencias.get(position - 1))
						.getId();
	}

	/*
	 * (sin Javadoc)
	 * 
	 * @see android.widget.BaseAdapter#getItemViewType(int)
	 */
	public final int getItemViewType(int position) {
		// Type 0 is the header layout and type 1 is a data row, so recycled views never mix the
		// two layouts.
		return position == 0 ? 0 : 1;
	} //getItemViewType

	/*
	 * (sin Javadoc)
	 * 
	 * @see android.widget.BaseAdapter#getViewTypeCount()
	 */
	public final int getViewTypeCount() {
		return 2;
	} //getViewTypeCount

	/*
	 * (sin Javadoc)
	 * 
	 * @see android.widget.BaseAdapter#areAllItemsEnabled()
	 */
	public final boolean areAllItemsEnabled() {
		return false;
	} //areAllItemsEnabled

	/*
	 * (sin Javadoc)
	 * 
	 * @see android.widget.BaseAdapter#isEnabled(int)
	 */
	public final boolean isEnabled(int position) {
		// Only the header row is disabled.
		return position > 0;
	} //isEnabled

	/*
	 * (sin Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	public final View getView(int position, View convertView, ViewGroup parent) {
		EquivalenciaHolder holder;
		
		if (convertView == null) {
			if (position == 0) {
				convertView = inflater.inflate(R.layout.elemento_equivalencia_titulo, parent,
						false);
			} else {
				convertView = inflater.inflate(R.layout.elemento_equivalencia, parent,
						false);
			}
			holder = new EquivalenciaHolder(convertView);
			// Only data rows forward clicks; the header's text views get no listener.
			if (position > 0) {
				holder.notaView.setOnClickListener(this);
				holder.nombreView.setOnClickListener(this);
				holder.abreviaturaView.setOnClickListener(this);
			}
		} else {
			// Reuse is safe because the view type keeps header and data rows apart, so the tag
			// always matches the layout.
			holder = (EquivalenciaHolder) convertView.getTag();
		}

		if (position > 0) {
			Equivalencia equivalencia = (Equivalencia) getItem(position);
			holder.notaView.setText(TextFormats.rangeText(equivalencia
					.getMinimo(), equivalencia.getMaximo()));
			// Each view's tag holds its equivalence so that onClick can find the clicked row
			// without knowing its position.
			holder.notaView.setTag(equivalencia);
			holder.nombreView.setText(equivalencia.getNombre());
			holder.nombreView.setTag(equivalencia);
			holder.abreviaturaView.setText(equivalencia.getAbreviatura());
			holder.abreviaturaView.setTag(equivalencia);
		}

		return convertView;
	}

	/*
	 * (sin Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	public final void onClick(View vista) {
		// The tag is null on views that were never bound to a data row, and those clicks are
		// ignored.
		Equivalencia equivalencia = (Equivalencia) vista.getTag();

		if (listener != null && equivalencia != null) {
			listener.onAction(equivalencia, EquivalenciaAction
					.accionForViewId(vista.getId()));
		}
	}
}
