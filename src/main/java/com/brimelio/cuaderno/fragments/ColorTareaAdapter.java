/*
 * Shows each ColorTarea as a row with a color swatch, its text, an optional number and an "active"
 * checkbox. Row views are inflated once and then reused. The text and value views get the shared
 * click listener only at inflation time. Each bind sets the current ColorTarea as their tag, so
 * the listener can tell which entry was tapped. Ticking the checkbox writes the new state straight
 * into the ColorTarea through ColorTareaCheckListener.
 */
package com.brimelio.cuaderno.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.cursos.ColorTarea;
import com.brimelio.cuaderno.util.TextFormats;
import com.brimelio.cuaderno.util.ViewCache;

import java.util.List;

final class ColorTareaAdapter extends BaseAdapter
{
	LayoutInflater inflater;
	View.OnClickListener clickListener;
	List colores;
	boolean mostrarValor;

	public ColorTareaAdapter(Context context, View.OnClickListener clickListener, List colores, boolean mostrarValor)
	{
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.clickListener = clickListener;
		this.colores = colores;
		this.mostrarValor = mostrarValor;
	}

	@Override
	public final int getCount()
	{
		// A null list counts as empty, so the adapter can exist before data arrives. getItem is
		// only reached for positions below this count.
		return colores == null ? 0 : colores.size();
	}

	@Override
	public final Object getItem(int i)
	{
		return colores.get(i);
	}

	@Override
	public final long getItemId(int i)
	{
		return i;
	}

	@Override
	public final View getView(int i, View convertView, ViewGroup viewGroup)
	{
		View view = convertView;
		if (view == null)
		{
			// Click listeners are attached only when a row is first inflated. A recycled row keeps
			// whatever it got then, so only rows built while clickListener was non-null respond to
			// taps.
			view = inflater.inflate(R.layout.elemento_tarea_color, viewGroup, false);

			// Clicks
			if (clickListener != null)
			{
				// Botones.
				View v = ViewCache.findCachedView(view, R.id.color_tarea_texto);
				v.setOnClickListener(clickListener);

				v = ViewCache.findCachedView(view, R.id.color_tarea_valor);
				v.setOnClickListener(clickListener);
			}
		}
		ColorTarea colorTarea = (ColorTarea) getItem(i);
		View v = ViewCache.findCachedView(view, R.id.color_tarea_color);
		v.setBackgroundColor(colorTarea.getColor());

		TextView textView = (TextView) ViewCache.findCachedView(view, R.id.color_tarea_texto);
		textView.setText(colorTarea.getTexto());
		// The shared click listener reads this tag to find the ColorTarea behind the tapped text.
		textView.setTag(colorTarea);

		textView = (TextView) ViewCache.findCachedView(view, R.id.color_tarea_valor);
		if (mostrarValor)
		{
			textView.setVisibility(View.VISIBLE);
			textView.setText(TextFormats.formatNumber(colorTarea.getValor()));
			textView.setTag(colorTarea);
		}
		else
		{
			// GONE rather than INVISIBLE, so the hidden value takes no room in the row.
			textView.setVisibility(View.GONE);
		}

		CheckBox checkBox = (CheckBox) ViewCache.findCachedView(view, R.id.color_tarea_activa);
		// The tag is replaced before setChecked. If a recycled checkbox's old listener fires
		// during setChecked, it writes this row's own state back into this row's ColorTarea, not
		// into the previous item.
		checkBox.setTag(colorTarea);
		checkBox.setChecked(colorTarea.isActiva());
		checkBox.setOnCheckedChangeListener(new ColorTareaCheckListener(this));

		return view;
	}
}
