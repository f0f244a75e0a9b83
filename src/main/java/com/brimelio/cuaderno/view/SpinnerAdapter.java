/*
 * Feeds a spinner from string resource ids or literal strings, with optional per-position ids and
 * left icons. Every constructor passes its arrays to init; textViewId 0 means the inflated layout
 * root is the TextView, otherwise the TextView is found by id inside it and cached as the view's
 * tag. getView and getDropDownView both build rows through createView, the drop-down using its own
 * layout once one is set. When both textIds and texts are present, textIds decides the count, the
 * items and the shown text.
 */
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
 * Adaptador para un spinner simple.
 * Permite elegir entre arrays de cadenas o números.
 * Permite el uso de iconos como parte del texto del elemento seleccionado.
 */
public final class SpinnerAdapter extends BaseAdapter {

  private LayoutInflater inflater;

  private String[] texts;

  private int[] textIds;

  private int[] ids;

  private int textViewId;

  private int[] icons;

  private int resource;

  private int dropDownResource;

  public SpinnerAdapter(Context context, int[] textIds) {
    init(context, R.layout.spinner_item, 0, null, textIds, null, null);
  } //SpinnerAdapter

  public SpinnerAdapter(Context context, int[] textIds, int[] ids) {
    init(context, R.layout.spinner_item, 0, null, textIds, ids, null);
  } //SpinnerAdapter

  public SpinnerAdapter(Context context, String[] texts, int[] ids) {
    init(context, R.layout.spinner_item, 0, texts, null, ids, null);
  } //SpinnerAdapter

  /**
   * Only constructor that looks up android.R.id.text1 inside the layout and takes icons.
   */
  public SpinnerAdapter(Context context, int[] textIds, int[] ids, int[] icons) {
    init(context, R.layout.dark_spinner_item, android.R.id.text1, null, textIds, ids, icons);
  } //SpinnerAdapter

  /**
   * textViewId is 0 here, so the given layout's root must be a TextView.
   */
  public SpinnerAdapter(Context context, int resource, String[] texts) {
    init(context, resource, 0, texts, null, null, null);
  } //SpinnerAdapter

  private void init(Context context, int resource, int textViewId, String[] texts, int[] textIds, int[] ids, int[] icons) {
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.resource = resource;
    this.textViewId = textViewId;
    this.texts = texts;
    this.textIds = textIds;
    this.ids = ids;
    this.icons = icons;
  } //init

  /**
   * Leaving it at 0 makes the drop-down reuse the closed-spinner layout.
   */
  public void setDropDownResource(int resource) {
    dropDownResource = resource;
  } //setDropDownResource

  public View getView(int position, View convertView, ViewGroup parent) {
    return createView(position, resource, convertView, parent);
  } //getView

  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    return dropDownResource == 0? createView(position, resource, convertView, parent):
                                  createView(position, dropDownResource, convertView, parent);
  } //getDropDownView

  private View createView(int position, int resource, View convertView, ViewGroup parent) {
    TextView text = null;
    if (convertView == null) {
      convertView = inflater.inflate(resource, parent, false);
      if (textViewId == 0) {
        text = (TextView) convertView;
      } else {
        convertView = inflater.inflate(resource, parent, false);
        text = (TextView) convertView.findViewById(textViewId);
        convertView.setTag(text);
      } //if
      FontUtil.applyDefaultFont(text);
    } else {
      // For recycled views, a TextView root is used as is; otherwise the TextView cached in the
      // tag is used.
      if (convertView instanceof TextView) {
        text = (TextView) convertView;
      } else {
        text = (TextView) convertView.getTag();
      } //if
    } //if
    if (text != null) {
      // Positions past the end of the chosen array keep the text the view already had.
      if ((textIds != null) && (position < textIds.length)) {
        text.setText(textIds[position]);
      } else if ((texts != null) && (position < texts.length)) {
        text.setText(texts[position]);
      } //if
      if ((icons != null) && (position < icons.length)) {
        text.setCompoundDrawablesWithIntrinsicBounds(icons[position], 0, 0, 0);
      } //if
    } //if
    return convertView;
  } //createView

  /**
   * Used only while textIds is null, since getCount, getItem and createView check textIds first.
   */
  public void setTexts(String[] texts) {
    this.texts = texts;
  } //setTexts

  public void setIds(int[] ids) {
    this.ids = ids;
  } //setIds

  public int getCount() {
    return textIds != null? textIds.length: texts != null? texts.length: 0;
  } //getCount

  public Object getItem(int position) {
    // Returns an Integer resource id or a String, depending on which array is set.
    return textIds != null? textIds[position]: texts != null? texts[position]: 0;
  } //getItem

  public long getItemId(int position) {
    // With ids {10, 20}, position 1 gives 20 and position 2 falls back to 2.
    return (ids == null) || (position >= ids.length)? position: ids[position];
  } //getItemId
  
}
