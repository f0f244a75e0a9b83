package com.brimelio.cuaderno.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brimelio.cuaderno.ConfiguracionActivity;
import com.brimelio.cuaderno.lite.R;

/**
 * Shows the settings sections from ConfiguracionActivity's static title and icon arrays as rows,
 * each with its icon on the left. The count comes from the titles alone, so the icon array needs
 * an entry for each title. Row ids are positions, and the row's TextView is kept in its tag for
 * reuse.
 */
final class ConfiguracionAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	public ConfiguracionAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public final int getCount() {
		return ConfiguracionActivity.SECTION_TITLES.length;
	}

	@Override
	public final Object getItem(int i) {
		return ConfiguracionActivity.SECTION_TITLES[i];
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View v, ViewGroup vg) {
		TextView tv;
		if (v == null) {
			v = inflater.inflate(R.layout.elemento_comunidad, vg, false);
			// text1 is the framework's standard text id, which the layout is expected to contain.
			tv = (TextView) v.findViewById(android.R.id.text1);
			v.setTag(tv);
		} else {
			tv = (TextView) v.getTag();
		}

		tv.setText(ConfiguracionActivity.SECTION_TITLES[position]);
		tv.setCompoundDrawablesWithIntrinsicBounds(ConfiguracionActivity.SECTION_ICONS[position], 0, 0, 0);

		return v;
	}
}
