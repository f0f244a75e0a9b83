/*
 * Shows InformeListaFragment.titles, one TextView row per title, in the default font. When
 * resaltar is set, rows 5 to 8 are drawn in blue and the rest in dark gray.
 */
package com.brimelio.cuaderno.fragments;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.util.FontUtil;

final class InformeAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private boolean resaltar;

	InformeAdapter(LayoutInflater inflater, boolean resaltar)
	{
		this.inflater = inflater;
		this.resaltar = resaltar;
	}

	@Override
	public final int getCount()
	{
		return InformeListaFragment.titles.length;
	}

	@Override
	public final Object getItem(int i)
	{
		return InformeListaFragment.titles[i];
	}

	@Override
	public final long getItemId(int i)
	{
		return i;
	}

	@Override
	public final View getView(int i, View convertView, ViewGroup viewGroup)
	{
		TextView view = (TextView) convertView;
		if (view == null)
		{
			view = (TextView) inflater.inflate(R.layout.elemento_informe, viewGroup, false);
		}
		view.setText(InformeListaFragment.titles[i]);
		FontUtil.applyDefaultFont(view);

		// The text color is set in both branches because a recycled view may come from a
		// highlighted position.
		if (resaltar && (
			i == 6 ||
			i == 5 ||
			i == 7 ||
			i == 8)
		)
		{
			view.setTextColor(Color.rgb(51, 181, 229)); // Azul Holo.
		}
		else
		{
			view.setTextColor(Color.DKGRAY);
		}

		return view;
	}
}
