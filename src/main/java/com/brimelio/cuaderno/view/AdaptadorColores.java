package com.brimelio.cuaderno.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brimelio.cuaderno.modelo.IColor;

import java.util.List;

/**
 * Adaptador de una lista de colores: cada fila muestra el color de fondo y su texto (si lo tiene).
 */
public final class AdaptadorColores extends BaseAdapter {

  private LayoutInflater inflater;

  private List<? extends IColor> colores;

  public AdaptadorColores(Context context, List<? extends IColor> colores) {
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.colores = colores;
  } //AdaptadorColores

  public int getCount() {
    // A null list shows as empty, so the list view never asks for items of it.
    return colores == null? 0: colores.size();
  } //getCount

  public Object getItem(int position) {
    return colores.get(position);
  } //getItem

  public long getItemId(int position) {
    // Ids are positions, so they are not stable across changes to the list.
    return position;
  } //getItemId

  public View getView(int position, View convertView, ViewGroup parent) {
    // The cast holds because rows come from simple_list_item_1, whose root is a TextView, or are
    // recycled from this adapter.
    TextView text = (TextView) (convertView != null? convertView:
        inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
    IColor color = colores.get(position);
    // The background is set on every bind, so a recycled row never keeps the previous colour.
    text.setBackgroundColor(color.getColor());
    // Colour-only items have no text: the row is just the swatch.
    text.setText(color.getTexto() == null? "": color.getTexto());
    return text;
  } //getView

}
