/*
 * Lets the user pick a grade equivalence table from a spinner, then edit its name and its rows
 * (name, abbreviation, minimum–maximum range) in a list, and store it through ORMLite DAOs. Every
 * edit opens a text dialog whose answer comes back to onSelected, which uses the "seleccionado"
 * extra to tell which field it belongs to. Row edits also need editedEquivalencia, which onAction
 * sets before opening the dialog. Spinner selection loads the chosen table's rows, and the save
 * button writes the table, then its rows, then removes the row ids queued in deletedIds.
 */
package com.brimelio.cuaderno.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.brimelio.cuaderno.IdSelectionListener;
import com.brimelio.cuaderno.database.DbQueries;
import com.brimelio.cuaderno.fragments.callbacks.SeleccionCallback;
import com.brimelio.cuaderno.fragments.dialogs.TextDialogFragment;
import com.brimelio.cuaderno.fragments.dialogs.TextDialogListener;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.cursos.Equivalencia;
import com.brimelio.cuaderno.modelo.cursos.TablaEquivalencia;
import com.brimelio.cuaderno.util.DialogHelper;
import com.brimelio.cuaderno.util.FontUtil;
import com.brimelio.cuaderno.util.LogUtil;
import com.brimelio.cuaderno.util.TextFormats;
import com.brimelio.cuaderno.view.EmptyListAdapter;
import com.brimelio.cuaderno.view.EquivalenciaAction;
import com.brimelio.cuaderno.view.EquivalenciaAdapter;
import com.brimelio.cuaderno.view.EquivalenciaListener;
import com.brimelio.cuaderno.view.SpinnerAdapter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Edits one equivalence table at a time. The table, its rows and the cached table list live in
 * fields shared by the spinner, click and dialog callbacks, so changes stay in memory until a save
 * writes them.
 */
public class EditarEquivalenciaFragment extends ListFragment
	implements View.OnClickListener, AdapterView.OnItemSelectedListener, TextDialogListener, IdSelectionListener, EquivalenciaListener
{
	/**
	 * Supplies the database helper. It stays null when the host activity does not implement
	 * SeleccionCallback.
	 */
	SeleccionCallback callbacks;
	/** Id del registro a mostrar */
	private int idTablaEquivalencia;
	
	private TextView nameView;
	private Spinner spinner;
	private EquivalenciaAdapter listAdapter;
	/**
	 * Cached tables in spinner order. loadTables reuses it unless forced, and the spinner position
	 * indexes into it.
	 */
	private List tablas;
	/**
	 * Table being edited. Read through getTabla so it is never null when used.
	 */
	private TablaEquivalencia tabla;
	
	/**
	 * Rows shown in the list and written on save. They may include unsaved blank rows added by the
	 * row-count dialog.
	 */
	List equivalencias;
	/**
	 * Row whose field dialog is open. It is set by onAction, consumed and reset to null by
	 * onSelected.
	 */
	private Equivalencia editedEquivalencia;
	
	/**
	 * Ids of rows to delete on the next successful save. The set is cleared only after every
	 * deleteById has run.
	 */
	Set deletedIds;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Only a SeleccionCallback host can provide the DAOs, so other activities leave callbacks
		// unset.
		if(activity instanceof SeleccionCallback)
		{
			callbacks = (SeleccionCallback)activity;
		}
	}


	@Override
	public void onDetach()
	{
		// Cleared so a detached fragment keeps no reference to the old activity.
		callbacks = null;
		super.onDetach();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View result = inflater.inflate(R.layout.fragment_editar_equivalencia, container, false);
		
		nameView = (TextView) result.findViewById(R.id.text_nombre);
		spinner = (Spinner) result.findViewById(R.id.equivalencias);
		// Choosing a table in the spinner triggers onItemSelected, which loads that table's rows.
		spinner.setOnItemSelectedListener(this);

		// Every clickable view routes to onClick, which branches on the view id.
		result.findViewById(R.id.text_nombre).setOnClickListener(this);

		result.findViewById(R.id.nueva_equivalencia).setOnClickListener(this);
		result.findViewById(R.id.guardar_equivalencia).setOnClickListener(this);
		result.findViewById(R.id.num_equivalencias).setOnClickListener(this);
		result.findViewById(R.id.eliminar_equivalencia).setOnClickListener(this);
		return result;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		FontUtil.applyDefaultFont(nameView);
		
		// 0 is the default when nothing was saved. No table then matches in loadTables unless one
		// has id 0, so the first table is selected.
		idTablaEquivalencia = 0;
		if(savedInstanceState != null)
		{
			idTablaEquivalencia = savedInstanceState.getInt("idTablaEquivalencia");
		}
		// Pending deletions start empty each time the activity is created.
		deletedIds = new HashSet();
		
		// Mostrar
		onIdSelected(idTablaEquivalencia);
	}
	
	@Override
	public final void onIdSelected(int id)
	{
		idTablaEquivalencia = id;
		loadTables(true);
	}
	
	/**
	 * Queries the tables only when none are cached or force is true; then rebuilds the spinner and
	 * selects the table whose id matches idTablaEquivalencia, or the first one if none matches.
	 */
	private void loadTables(boolean force)
	{
		if(tablas == null || force)
		{
			Dao<TablaEquivalencia, Integer> dao = callbacks.getDbHelper().getTablaEquivalenciaDao();
			// Reset before querying, so a failed query leaves an empty list rather than stale
			// tables, and the spinner is then disabled below.
			tablas = new ArrayList();
			try
			{
				tablas = DbQueries.findAllByNombre(dao);
			}
			catch(SQLException e)
			{
				LogUtil.error("EditarEquivalenciaFragment", e);
			}
		}
		if(tablas != null && !tablas.isEmpty())
		{
			String[] nombres = new String[tablas.size()];
			int[] ids = new int[nombres.length];
			// Defaults to the first entry. With tables of ids 4, 7 and 9 and idTablaEquivalencia
			// 7, the loop leaves posInit at 1.
			int posInit = 0;
			int pos = 0;
			for(Object elemento : tablas)
			{
				TablaEquivalencia tabla = (TablaEquivalencia)elemento;
				nombres[pos] = tabla.getNombre();
				ids[pos] = tabla.getId();
				if(tabla.getId() == idTablaEquivalencia)
				{
					posInit = pos;
				}
				pos++;
			}
			SpinnerAdapter adapter = new SpinnerAdapter(getActivity(), nombres, ids);
			adapter.setDropDownResource(R.layout.spinner_dropdown_item);

			spinner.setAdapter(adapter);
			// Setting the selection makes the spinner report it to onItemSelected, which loads
			// that table's rows.
			spinner.setSelection(posInit);
			spinner.setEnabled(true);
		}
		else
		{
			// With no tables the spinner is disabled, so no selection callback loads rows.
			spinner.setAdapter(new EmptyListAdapter());
			spinner.setEnabled(false);
		}
	}
	
	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id)
	{
		Dao<Equivalencia, Integer> daoEq = callbacks.getDbHelper().getEquivalenciaDao();
		// The long id the spinner reports for the row is taken as the table id, while pos picks
		// the cached TablaEquivalencia.
		int idTabla = (int)id;
		try
		{
			idTablaEquivalencia = idTabla;
			// tabla and equivalencias are replaced here, so unsaved edits to the previously
			// selected table are dropped.
			tabla = (TablaEquivalencia) tablas.get(pos);
			equivalencias = DbQueries.findEquivalenciasByTabla(daoEq, idTabla);
		}
		catch(SQLException e)
		{
			LogUtil.error("EditarEquivalenciaFragment", e);
		}
		refreshView();
	}


	@Override
	public void onNothingSelected(AdapterView<?> adapterView)
	{
	}


	final void refreshView()
	{
		// Skips updating when the view hierarchy is gone, for example when a selection arrives
		// after the view was destroyed.
		if(getView() != null && nameView != null)
		{
			nameView.setText(getTabla().getNombre());
			// The adapter is created once and then only given the new rows, so the list keeps the
			// same adapter across table switches.
			if(listAdapter == null)
			{
				listAdapter = new EquivalenciaAdapter(getActivity(), this, equivalencias);
				setListAdapter(listAdapter);
			}
			else
			{
				listAdapter.setEquivalencias(equivalencias);
				listAdapter.notifyDataSetChanged();
			}
		}
	}
	
	// Event Handlers
	//----------------------------------------------------------------
	@Override
	public void onClick(View v)
	{
		// All actions need the DAOs or the dialogs tied to the host, so clicks are ignored without
		// callbacks.
		if(callbacks != null)
		{
			if(v.getId() == R.id.nueva_equivalencia)
			{
				TextDialogFragment.newTextDialog(getString(R.string.editar_asignatura_dialog_equivalencia_nueva), null, null, this, getFragmentManager());
			}
			else if(v.getId() == R.id.guardar_equivalencia)
			{
				// 0 means the input is valid. The name is checked before the rows, so a blank name
				// is reported even when there are no rows either.
				int mensaje = 0;
				if(getTabla().getNombre() == null || TextUtils.isEmpty(getTabla().getNombre().trim()))
				{
					mensaje = R.string.equivalencia_nombre_obligatorio;
				}
				else if(equivalencias == null || equivalencias.isEmpty())
				{
					mensaje = R.string.equivalencia_equivalencias_obligatorio;
				}
				// String resource ids are positive, so any chosen message is greater than 0.
				if(mensaje > 0)
				{
					Toast.makeText(getActivity(), mensaje, Toast.LENGTH_SHORT).show();
				}
				else
				{
					boolean result = saveEquivalencias();
					if(result)
					{
						Toast.makeText(getActivity(), R.string.equivalencia_editada_exito, Toast.LENGTH_SHORT).show();
					}
					else
					{
						Toast.makeText(getActivity(), R.string.equivalencia_editada_error, Toast.LENGTH_SHORT).show();
					}
				}
			}
			else if(v.getId() == R.id.eliminar_equivalencia)
			{
				// A table with id 0 is treated as never stored, so there is nothing to delete.
				if(getTabla().getId() == 0)
				{
					Toast.makeText(getActivity(), R.string.editar_equivalencia_no_creada, Toast.LENGTH_SHORT).show();
				}
				else
				{
					AlertDialog.Builder builder = DialogHelper.createBuilder(getActivity());
					builder.setTitle(R.string.atencion);
					
					// A quantity of 1 selects the singular wording. On OK, the table id goes to
					// EquivalenciaDeleteListener.
					builder.setMessage(getResources().getQuantityString(R.plurals.mensaje_eliminar_equivalencias, 1));
					builder.setPositiveButton(android.R.string.ok, new EquivalenciaDeleteListener(this, getTabla().getId()));
					builder.setNegativeButton(android.R.string.cancel, null);
					builder.show();
				}
			}
			else if(v.getId() == R.id.num_equivalencias)
			{
				Bundle extras = new Bundle();
				// The clicked view's id travels with the dialog, so onSelected knows the answer is
				// the row count.
				extras.putInt("seleccionado", v.getId());
				// The current row count prefills the number dialog.
				int value = equivalencias != null ? equivalencias.size() : 0;
				TextDialogFragment.newNumberDialog(getString(R.string.equivalencia_dialogo_filas), Integer.toString(value), extras, this, getFragmentManager());
			}
			else if(v.getId() == R.id.text_nombre)
			{
				Bundle extras = new Bundle();
				extras.putInt("seleccionado", v.getId());
				TextDialogFragment.newTextDialog(getString(R.string.equivalencia_titulo_dialogo), getTabla().getNombre(), extras, this, getFragmentManager());
			}
		}
	}


	/**
	 * @return true if succesful
	 */
	private boolean saveEquivalencias()
	{
		Dao<TablaEquivalencia, Integer> daoEqui = callbacks.getDbHelper().getTablaEquivalenciaDao();
		Dao<Equivalencia, Integer> daoEq = callbacks.getDbHelper().getEquivalenciaDao();
		boolean update = true;
		try
		{
			// The table is written first, so a new one gets its generated id before the rows point
			// to it.
			daoEqui.createOrUpdate(getTabla());
			// Each row is re-linked to the current table before being written, including rows
			// added blank by the row-count dialog.
			if(equivalencias != null)
			{
				for(Object eq: equivalencias)
				{
					Equivalencia equivalencia = (Equivalencia)eq;
					equivalencia.setTablaEquivalencia(getTabla());
					daoEq.createOrUpdate(equivalencia);
				}
			}
			// Deletions run after the inserts and updates, inside the same try. An SQLException
			// anywhere keeps the queued ids for the next save.
			if(!deletedIds.isEmpty())
			{
				for(Object idObj : deletedIds)
				{
					Integer id = (Integer) idObj;
					daoEq.deleteById(id);
				}
				deletedIds.clear();
			}
		}
		catch(SQLException e)
		{
			LogUtil.error("EditarEquivalenciaFragment", e);
			// Any SQL failure is logged and reported as false, which the callers turn into an
			// error toast.
			update = false;
		}
		return update;
	}
	
	@Override
	public final void onSelected(String text, String text2, Bundle extras)
	{
		if(getActivity() != null)
		{
			// A dialog opened without extras, such as the new-table dialog, yields 0, which
			// selects the create branch.
			int seleccionado = extras == null ? 0 : extras.getInt("seleccionado", 0);
			// Returning create
			if(seleccionado == 0)
			{
				tabla = new TablaEquivalencia();
				tabla.setNombre(text);
				
				// A new table starts with two default rows covering 0–5 and 5–10, and is saved at
				// once.
				equivalencias = new ArrayList();
				Equivalencia eq = new Equivalencia();
				eq.setMinimo(0D);
				eq.setMaximo(5D);
				eq.setTablaEquivalencia(tabla);
				equivalencias.add(eq);
				
				Equivalencia eq2 = new Equivalencia();
				eq2.setMinimo(5D);
				eq2.setMaximo(10D);
				eq2.setTablaEquivalencia(tabla);
				equivalencias.add(eq2);
				
				
				boolean result = saveEquivalencias();
				if(result)
				{
					Toast.makeText(getActivity(), R.string.equivalencia_guardada_exito, Toast.LENGTH_SHORT).show();
				}
				else
				{
                    Toast.makeText(getActivity(), R.string.equivalencia_nueva_error, Toast.LENGTH_SHORT).show();
				}
				// The list may never have been loaded, for example when callbacks were missing.
				if(tablas == null)
				{
					tablas = new ArrayList();
				}
				// The new table is appended to the cached list and loadTables(false) reuses that
				// list instead of querying again, so the spinner shows it without a reload;
				// idTablaEquivalencia is set first so the spinner selects it.
				tablas.add(tabla);
				idTablaEquivalencia = tabla.getId();
				loadTables(false);
			}
			else if(seleccionado == R.id.text_nombre)
			{
				getTabla().setNombre(text);
				loadTables(false);
			}
			// update rows
			else if(seleccionado == R.id.num_equivalencias)
			{
				// Number of rows the user asked for. Fewer rows than now asks for confirmation;
				// more rows appends blank rows at once.
				int cantidad = TextFormats.parseIntOrZero(text);
				if(equivalencias == null)
				{
					equivalencias = new ArrayList();
				}
				if(cantidad < equivalencias.size())
				{
					// eliminar las que sobran
					int largo = equivalencias.size();
					// Index from which rows are removed, kept at 0 or above. For example, with 5
					// rows and an answer of 3, largo is 5 and desde is 3, so the listener receives
					// the range from 3 to 5.
					int desde = cantidad > 0 ? cantidad : 0;
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.equivalencias_eliminar_dialogo_titulo);
					builder.setMessage(R.string.equivalencias_eliminar_dialogo_mensaje);
					builder.setPositiveButton(android.R.string.ok, new EquivalenciaRangeRemoveListener(this, largo, desde));
					builder.setNegativeButton(android.R.string.cancel, null);
					builder.show();
				}
				else if(cantidad > equivalencias.size())
				{
					// agregar las necesarias
					int faltan = cantidad - equivalencias.size();
					for(int i = 0; i < faltan; i++)
					{
						equivalencias.add(new Equivalencia());
					}
					refreshView();
				}
			}
			// Simple Edit
			else
			{
				// Row edits need the row chosen in onAction. Without it the answer is ignored.
				if(editedEquivalencia != null)
				{
					if(seleccionado == EquivalenciaAction.EQUIVALENCIA)
					{
						editedEquivalencia.setNombre(text);
					}
					else if(seleccionado == EquivalenciaAction.ABREVIATURA)
					{
						editedEquivalencia.setAbreviatura(text);
					}
					else if(seleccionado == EquivalenciaAction.NOTA)
					{
						// Both fields are parsed before either bound is set, so text that is not
						// a number in either field changes neither bound.
						try
						{
							double minimo = Double.parseDouble(text);
							double maximo = Double.parseDouble(text2);
							editedEquivalencia.setMinimo(minimo);
							editedEquivalencia.setMaximo(maximo);
						}
						catch(NumberFormatException e)
						{
							LogUtil.error("EditarEquivalenciaFragment", e);
						}
					}
					// Cleared after every answer, so a later dialog cannot edit the same row by
					// mistake.
					editedEquivalencia = null;
					listAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public final void onAction(Equivalencia eq, int action)
	{
		this.editedEquivalencia = eq;
		
		// The grade range needs two numeric fields, so this dialog is built by hand with a second
		// input instead of using newTextDialog.
		if(action == EquivalenciaAction.NOTA)
		{
			TextDialogFragment dial = new TextDialogFragment();
			Bundle extras = new Bundle();
			extras.putString("titleArg", getString(R.string.equivalencia_rango_nota_dialogo));
			extras.putString("textArg", Double.toString(editedEquivalencia.getMinimo()));
			extras.putString("hintTextArg", getString(R.string.equivalencia_nota1_dialogo));
			// Signed decimal input allows negative and fractional bounds such as -1.5.
			extras.putInt("typeArg", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
			extras.putString("text2Arg", Double.toString(editedEquivalencia.getMaximo()));
			extras.putString("hintText2Arg", getString(R.string.equivalencia_nota1_dialogo));
			extras.putInt("type2Arg", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
			extras.putBoolean("secondInputArg", true);
			extras.putInt("seleccionado", EquivalenciaAction.NOTA);
			
			dial.setArguments(extras);
			dial.setListener(this);
			// The dialog cannot be dismissed by the back key or by touching outside it.
			dial.setCancelable(false);
			dial.show(getActivity().getSupportFragmentManager(), "textPicker");
		}
		else if(action == EquivalenciaAction.EQUIVALENCIA)
		{
			Bundle extras = new Bundle();
			extras.putInt("seleccionado", EquivalenciaAction.EQUIVALENCIA);
			TextDialogFragment.newTextDialog(getString(R.string.equivalencia_titulo_eq_dialogo), editedEquivalencia.getNombre(), extras, this, getFragmentManager());
		}
		else if(action == EquivalenciaAction.ABREVIATURA)
		{
			Bundle extras = new Bundle();
			extras.putInt("seleccionado", EquivalenciaAction.ABREVIATURA);
			TextDialogFragment.newTextDialog(getString(R.string.equivalencia_abrev_eq_dialogo), editedEquivalencia.getAbreviatura(), extras, this, getFragmentManager());
		}
	}


	/**
	 * Creates an empty table on first use, so callers can read its name and id before any table is
	 * loaded.
	 */
	private TablaEquivalencia getTabla()
	{
		if(tabla == null)
		{
			tabla = new TablaEquivalencia();
		}
		return tabla;
	}
}
