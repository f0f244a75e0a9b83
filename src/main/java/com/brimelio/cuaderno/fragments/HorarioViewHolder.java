/*
 * Looks up the timetable row's child views once and stores itself as the row's tag, so
 * HorarioAdapter can get them back from a recycled row with getTag.
 */
package com.brimelio.cuaderno.fragments;

import android.view.View;
import android.widget.TextView;

import com.brimelio.cuaderno.lite.R;

final class HorarioViewHolder
{
	TextView horas;
	View color;
	TextView titulo;
	TextView subtitulo;
	View editar;

	HorarioViewHolder(View view)
	{
		horas = (TextView) view.findViewById(R.id.horas);
		color = view.findViewById(R.id.color);
		titulo = (TextView) view.findViewById(R.id.titulo);
		subtitulo = (TextView) view.findViewById(R.id.subtitulo);
		editar = view.findViewById(R.id.editar_horario);

		view.setTag(this);
	}
}
