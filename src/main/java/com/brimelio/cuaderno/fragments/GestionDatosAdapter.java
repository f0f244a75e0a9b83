/*
 * Backs the data-management menu, one row per label in GestionDatosActivity.dataButtonLabels. The
 * icon at the same index is drawn on the left. It reuses the elemento_comunidad row layout and
 * caches the row's TextView as the view tag.
 */
package com.brimelio.cuaderno.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brimelio.cuaderno.GestionDatosActivity;
import com.brimelio.cuaderno.lite.R;

final class GestionDatosAdapter extends BaseAdapter
{
	private LayoutInflater inflater;

	public GestionDatosAdapter(Context context)
	{
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public final int getCount()
	{
		return GestionDatosActivity.dataButtonLabels.length;
	}

	@Override
	public final Object getItem(int i)
	{
		return GestionDatosActivity.dataButtonLabels[i];
	}

	@Override
	public final long getItemId(int i)
	{
		return i;
	}

	@Override
	public final View getView(int i, View convertView, ViewGroup viewGroup)
	{
		View view = convertView;
		TextView button;
		if (view == null)
		{
			view = inflater.inflate(R.layout.elemento_comunidad, viewGroup, false);

			button = (TextView) view.findViewById(android.R.id.text1);
			view.setTag(button);
		}
		else
		{
			button = (TextView) view.getTag();
		}

		button.setText(GestionDatosActivity.dataButtonLabels[i]);
		// dataButtonIcons needs an entry for every label index, or this line throws
		// ArrayIndexOutOfBoundsException.
		button.setCompoundDrawablesWithIntrinsicBounds(GestionDatosActivity.dataButtonIcons[i], 0, 0, 0);

		return view;
	}
}
