package com.brimelio.cuaderno.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brimelio.cuaderno.AlumnoActivity;
import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.fragments.dialogs.TextDialogFragment;
import com.brimelio.cuaderno.fragments.dialogs.TextDialogListener;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.cursos.ColorTarea;
import com.brimelio.cuaderno.modelo.cursos.ColumnaTarea;
import com.brimelio.cuaderno.modelo.cursos.Tarea;
import com.brimelio.cuaderno.modelo.datos.CeldaTarea;
import com.brimelio.cuaderno.modelo.datos.NotaTarea;
import com.brimelio.cuaderno.util.ContrastTextColor;
import com.brimelio.cuaderno.util.FontUtil;
import com.brimelio.cuaderno.util.LogUtil;
import com.brimelio.cuaderno.util.TextFormats;

import java.sql.SQLException;
import java.util.List;

/**
 * One page of the task grid: a fixed number of task columns per page, with the final grade columns
 * added on the last page.
 */
public class TareasAlumnoFragment extends ListFragment implements View.OnClickListener, TextDialogListener {

	private TareasCallbacks callbacks;
	private TareasAdapter adapter;
	//Helper para asignar el color adecuado al texto de la casilla de tarea (tarea numérica).
	private ContrastTextColor colorHelper;
	private ListView listView;
	//Layout con cabecera.
	private LinearLayout header;
	
	/** Posiciones activas de la página.
	 * firstColumn: columna inicial.
	 * columnCount: número de columnas visibles.
	 * columnsPerPage: número total de columnas por página (si hay menos, se llena con vistas vacías).
	 */
	private int firstColumn;
	private int columnCount;
	private int columnsPerPage;
	
	//Última página.
	private boolean isLastPage;
	
	/**
	 * Crea el fragmento.
	 * @param position la posición en la lista de tareas del curso (pagina).
	 * @return el fragmento.
	 */
	public static TareasAlumnoFragment newInstance(int position) {
		
        Bundle args = new Bundle();
        args.putInt("posicion", position);
        
        TareasAlumnoFragment fragment = new TareasAlumnoFragment();
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (! (activity instanceof TareasCallbacks)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}
		callbacks = (TareasCallbacks) activity;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		callbacks = null;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tareas, container, false);
        listView = (ListView) view.findViewById(android.R.id.list);
        header = (LinearLayout) view.findViewById(R.id.cabecera);
        
        return view;
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		colorHelper = new ContrastTextColor(getActivity());
		this.columnsPerPage = getResources().getInteger(R.integer.numero_tareas_pagina);
		
		int position = getArguments().getInt("posicion");
		//Calcula las columnas de la página.
		boolean lastPage;
		if (callbacks.getTarea() == null) {
			this.firstColumn = 0;
			this.columnCount = 0;
			lastPage = false;
		} else {
			List<ColumnaTarea> list = callbacks.getColumnas();
			int taskCount = list == null ? 0 : list.size();
			//Número de páginas: al total de tareas se añaden 2 columnas para la nota final.
			int pageCount = (taskCount + 2) / columnsPerPage;
			if (columnsPerPage * pageCount < taskCount + 2) {
				++pageCount;
			}
			
			// Page 2 with 4 per page starts at column 8; with 10 tasks it shows 2 columns, and a
			// page past the tasks shows 0.
			this.firstColumn = columnsPerPage * position;
			this.columnCount = taskCount - firstColumn;
			if (columnCount > columnsPerPage) {
				columnCount = columnsPerPage;
			} else if (columnCount < 0) {
				columnCount = 0;
			}
			
			// The last page can have 0 task columns when the grade columns alone spill onto it.
			lastPage = position == pageCount - 1;
		}
		
		//En la última página se añade la columna de nota.
		this.isLastPage = lastPage;
		
		//Cabecera.
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//1+) Borra vistas sobrantes.
		if (header.getChildCount() > 3) {
			// The first 3 header views are fixed; earlier dynamic columns are removed so a re-run
			// does not duplicate them.
			header.removeViews(3, header.getChildCount() - 3);
		}
		
		//2+) Añade las vistas de cabecera.
		for (int i = 0; i < columnCount; ++i) {
			TextView view = (TextView) inflater.inflate(R.layout.fragment_tareas_header_item, header, false);
			
			int realPosition = i + firstColumn;
			String nombre = null;
			List<ColumnaTarea> lista = callbacks.getColumnas();
			if (lista != null && realPosition < lista.size()) {
				nombre = lista.get(realPosition).getNombre();
			}
			//Si no está definido el nombre, añadimos el número de columna.
			if (nombre == null) {
				view.setText(Integer.toString(realPosition + 1));
			} else {
				view.setText(nombre);
			}
			FontUtil.applyFont(view, "FuenteBold.ttf");
			
			header.addView(view);
		}
		
		//Añade el texto de "Nota" si la última página.
		if (isLastPage) {
			TextView nota = (TextView) inflater.inflate(R.layout.fragment_tareas_header_item_nota, header, false);
			nota.setText(R.string.nota);
			FontUtil.applyFont(nota, "FuenteBold.ttf");
			
			header.addView(nota);
		}
		
		// The grade header takes two column slots on the last page, matching the 2 added to the
		// page count.
		int count = isLastPage ? columnCount + 2 : columnCount;
		if (count < columnsPerPage) {
			
			// A weighted spacer fills the missing columns so widths line up with full pages; e.g.
			// 4 per page and 1 task on the last page leaves weight 1.
			View spaceView = new View(getActivity());
			int weigh = columnsPerPage - count;
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0, weigh);
			spaceView.setLayoutParams(lp);
			header.addView(spaceView);
		}
		
		//Obtiene datos.
		SparseArray<ColorTarea> colores = callbacks.getColoresPorId();
		
		// An existing adapter is reused and only notified, keeping the list scroll position.
		boolean adapterShown = (adapter != null);
		
		//Crea adapter.
		if (adapter == null) {
			adapter = new TareasAdapter(getActivity(), colorHelper);
			//Listener de click.
			adapter.clickListener = this;
		}
		Tarea tarea = callbacks.getTarea();
		adapter.alumnos = callbacks.getAlumnos();
        adapter.notas = callbacks.getNotasPorAlumno();
        adapter.celdas = callbacks.getCeldas();
        adapter.colores = colores;
        adapter.mostrarColores = tarea != null && tarea.isMostrarValor();
        
        //Posición en la lista de tareas.
        adapter.desplazamiento = firstColumn;
        adapter.numTareas 	 = columnCount;
        adapter.numColumnas 	 = columnsPerPage;
        adapter.mostrarNotaFinal = isLastPage;
		
		if (! adapterShown) {
			setListAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	public final int getFirstVisiblePosition() {
		return listView == null ? 0 : listView.getFirstVisiblePosition();
	}
	
	public final void scrollToPosition(int position) {
		// Positions past the adapter count are ignored.
		if (listView != null && adapter != null && position < adapter.getCount()) {
			listView.setSelection(position);
		}
	}

	@Override
	public void onClick(View v) {
		if (callbacks != null) {
			Tarea tarea = callbacks.getTarea();
			//Nota.
			if (v.getId() == R.id.nota_alumno) {
				if (tarea != null && tarea.isColorValor()) {
					//No se puede modificar la nota, se usa el valor del color.
					Toast.makeText(getActivity(), R.string.nota_tarea_no_editable, Toast.LENGTH_SHORT).show();
				} else {
					Integer tag = (Integer) v.getTag();
					if (tag != null) {
						// The tag holds the student id and keys the grade map; the id is passed
						// through the dialog bundle to onSelected.
						NotaTarea nota = callbacks.getNotasPorAlumno().get(tag.intValue());
						Bundle params = new Bundle();
						params.putInt("id_alumno", tag);
						
						//Diálogo info.
						String titulo = getString(R.string.calificar_dialogo_nota);
						String formatoNota = TextFormats.formatNumber(nota.getNota());
						TextDialogFragment.newCapitalizedTextDialog(titulo, formatoNota, params, this, getFragmentManager());
					}
				}
			}
			//Foto => perfil.
			else if (v.getId() == R.id.alumno_foto_layout) {
				Integer tag = (Integer) v.getTag();
				if (tag != null) {
					Intent intent = new Intent(getActivity(), AlumnoActivity.class);
					intent.putExtra("id_alumno", tag);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
				}
			} 
			//Celda.
			else {
				CeldaTareaTag tag = (CeldaTareaTag) v.getTag();
				ColorTarea seleccionado = callbacks.getColorTarea();
				NotaTarea nota = callbacks.getNotasPorAlumno().get(tag.alumnoId);
				CeldaTarea[] celdas = callbacks.getCeldas().get(tag.alumnoId);
				// tag.posicion is the absolute task index, not the index within the page.
				ColumnaTarea columna = tag.posicion >= callbacks.getColumnas().size() ? null : callbacks.getColumnas().get(tag.posicion);
				CeldaTarea celda = celdas != null && tag.posicion < celdas.length ? celdas[tag.posicion] : null;
				
				if (celdas == null || seleccionado == null || nota == null || nota.getAlumno() == null || columna == null) {
					return;
				}
				
				//Crea si no existe.
				if (celda == null) {
					celda = new CeldaTarea();
					celda.setAlumno(nota.getAlumno());
					celda.setAsignatura(nota.getAsignatura());
					celda.setTarea(nota.getTarea());
					celda.setColumnaTarea(columna);
					celdas[tag.posicion] = celda;
					callbacks.getCeldas().put(tag.alumnoId, celdas);
				}
				
				//Ya estaba seleccionado => borra celda.
				if (celda.getColorTarea() != null && celda.getColorTarea().getId() == seleccionado.getId()) {
					celda.setColorTarea(null);
					celdas[tag.posicion] = null;
					callbacks.getCeldas().put(tag.alumnoId, celdas);
					v.setBackgroundColor(Color.TRANSPARENT);
					if (tag.vista != null) {
						tag.vista.setText(null);
					}
				} 
				//Asigna el valor.
				else { 
					celda.setColorTarea(seleccionado);
					v.setBackgroundColor(seleccionado.getColor());
					if (callbacks.getTarea().isColorValor() && tag.vista != null) {
						tag.vista.setTextColor(colorHelper.getTextColorFor(seleccionado.getColor()));
						tag.vista.setText(TextFormats.formatNumber(seleccionado.getValor()));
					}
				}
				// Saved in both branches; after a toggle off the cell passed has no colour.
				callbacks.guardarNota(nota, celda);
			}
		}
	}
	
	/** TextDialogListener, recibe el string con la entrada editada.
	 * @param params contiene "id_alumno", el id del alumno cuya nota se edita.*/
	@Override
	public final void onSelected(String valor, String tag, Bundle params) {
		//Valores
		int alumnoId = params.getInt("id_alumno");
		Tarea tarea = callbacks.getTarea();
		//Recupera nota tarea.
		NotaTarea notaTarea = callbacks.getNotasPorAlumno().get(alumnoId);
		if (notaTarea != null) {
			//Halla nota.
			double value;
			// Empty input stores a grade of 0; text that is not a number is ignored.
			if (TextUtils.isEmpty(valor)) {
				value = 0;
			} else {
				try {
					value = Double.parseDouble(valor);
				} catch (NumberFormatException e) {
					LogUtil.error("TareasAlumnoFragment", e);
					return;
				}
			}
			notaTarea.setNota(value);
			
			try {
				//Guarda nota.
				DatabaseHelper helper = callbacks.getDbHelper();
				// The grade is set in memory before saving, so a failed save still shows the new
				// value.
				helper.getNotaTareaDao().createOrUpdate(notaTarea);
			} catch (SQLException e) {
				LogUtil.error("TareasAlumnoFragment", e);
			}
			
			//Refresca.
			if (adapter != null) {
				adapter.notas = callbacks.getNotasPorAlumno();
				adapter.mostrarColores = tarea != null && tarea.isMostrarValor();
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	public final void refresh() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

}
