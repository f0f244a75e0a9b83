/*
 * Draws a grid of task scores, one row per student. Each row has the student's photo, color strips
 * and name, then one cell per task column. Cells are read from the student's CeldaTarea array
 * starting at desplazamiento, followed by an optional final-grade cell and a filler that pads the
 * row to numColumnas. A cell's background comes from its ColorTarea in colores, and the cell may
 * show that color's value. Each cell carries a CeldaTareaTag so the shared click listener knows
 * the student and column. numTareas, mostrarNotaFinal, numColumnas and clickListener are read only
 * when a row is first inflated.
 */
package com.brimelio.cuaderno.fragments;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.cursos.ColorTarea;
import com.brimelio.cuaderno.modelo.datos.CeldaTarea;
import com.brimelio.cuaderno.modelo.datos.NotaTarea;
import com.brimelio.cuaderno.util.ContrastTextColor;
import com.brimelio.cuaderno.util.FontUtil;
import com.brimelio.cuaderno.util.TextFormats;

import java.util.List;

final class TareasAdapter extends BaseAdapter
{
	Context context;
	LayoutInflater inflater;
	View.OnClickListener clickListener;
	ContrastTextColor colorMapper;

	/**
	 * alumnos holds Alumno objects. notas and celdas are keyed by student id, and colores by
	 * ColorTarea id.
	 */
	List alumnos;
	SparseArray notas;
	SparseArray celdas;
	SparseArray colores;

	/**
	 * Offset of this adapter's first column within each student's full cell array. It is added to
	 * every local column index.
	 */
	int desplazamiento;
	int numTareas;
	int numColumnas;

	boolean mostrarNotaFinal;
	boolean mostrarColores;

	TareasAdapter(Context context, ContrastTextColor mapper)
	{
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		colorMapper = mapper;
	}

	// Adapter

	@Override
	public final boolean areAllItemsEnabled()
	{
		// Every row is disabled, together with isEnabled, so the list never handles item clicks
		// itself. Taps reach only the click listeners on individual views.
		return false;
	}

	@Override
	public final int getCount()
	{
		return alumnos == null ? 0 : alumnos.size();
	}

	@Override
	public final Object getItem(int position)
	{
		return alumnos.get(position);
	}

	@Override
	public final long getItemId(int position)
	{
		return ((Alumno) alumnos.get(position)).getId();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup viewGroup)
	{
		View view = convertView;
		AlumnoItemHolder holder;
		if (view == null)
		{
			view = inflater.inflate(R.layout.fragment_tareas_row, viewGroup, false);
			holder = new AlumnoItemHolder(view);

			// Clicks
			if (clickListener != null)
			{
				holder.photoLayout.setOnClickListener(clickListener);
			}

			// Crear los campos de notas.
			holder.rows = new View[numTareas];
			// The cell count is fixed when a row is built. A recycled row keeps its old number of
			// cells even if numTareas changes later.
			ViewGroup layout = (ViewGroup) view.findViewById(R.id.tareas_layout);
			for (int i = 0; i < holder.rows.length; i++)
			{
				View row = inflater.inflate(R.layout.fragment_tareas_item, layout, false);
				if (clickListener != null)
				{
					row.setOnClickListener(clickListener);
				}
				layout.addView(row);

				holder.rows[i] = row;
			}

			if (mostrarNotaFinal)
			{
				holder.title = (TextView) inflater.inflate(R.layout.fragment_tareas_item_nota, layout, false);
				if (clickListener != null)
				{
					holder.title.setOnClickListener(clickListener);
				}
				layout.addView(holder.title);
			}

			// Añadir vista filler al final si hace falta.
			int itemCount = mostrarNotaFinal ? (1 + numTareas + 1) : numTareas;
			// With the final grade shown, the count is numTareas plus two. For example, 5 tasks
			// and 8 columns give a filler weight of 8 - 7 = 1. Its zero width plus that weight
			// gives it the leftover share of the row.
			if (itemCount < numColumnas)
			{
				View filler = new View(context);
				filler.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, numColumnas - itemCount));
				layout.addView(filler);
			}

			view.setTag(holder);
		}
		else
		{
			holder = (AlumnoItemHolder) view.getTag();
		}

		// UI.
		Alumno alumno = (Alumno) getItem(position);

		// The photo area's tag holds the student id, so the click listener knows which student was
		// tapped.
		holder.photoLayout.setTag(Integer.valueOf(alumno.getId()));

		TextFormats.loadStudentPhoto(context, holder.photo, alumno);

		holder.colorLeft.setBackgroundColor(TextFormats.colorOf(alumno.getColor1(), 0));
		holder.colorRight.setBackgroundColor(TextFormats.colorOf(alumno.getColor2(), 0));
		holder.name.setText(TextFormats.studentTitle(context, alumno));
		FontUtil.applyDefaultFont(holder.name);

		NotaTarea notaFinal = notas == null ? null : (NotaTarea) notas.get(alumno.getId());

		// Unlike notas, celdas is read with no null check, so it must be set before the list draws
		// rows.
		CeldaTarea[] puntuaciones = (CeldaTarea[]) celdas.get(alumno.getId());
		for (int i = 0; i < holder.rows.length; i++)
		{
			// La clave es la posición de la tarea en la celda completa, no el índice dentro del fragmento.
			int key = i + desplazamiento;

			// A student with no cells, or a key outside the array, leaves the cell empty instead
			// of throwing. For example, desplazamiento 10 with three columns reads keys 10 to 12.
			CeldaTarea celda =
				(puntuaciones != null && key >= 0 && key < puntuaciones.length) ? puntuaciones[key] : null;

			// Color de la celda, null si no tiene.
			ColorTarea color = (celda == null || celda.getColorTarea() == null || colores == null) ? null : (ColorTarea) colores.get(celda.getColorTarea().getId());

			// Valor actual
			TextView valor = (TextView) ((ViewGroup) holder.rows[i]).getChildAt(0);
			if (valor != null)
			{
				// The value text appears only when the cell has a color and mostrarColores is set.
				// The background follows the cell's color either way.
				if (color == null || !mostrarColores)
				{
					valor.setText(null);
				}
				else
				{
					valor.setTextColor(colorMapper.getTextColorFor(color.getColor()));
					valor.setText(TextFormats.formatNumber(color.getValor()));
				}
			}

			// Actualizar el color de fondo.
			if (color == null)
			{
				// The transparent reset matters because a recycled cell still has its previous
				// background.
				holder.rows[i].setBackgroundColor(Color.TRANSPARENT);
			}
			else
			{
				holder.rows[i].setBackgroundColor(color.getColor());
			}

			// A fresh tag on each bind records the student, the absolute key and the value view
			// for the click listener.
			holder.rows[i].setTag(new CeldaTareaTag(alumno.getId(), key, valor));
		}

		// Nota final.
		if (holder.title != null)
		{
			// The tag is null when the student has no final grade, so a click there carries no
			// student id.
			holder.title.setTag(notaFinal == null ? null : Integer.valueOf(alumno.getId()));
			holder.title.setText(notaFinal == null ? null : TextFormats.formatNumber(notaFinal.getNota()));
		}

		return view;
	}

	@Override
	public final boolean isEnabled(int i)
	{
		return false;
	}

}
