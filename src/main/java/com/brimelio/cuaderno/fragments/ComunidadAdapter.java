/*
 * Backs a fixed menu whose rows come from the static title and icon arrays in ComunidadActivity,
 * one row per title. On inflation, each row's TextView is stored as the root view's tag, so
 * recycled rows skip the findViewById lookup.
 */
package com.brimelio.cuaderno.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brimelio.cuaderno.ComunidadActivity;
import com.brimelio.cuaderno.lite.R;

final class ComunidadAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    public ComunidadAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount() {
        // The icon array is read with the same position, so it must be at least as long as the
        // title array.
        return ComunidadActivity.titulosSecciones.length;
    }

    @Override
    public final Object getItem(int i) {
        return ComunidadActivity.titulosSecciones[i];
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
            tv = (TextView) v.findViewById(android.R.id.text1);
            v.setTag(tv);
        } else {
            tv = (TextView) v.getTag();
        }

        tv.setText(ComunidadActivity.titulosSecciones[position]);
        // The zeros leave the top, right and bottom slots empty, so only the left icon is drawn.
        tv.setCompoundDrawablesWithIntrinsicBounds(ComunidadActivity.iconosSecciones[position], 0, 0, 0);

        return v;
    }
}
