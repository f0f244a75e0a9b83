/*
 * Feeds a list of students to a ListView as grading rows, each with name, photo, two colour
 * stripes and, when the student has grades, the first grade coloured by a pass threshold, its
 * abbreviation from an equivalence table and the grade rescaled to another base. Data and settings
 * arrive through setters that only store values and never notify the list, so the caller decides
 * when to refresh. Rows reuse an AlumnoCalificarHolder kept in the view tag. One shared click
 * listener on the grade area gets the row's Alumno from that area's tag.
 */
package com.brimelio.cuaderno.fragments;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.datos.Nota;
import com.brimelio.cuaderno.util.EquivalenciaTable;
import com.brimelio.cuaderno.util.TextFormats;

import java.util.List;

final class AlumnoCalificarAdapter extends BaseAdapter {

	private Context context;
	private List alumnos;
	/**
	 * Maps a student id to a List of Nota, and only element 0 of each list is shown.
	 */
	private SparseArray notasPorAlumno;
	private EquivalenciaTable formatter;
	private LayoutInflater inflater;
	private View.OnClickListener clickListener;
	private int colorAprobada;
	private int colorSuspensa;
	private int base;
	/**
	 * base and divisor both start at 0 and are used in the rescaling in getView, so set them
	 * before rows with grades are drawn.
	 */
	private int divisor;
	/**
	 * Grades strictly below umbral get the failing colour and a grade equal to it counts as
	 * passing; with the default 0, any non-negative grade shows as passing.
	 */
	private double umbral;

	public AlumnoCalificarAdapter(Context context, List alumnos, SparseArray notas) {
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		colorAprobada = context.getResources().getColor(R.color.nota_aprobada);
		colorSuspensa = context.getResources().getColor(R.color.nota_suspensa);
		this.alumnos = alumnos;
		this.notasPorAlumno = notas;
	}

	final void setAlumnos(List alumnos) {
		this.alumnos = alumnos;
	}

	final void setNotas(SparseArray notas) {
		this.notasPorAlumno = notas;
	}

	final void setFormatter(EquivalenciaTable formatter) {
		this.formatter = formatter;
	}

	final void setBase(int base) {
		this.base = base;
	}

	final void setDivisor(int divisor) {
		this.divisor = divisor;
	}

	public final void setUmbral(double umbral) {
		this.umbral = umbral;
	}

	final SparseArray getNotas() {
		return notasPorAlumno;
	}

	final void setClickListener(View.OnClickListener listener) {
		this.clickListener = listener;
	}

	@Override
	public final int getCount() {
		// A null list gives an empty list view, so the adapter can exist before data is loaded.
		return alumnos == null ? 0 : alumnos.size();
	}

	@Override
	public final Object getItem(int position) {
		return alumnos == null ? null : alumnos.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// The row id is the student's own id, or 0 when there is no list.
		return alumnos == null ? 0 : ((Alumno) alumnos.get(position)).getId();
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		final AlumnoCalificarHolder holder;
		// Inflates only when the ListView has no recycled row to offer; the holder goes in the tag
		// so later binds skip the view lookups.
		if (view == null) {
			view = inflater.inflate(R.layout.elemento_alumno_calificar, parent, false);
			holder = new AlumnoCalificarHolder(view);
			view.setTag(holder);
		} else {
			holder = (AlumnoCalificarHolder) view.getTag();
		}

		Alumno alumno = (Alumno) getItem(position);

		TextFormats.setStudentName(holder.name, alumno);

		TextFormats.loadStudentPhoto(context, holder.photo, alumno);

		holder.colorLeft.setBackgroundColor(TextFormats.colorOf(alumno.getColor1(), Color.TRANSPARENT));
		holder.colorRight.setBackgroundColor(TextFormats.colorOf(alumno.getColor2(), Color.TRANSPARENT));

		// Three checks guard the lookup: the map is set, it has an entry for this id, and that
		// entry is not an empty list.
		if (notasPorAlumno != null && notasPorAlumno.get(alumno.getId()) != null && !((List) notasPorAlumno.get(alumno.getId())).isEmpty()) {
			Nota nota = (Nota) ((List) notasPorAlumno.get(alumno.getId())).get(0);
			holder.nota.setText(TextFormats.formatNumber(nota.getNota()));
			// Removes the edit icon that a recycled row from the no-grade branch may still carry.
			holder.nota.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			if (nota.getNota() < umbral) {
				holder.nota.setTextColor(colorSuspensa);
			} else {
				holder.nota.setTextColor(colorAprobada);
			}
			if (formatter != null) {
				holder.equivalencia.setText(formatter.abbreviationFor(nota.getNota(), null));
			}
			// Example: base 10, divisor 100, grade 80 gives 8, shown as "B10 - " followed by 8
			// formatted by formatNumber.
			double notaBase = base * nota.getNota() / divisor;
			holder.notaBase.setText("B" + base + " - " + TextFormats.formatNumber(notaBase));
		} else {
			holder.nota.setText(null);
			holder.nota.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_menu_edit, 0);
			holder.nota.setTextColor(colorAprobada);
			holder.equivalencia.setText(null);
			holder.notaBase.setText(null);
		}

		// The tag tells the shared listener which student was tapped. Making the grade area
		// non-focusable lets the ListView row still receive its own item clicks.
		if (clickListener != null) {
			holder.notaLayout.setTag(alumno);
			holder.notaLayout.setOnClickListener(clickListener);
			holder.notaLayout.setFocusable(false);
		}

		return view;
	}
}
