/*
 * Lists a task's columns, each row with a checkbox, order number and name, and acts as the click
 * listener of all three views. Ticking a checkbox adds or removes the column's id in an ordered
 * set read through getSeleccionados. Tapping the order or the name sends the column and the
 * matching OpcionColumna constant to the listener. Each view carries its row's column as a tag,
 * which is how a click finds its column.
 */
package com.brimelio.cuaderno.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.cursos.ColumnaTarea;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Adaptador de la lista de columnas de una tarea: una casilla para seleccionar la columna y su
 * orden y nombre, que al pulsarse avisan al listener.
 */
public final class ColumnasTareaAdapter extends BaseAdapter implements OnClickListener {
	private LayoutInflater inflater;
	private OpcionColumnaListener listener;
	private List columnas;
	/** Ids de las columnas marcadas */
	private Set<Integer> seleccionados = new TreeSet<Integer>();

	public ColumnasTareaAdapter(Context context, OpcionColumnaListener listener, List columnas) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.listener = listener;
		this.columnas = columnas;
	}

	/**
	 * The selection holds ids from the old list, so it is emptied along with the swap.
	 */
	public final void setColumnas(List columnas) {
		this.columnas = columnas;
		seleccionados.clear();
	}

	public final Set<Integer> getSeleccionados() {
		return seleccionados;
	}

	public final int getCount() {
		return columnas == null ? 0 : columnas.size();
	}

	public final Object getItem(int position) {
		return columnas.get(position);
	}

	public final long getItemId(int position) {
		return ((ColumnaTarea) columnas.get(position)).getId();
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		// Listeners are set only when a row is inflated; recycled rows keep them, and the tags set
		// below tell each click which column it now belongs to.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.elemento_columna_tarea, parent, false);
			convertView.findViewById(R.id.check).setOnClickListener(this);
			convertView.findViewById(R.id.orden).setOnClickListener(this);
			convertView.findViewById(R.id.nombre).setOnClickListener(this);
		}
		ColumnaTarea columna = (ColumnaTarea) getItem(position);
		CheckBox check = (CheckBox) convertView.findViewById(R.id.check);
		check.setTag(columna);
		// A recycled checkbox keeps its last state, so it is reset from the set on every bind.
		check.setChecked(seleccionados.contains(columna.getId()));
		TextView orden = (TextView) convertView.findViewById(R.id.orden);
		orden.setText(Integer.toString(columna.getOrden()));
		orden.setTag(columna);
		TextView nombre = (TextView) convertView.findViewById(R.id.nombre);
		nombre.setText(columna.getNombre());
		nombre.setTag(columna);
		return convertView;
	}

	public final void onClick(View vista) {
		ColumnaTarea columna = (ColumnaTarea) vista.getTag();
		if (columna == null) {
			return;
		}
		if (vista.getId() == R.id.check) {
			// By the time onClick runs the checkbox has already toggled, so isChecked gives the
			// new state.
			if (((CheckBox) vista).isChecked()) {
				seleccionados.add(columna.getId());
			} else {
				seleccionados.remove(columna.getId());
			}
		} else if (listener != null) {
			listener.onOpcionColumna(columna, vista.getId() == R.id.orden ? OpcionColumna.ORDEN : OpcionColumna.NOMBRE);
		}
	}
}
