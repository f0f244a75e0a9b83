/*
 * Lets the user add, rename, reorder, save and delete the columns of one task, shown as a list.
 * The task id comes from the fragment arguments, and onIdSelected reloads that task's columns
 * through the activity's database helper and refreshes the adapter. The buttons either open number
 * dialogs or write the changes out. Dialog results come back through onSelected, where a
 * "seleccionado" bundle value tells a new-column count apart from a name or order edit. Column
 * options from the adapter arrive in onOpcionColumna, which remembers the column being edited.
 * Without an activity implementing SeleccionCallback, nothing is loaded or saved.
 */
package com.brimelio.cuaderno.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.brimelio.cuaderno.IdSelectionListener;
import com.brimelio.cuaderno.database.DbQueries;
import com.brimelio.cuaderno.fragments.callbacks.SeleccionCallback;
import com.brimelio.cuaderno.fragments.dialogs.TextDialogFragment;
import com.brimelio.cuaderno.fragments.dialogs.TextDialogListener;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.cursos.ColumnaTarea;
import com.brimelio.cuaderno.modelo.cursos.Tarea;
import com.brimelio.cuaderno.util.LogUtil;
import com.brimelio.cuaderno.view.ColumnasTareaAdapter;
import com.brimelio.cuaderno.view.OpcionColumna;
import com.brimelio.cuaderno.view.OpcionColumnaListener;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

/**
 * Fragment usado para editar las columnas de una tarea.
 */
public class EditarColumnasTareasFragment extends ListFragment implements View.OnClickListener, TextDialogListener, IdSelectionListener, OpcionColumnaListener {

	private View botonNuevaColumna;
	private ColumnasTareaAdapter adaptador;
	private SeleccionCallback listener;
	private List columnas;
	private int tareaId;
	/**
	 * Order value given to the next created column: one past the order of the last loaded column,
	 * or 0 when there are none.
	 */
	private int siguienteOrden;
	/**
	 * Column whose name or order dialog is open; onSelected applies the dialog result to it and
	 * then clears it.
	 */
	private ColumnaTarea columnaEditada;
	private View botonGuardarColumnas;
	private View botonEliminarColumnas;

	/**
	 * The task id is stored under "idTarea"; onActivityCreated reads it back and falls back to 0
	 * when it is absent.
	 */
	public static EditarColumnasTareasFragment newInstance(int tareaId) {
		EditarColumnasTareasFragment frag = new EditarColumnasTareasFragment();
		Bundle args = new Bundle();
		args.putInt("idTarea", tareaId);
		frag.setArguments(args);

		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// If the activity does not implement the callback, listener stays null and every database
		// action in this fragment is skipped.
		if (activity instanceof SeleccionCallback) {
			listener = (SeleccionCallback) activity;
		}
	}

	@Override
	public void onDetach() {
		listener = null;
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_editar_columnas_tareas, container, false);
		botonNuevaColumna = view.findViewById(R.id.nueva_columna);
		botonNuevaColumna.setOnClickListener(this);

		botonGuardarColumnas = view.findViewById(R.id.guardar_columnas);
		botonGuardarColumnas.setOnClickListener(this);

		botonEliminarColumnas = view.findViewById(R.id.eliminar_columnas);
		botonEliminarColumnas.setOnClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle arguments = getArguments();
		tareaId = arguments.getInt("idTarea", 0);

		// onIdSelected ignores its argument, so 0 just means "reload the current task's columns".
		onIdSelected(0);
	}

	@Override
	public final void onIdSelected(int id) {
		// Buttons are enabled only for a positive task id; a missing argument yields 0 and
		// disables all three.
		botonNuevaColumna.setEnabled(tareaId > 0);
		botonGuardarColumnas.setEnabled(tareaId > 0);
		botonEliminarColumnas.setEnabled(tareaId > 0);

		if (listener != null) {
			siguienteOrden = 0;

			Dao columnaDao = listener.getDbHelper().getColumnaTareaDao();

			try {
				columnas = DbQueries.findColumnasByTarea(columnaDao, tareaId);
				if (columnas != null && !columnas.isEmpty()) {
					// Example: loaded orders 0, 1 and 4 give a next order of 5.
					siguienteOrden = ((ColumnaTarea) columnas.get(columnas.size() - 1)).getOrden() + 1;
				}
			} catch (SQLException e) {
				LogUtil.error("EditarColumnasTareasFragment", e);
			}
		}

		// The adapter is created once; later reloads only swap its list, which may be null if
		// loading failed or no listener is attached.
		if (adaptador == null) {
			adaptador = new ColumnasTareaAdapter(getActivity(), this, columnas);
			setListAdapter(adaptador);
		} else {
			adaptador.setColumnas(columnas);
			adaptador.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View vista) {
		if (listener != null) {
			if (vista.getId() == R.id.nueva_columna) {
				// No bundle is passed, so onSelected receives null arguments and reads the input
				// as the number of columns to create, defaulting to "1".
				TextDialogFragment.newNumberDialog(getString(R.string.dialogo_numero_columnas), "1", null, this, getFragmentManager());
			} else if (vista.getId() == R.id.guardar_columnas) {
				// Guardamos los cambios en las columnas a la base de datos
				if (columnas != null) {
					Dao columnaDao = listener.getDbHelper().getColumnaTareaDao();
					try {
						// Name and order edits only change the in-memory columns, so nothing
						// persists until this loop writes each one back.
						for (ColumnaTarea columna : (List<ColumnaTarea>) columnas) {
							columnaDao.update(columna);
						}
						Toast.makeText(getActivity(), R.string.editar_tareas_guardar_exito, Toast.LENGTH_SHORT).show();
					} catch (SQLException e) {
						Toast.makeText(getActivity(), R.string.editar_tareas_guardar_error, Toast.LENGTH_SHORT).show();
						LogUtil.error("EditarColumnasTareasFragment", e);
					}
					// Reloads from the database whether or not saving succeeded, replacing the
					// in-memory list with the stored state.
					onIdSelected(0);
				}
			} else if (vista.getId() == R.id.eliminar_columnas) {
				if (adaptador != null) {
					Set seleccionados = adaptador.getSeleccionados();

					if (!seleccionados.isEmpty()) {
						// The selected ids are copied into an array for the activity, which
						// performs the deletion; this fragment does not reload here.
						int[] arraySeleccionados = new int[seleccionados.size()];
						int i = 0;
						for (Integer id : (Set<Integer>) seleccionados) {
							arraySeleccionados[i] = id;
							i++;
						}

						listener.deleteTaskColumns(tareaId, arraySeleccionados);
					}
				}
			}
		}
	}

	@Override
	public final void onSelected(String input, String texto2, Bundle arguments) {
		if (getActivity() != null) {
			int seleccionado = 0;

			// Null arguments means the dialog came from the new-column button.
			if (arguments == null) {
                //-- Agregar nueva columna
				seleccionado = 0;
			} else {
				seleccionado = arguments.getInt("seleccionado", 0);
			}

			if (seleccionado == 0) {
                //-- Nueva columna
				int numeroColumnas = Integer.parseInt(input);
				if (numeroColumnas > 0) {
					Dao columnaDao = listener.getDbHelper().getColumnaTareaDao();

					for (int i = 0; i < numeroColumnas; i++) {
						ColumnaTarea columna = new ColumnaTarea();
						columna.setTarea(new Tarea(tareaId));
						// Each new column takes the next order, e.g. siguienteOrden 3 and an input
						// of 2 create orders 3 and 4. A failed create still uses up its order
						// value.
						columna.setOrden(siguienteOrden++);
						try {
							columnaDao.create(columna);
							columnas.add(columna);
						} catch (SQLException ex) {
							LogUtil.error("EditarColumnasTareasFragment", ex);
						}
					}

					// Actualizamos la lista de columnas
					onIdSelected(0);
				}
			} else if (columnaEditada != null) {
				// Only the in-memory column changes here; the save button persists it.
				if (seleccionado == OpcionColumna.NOMBRE) {
					columnaEditada.setNombre(input);
				} else if (seleccionado == OpcionColumna.ORDEN) {
					//-- Orden
					int orden = Integer.parseInt(input);
					columnaEditada.setOrden(orden);
				}

				// Cleared so that a later dialog result cannot be applied to a column that is no
				// longer being edited.
				columnaEditada = null;
				adaptador.notifyDataSetChanged();
			}
		}
	}

	@Override
	public final void onOpcionColumna(ColumnaTarea columna, int opcion) {
		// The bundle tag tells onSelected which field the dialog result belongs to.
		columnaEditada = columna;
		if (opcion == OpcionColumna.ORDEN) {
			Bundle b = new Bundle();
			b.putInt("seleccionado", OpcionColumna.ORDEN);
			TextDialogFragment.newNumberDialog(getString(R.string.editar_asignatura_dialog_orden), Integer.toString(columnaEditada.getOrden()), b, this,
					getFragmentManager());
		} else if (opcion == OpcionColumna.NOMBRE) {
			Bundle b = new Bundle();
			b.putInt("seleccionado", OpcionColumna.NOMBRE);
			TextDialogFragment.newCapitalizedTextDialog(getString(R.string.equivalencia_titulo_eq_dialogo), columnaEditada.getNombre(), b, this,
					getFragmentManager());
		}
	}
}
