/*
 * Adapter with no rows, for a list that must show nothing.
 */
package com.brimelio.cuaderno.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adaptador vacío, sin elementos.
 */
public final class EmptyListAdapter extends BaseAdapter {
    
    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Never called for a row, because getCount reports zero items.
        return null;
    }
}
