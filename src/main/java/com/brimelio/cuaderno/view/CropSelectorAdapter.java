package com.brimelio.cuaderno.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brimelio.cuaderno.lite.R;

import java.util.ArrayList;

/**
 * Adaptador para utilizar en el selector de intenciones
 * 
 */
public final class CropSelectorAdapter extends BaseAdapter {

	/** Objeto para añadir el layout cuando sea necesario */
	private LayoutInflater inflater;

	/** La información almacenada en la estructura */
	private ArrayList items;

	/**
	 * @param context
	 * @param items
	 */
	public CropSelectorAdapter(final Context context,
			final ArrayList items) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.items = items;
	}

	/**
	 * @see android.widget.ListAdapter#getCount()
	 */
	@Override
	public final int getCount() {
		return items == null ? 0 : items.size();
	}

	/**
	 * @see android.widget.ListAdapter#getItem(int)
	 */
	@Override
	public final Object getItem(int position) {
		// Unlike getCount, this does not check items for null.
		return items.get(position);
	}

	/**
	 * @see android.widget.ListAdapter#getItemId(int)
	 */
	@Override
	public final long getItemId(int position) {
		return position;
	}

	/**
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		// Cargar el layout
		TextView item = (TextView) convertView;

		if (item == null) {
			// Inflated without a parent, so layout parameters from the root element are not
			// applied.
			item = (TextView) inflater.inflate(R.layout.crop_selector, null);
		}


		// Obtener la posición del elemento
		SelectorItem selectorItem = (SelectorItem) items.get(position);


		if (selectorItem != null && item != null) {

			item.setText(selectorItem.text);

			item.setCompoundDrawablesWithIntrinsicBounds(
					selectorItem.icon, null, null, null);
		}

		// Mostrar nuevos resultados
		return item;
	}

}
