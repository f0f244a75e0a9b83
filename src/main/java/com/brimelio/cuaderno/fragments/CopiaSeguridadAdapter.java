/*
 * Shows the backup screen's actions from CopiaSeguridadActivity's static label and icon arrays as
 * rows, each with its icon on the left. The count comes from the labels alone, so the icon array
 * needs an entry for each label. Row ids are positions, and the row's TextView is kept in its tag
 * for reuse.
 */
package com.brimelio.cuaderno.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brimelio.cuaderno.CopiaSeguridadActivity;
import com.brimelio.cuaderno.lite.R;

final class CopiaSeguridadAdapter extends BaseAdapter {

	private LayoutInflater inflater;

	public CopiaSeguridadAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public final int getCount() {
		return CopiaSeguridadActivity.buttonLabels.length;
	}

	@Override
	public final Object getItem(int i) {
		return CopiaSeguridadActivity.buttonLabels[i];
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

		tv.setText(CopiaSeguridadActivity.buttonLabels[position]);
		tv.setCompoundDrawablesWithIntrinsicBounds(CopiaSeguridadActivity.buttonIcons[position], 0, 0, 0);

		return v;
	}
}
