package com.brimelio.cuaderno.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.util.FontUtil;

/**
 * Adaptador de un menú flotante.
 */
public final class MenuAdapter extends BaseAdapter {
  /** Vistas de la lista */
  private LayoutInflater inflater;

  /** Títulos de los elementos del menú (0 para un separador) */
  private int[] titles;

  private int [] icons;

  /**
   * Constructor.
   *
   * @param context Contexto de la aplicación.
   */
  public MenuAdapter(Context context, int[] titles, int[] icons) {
    super();
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.titles = titles;
    this.icons = icons;
  } //MenuAdapter

  /*
   * (sin Javadoc)
   * @see android.widget.Adapter#getCount()
   */
  public int getCount() {
    // Titles must not be null; a 0 entry is a separator.
    return titles.length;
  } //getCount

  /*
   * (sin Javadoc)
   * @see android.widget.Adapter#getItem(int)
   */
  public Object getItem(int position) {
    return titles[position];
  } //getItem

  /*
   * (sin Javadoc)
   * @see android.widget.Adapter#getItemId(int)
   */
  public long getItemId(int position) {
    // The title resource id is used as the item id, so all separators share id 0.
    return titles[position];
  } //getItemId

  public boolean areAllItemsEnabled() {
    return false;
  } //areAllItemsEnabled

  public boolean isEnabled(int position) {
    // Separators are not selectable.
    return titles[position] != 0;
  } //isEnabled

  public int getItemViewType(int position) {
    // Type 1 is the separator layout; keeping two types stops a separator view from being reused
    // as a TextView.
    return titles[position] == 0? 1: 0;
  } //getItemViewType

  public int getViewTypeCount() {
    return 2;
  } //getViewTypeCount

  /*
   * (sin Javadoc)
   * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
   */
  public View getView(int position, View convertView, ViewGroup parent) {
    TextView textView = null;
    if (convertView == null) { // La vista no existe todavía
      // The elemento_menu root must be a TextView because it is cast directly.
      if (getItemViewType(position) == 0)
        convertView = textView = (TextView) inflater.inflate(R.layout.elemento_menu, parent, false);
      else
        convertView = inflater.inflate(R.layout.separador_menu, parent, false);
    } else if (getItemViewType(position) == 0)
      textView = (TextView) convertView;

    // Asociar los datos en el caso de un elemento del menú
    if (getItemViewType(position) == 0) {
      textView.setText(titles[position]);
      FontUtil.applyDefaultFont(textView);
      // Icons are optional and matched by position; entries beyond the array get no icon.
      if ((icons != null) && (position < icons.length)) {
        textView.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
      } //if
    } //if

    return convertView;
  } //getView
} //MenuAdapter
