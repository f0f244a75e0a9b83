/*
 * Shows timetable entries, each with its times, a color strip and a title. When the entry's course
 * id is found in asignaturas, the title is the subject name, the entry text goes below it, and the
 * strip uses the subject's color. Otherwise the entry text fills up to two lines and the strip
 * uses the entry's own color. actualizarDatos swaps both data sources without notifying the list,
 * so rows change only after notifyDataSetChanged.
 */
package com.brimelio.cuaderno.fragments;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brimelio.cuaderno.database.SubjectSnapshot;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.cursos.Horario;
import com.brimelio.cuaderno.util.FontUtil;

import java.util.List;

final class HorarioAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater inflater;
	private View.OnClickListener clickListener;
	/**
	 * Keyed by course id, holding SubjectSnapshot values.
	 */
	private SparseArray asignaturas;
	private List horarios;

	public HorarioAdapter(Context context, View.OnClickListener clickListener, SparseArray asignaturas, List horarios)
	{
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.clickListener = clickListener;
		this.asignaturas = asignaturas;
		this.horarios = horarios;
	}

	public final void actualizarDatos(SparseArray asignaturas, List horarios)
	{
		this.asignaturas = asignaturas;
		this.horarios = horarios;
	}

	public final void setClickListener(View.OnClickListener clickListener)
	{
		this.clickListener = clickListener;
	}

	public final int getCount()
	{
		return horarios == null ? 0 : horarios.size();
	}

	public final Object getItem(int i)
	{
		return horarios.get(i);
	}

	public final long getItemId(int i)
	{
		// Item ids are Horario ids, so an id stays with its entry even if the list order changes.
		return ((Horario) horarios.get(i)).getId();
	}

	public final View getView(int i, View convertView, ViewGroup viewGroup)
	{
		View view = convertView;
		HorarioViewHolder holder;
		if (view == null)
		{
			view = inflater.inflate(R.layout.elemento_horario, viewGroup, false);
			holder = new HorarioViewHolder(view);

			// Fuentes
			FontUtil.applyDefaultFont(holder.horas);
			FontUtil.applyDefaultFont(holder.subtitulo);
			FontUtil.applyDefaultFont(holder.titulo);

			// Clicks
			if (clickListener != null)
			{
				// Listeners are bound only on first inflation, so a later setClickListener reaches
				// only rows inflated after it.
				holder.horas.setOnClickListener(clickListener);

				holder.editar.setOnClickListener(clickListener);
			}
		}
		else
		{
			holder = (HorarioViewHolder) view.getTag();
		}
		Horario horario = (Horario) getItem(i);

		// Start and end times go on separate lines. With only a start time, the text ends in a
		// line break. With only an end time, it is just that time.
		StringBuilder hora = new StringBuilder();
		if (horario.getHoraInicio() != null)
		{
			hora.append(horario.getHoraInicio()).append("\n");
		}
		if (horario.getHoraFin() != null)
		{
			hora.append(horario.getHoraFin());
		}
		holder.horas.setText(hora);
		holder.horas.setTag(horario);

		SubjectSnapshot subjectData = null;
		// An entry with no course, or whose course is missing from the map, falls through to the
		// plain-text layout below.
		if (horario.getCurso() != null && asignaturas != null)
		{
			subjectData = (SubjectSnapshot) asignaturas.get(horario.getCurso().getId());
		}

		if (subjectData == null)
		{
			// Max lines, subtitle visibility and color are set in both branches because a recycled
			// row may still carry the other branch's settings.
			holder.titulo.setMaxLines(2);
			holder.titulo.setText(horario.getTexto());
			holder.subtitulo.setVisibility(View.GONE);
			holder.color.setBackgroundColor(horario.getColor());
		}
		else
		{
			holder.titulo.setMaxLines(1);
			holder.titulo.setText(context.getString(R.string.titulo_asignatura, subjectData.level, subjectData.group, subjectData.subject));
			holder.subtitulo.setVisibility(View.VISIBLE);
			holder.subtitulo.setText(horario.getTexto());
			holder.color.setBackgroundColor(subjectData.color);
		}
		holder.editar.setTag(horario);

		return view;
	}
}
