/*
 * Binds INota grades to rows, coloring each against the pass mark and sending taps on the grade,
 * annotation icon and date to the NotaListener through per-row listeners that read
 * adapter.listener at click time. Checked notes are kept in seleccionadas, a set of ids edited by
 * SeleccionListener and emptied by setNotas. NotaTarea rows are read-only: checkbox disabled, no
 * annotation, no date.
 */
package com.brimelio.cuaderno.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.INota;
import com.brimelio.cuaderno.modelo.datos.NotaTarea;
import com.brimelio.cuaderno.util.FontUtil;
import com.brimelio.cuaderno.util.TextFormats;

import java.util.List;
import java.util.TreeSet;

public final class NotaAdapter extends BaseAdapter {
  /** Vistas de la lista */
  private LayoutInflater inflater;

  /** Listener de acciones */
  NotaListener listener;

  /** Formato de la fecha en la colección de notas */
  private String formatoFecha;

  /** Nota mínima para aprobar la asignatura */
  private double notaCorte;

  /** Lista de notas a representar */
  private List notas;

  /** Identificadores de las notas seleccionadas */
  TreeSet seleccionadas;

  /** Color de las notas aprobadas */
  private int colorAprobada;

  /** Color de las notas suspensas */
  private int colorSuspensa;

  public NotaAdapter(Context context, NotaListener listener, String formatoFecha, double notaCorte, List notas) {
    super();
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    colorAprobada = context.getResources().getColor(R.color.nota_aprobada);
    colorSuspensa = context.getResources().getColor(R.color.nota_suspensa);
    this.listener = listener;
    this.formatoFecha = formatoFecha;
    this.notaCorte = notaCorte;
    this.notas = notas;
    seleccionadas = new TreeSet();
  } //NotaAdapter

  /**
   * Drops the selection along with the old data, since its ids may not belong to the new list.
   */
  public void setNotas(double notaCorte, List notas) {
    this.notaCorte = notaCorte;
    this.notas = notas;
    seleccionadas.clear();
    notifyDataSetChanged();
  } //setNotas

  /**
   * Returns the live set the checkboxes edit, not a copy.
   */
  public TreeSet getSeleccionadas() {
    return seleccionadas;
  } //getSeleccionadas

  public int getCount() {
    return notas == null? 0: notas.size();
  } //getCount

  public Object getItem(int position) {
    return notas == null? null: notas.get(position);
  } //getItem

  public long getItemId(int position) {
    return position;
  } //getItemId

  public View getView(int position, View convertView, ViewGroup parent) {
    NotaHolder holder;
    if (convertView == null) { // La vista no existe todavía
      convertView = inflater.inflate(R.layout.elemento_nota, parent, false);
      holder = new NotaHolder(convertView);
      FontUtil.applyFont(holder.notaView, "FuenteBold.ttf");
      FontUtil.applyDefaultFont(holder.fechaView);
      // Inner widgets are made non-focusable so the row itself can still take list item clicks.
      holder.notaView.setFocusable(false);
      holder.anotacionView.setFocusable(false);
      holder.checkBox.setFocusable(false);
      convertView.setTag(holder);
    } else {
      holder = (NotaHolder) convertView.getTag();
    } //if
      
    // Asociar los datos
    INota nota = (INota) getItem(position);
    holder.notaView.setText(TextFormats.formatNumber(nota.getNota()));
    // A grade exactly at the pass mark counts as passed: with notaCorte 5, a 5.0 gets
    // colorAprobada and a 4.99 gets colorSuspensa.
    if (nota.getNota() < notaCorte) {
      holder.notaView.setTextColor(colorSuspensa);
    } else {
      holder.notaView.setTextColor(colorAprobada);
    } //if
    // A new listener on each bind ties the recycled row to the note it shows now.
    holder.notaView.setOnClickListener(new NotaClickListener(this, nota));
    if (nota instanceof NotaTarea) {
      holder.checkBox.setEnabled(false);
      holder.anotacionView.setVisibility(View.INVISIBLE);
      holder.fechaView.setText("-");
      // Clears the date listener a recycled row may still carry from a regular note.
      holder.fechaView.setOnClickListener(null);
    } else {
      holder.checkBox.setEnabled(true);
      // The tag is set before setChecked, so a SeleccionListener left from the row's previous
      // binding acts on this note's id; since the checked state comes from the set, that add or
      // remove leaves the set unchanged.
      holder.checkBox.setTag(Integer.valueOf(nota.getId()));
      holder.checkBox.setChecked(seleccionadas.contains(nota.getId()));
      holder.checkBox.setOnCheckedChangeListener(new SeleccionListener(this));
      holder.anotacionView.setVisibility(View.VISIBLE);
      String anotacion;
      if (TextUtils.isEmpty(nota.getAnotacion())) {
        holder.anotacionView.setImageResource(R.drawable.icono_calificar_anotacion);
        anotacion = "";
      } else {
        holder.anotacionView.setImageResource(R.drawable.icono_calificar_anotacion_on);
        // Non-empty annotations go on a new line after the date.
        anotacion = "\n" + nota.getAnotacion();
      } //if
      holder.anotacionView.setOnClickListener(new AnotacionClickListener(this, nota));
      holder.fechaView.setText(TextFormats.formatDate(nota.getFecha(), formatoFecha, "") + anotacion);
      holder.fechaView.setOnClickListener(new FechaClickListener(this, nota));
    } //if
    return convertView;
  } //getView
} //NotaAdapter
