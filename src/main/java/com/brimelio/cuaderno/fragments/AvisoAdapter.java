/*
 * Lists notices by date and title in a ListView. setAvisos swaps the list and notifies the view,
 * and a null list shows no rows. Fonts are applied only when a row is first inflated, and
 * ViewCache lookups are used both then and on every bind. Dates are formatted with the pattern
 * from the formato_fecha string, which is read once in the constructor.
 */
package com.brimelio.cuaderno.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.Aviso;
import com.brimelio.cuaderno.util.FontUtil;
import com.brimelio.cuaderno.util.ViewCache;

import java.text.SimpleDateFormat;
import java.util.List;

final class AvisoAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List avisos;
    private SimpleDateFormat dateFormat;

    public AvisoAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dateFormat = new SimpleDateFormat(context.getString(R.string.formato_fecha));
    }

    public final void setAvisos(List avisos) {
        this.avisos = avisos;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return avisos == null ? 0 : avisos.size();
    }

    @Override
    public final Object getItem(int i) {
        return avisos == null ? null : avisos.get(i);
    }

    @Override
    public final long getItemId(int position) {
        return avisos == null ? 0L : ((Aviso) avisos.get(position)).getId();
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        // Recycled rows keep the fonts they were given, so fonts are applied only when a row is
        // first inflated.
        if (view == null) {
            view = inflater.inflate(R.layout.elemento_aviso, parent, false);
            FontUtil.applyDefaultFont((TextView) ViewCache.findCachedView(view, R.id.fecha));
            FontUtil.applyDefaultFont((TextView) ViewCache.findCachedView(view, R.id.titulo));
        }

        Aviso aviso = (Aviso) getItem(position);

        // Date
        ((TextView) ViewCache.findCachedView(view, R.id.fecha)).setText(dateFormat.format(aviso.getFecha()));
        // Title
        ((TextView) ViewCache.findCachedView(view, R.id.titulo)).setText(aviso.getTitulo());
        return view;
    }
}
