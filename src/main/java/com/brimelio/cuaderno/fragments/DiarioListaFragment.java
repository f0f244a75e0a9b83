/*
 * Lists class-diary notes, filtered by an optional date range and, in course mode, by the host's
 * current subject. The two date bounds are stored as Date tags on their labels. reloadEntries
 * reads those tags, queries the notes and fills one adapter that is created once and then
 * refilled. Dialogs call back into onDateSelected or onSelected with a "tipo" argument: 0 is the
 * start bound, 1 the end bound, 2 a new note, and 3 an edit of the note held in editingClase,
 * which saveEntry then writes. The host is set in onAttach and cleared in onDetach, so reloads and
 * saves do nothing while the fragment is detached.
 */
package com.brimelio.cuaderno.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.database.DbQueries;
import com.brimelio.cuaderno.fragments.callbacks.BaseCallback;
import com.brimelio.cuaderno.fragments.dialogs.DatePickerFragment;
import com.brimelio.cuaderno.fragments.dialogs.OnDatePickedListener;
import com.brimelio.cuaderno.fragments.dialogs.TextDialogFragment;
import com.brimelio.cuaderno.fragments.dialogs.TextDialogListener;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.modelo.datos.DiarioClase;
import com.brimelio.cuaderno.util.DialogHelper;
import com.brimelio.cuaderno.util.FontUtil;
import com.brimelio.cuaderno.util.LogUtil;
import com.brimelio.cuaderno.util.TextFormats;
import com.brimelio.cuaderno.view.ClickAction;
import com.brimelio.cuaderno.view.DiarioClaseAdapter;
import com.brimelio.cuaderno.view.DiarioClickListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class DiarioListaFragment extends ListFragment
		implements View.OnClickListener, OnDatePickedListener, TextDialogListener, DiarioClickListener {
	/**
	 * Set in onAttach by casting the activity, so an activity that does not implement BaseCallback
	 * fails there with a ClassCastException; it is null again after onDetach.
	 */
	BaseCallback host;

	/**
	 * Read from the "diario_curso" argument in onActivityCreated; when true, notes are limited to
	 * the current subject and new notes are tied to it.
	 */
	private boolean cursoMode;
	private DiarioClaseAdapter adapter;
	/**
	 * The Date tag on this label is the lower bound of the filter; a null tag means no start date
	 * has been picked.
	 */
	private TextView fechaInicioView;
	/**
	 * The Date tag on this label plays the same role for the upper bound.
	 */
	private TextView fechaFinView;
	private View enviarView;
	private View nuevaView;
	private View eliminarView;
	/**
	 * The note being edited or created; set by onItemAction or onSelected and written by
	 * saveEntry. The date path clears it after saving.
	 */
	private DiarioClase editingClase;
	
	/**
	 * Hands the text to another app through ACTION_SEND. Nothing happens unless the host has a
	 * current subject with a positive id. Any opcion above 0 sends it as mail (message/rfc822) and
	 * opcion 0 as plain text.
	 */
	static void compartirAnotaciones(DiarioListaFragment fragment, String texto, int opcion) {
		int asignaturaId;
		if (fragment.host != null && fragment.host.getCurrentAsignatura() != null) {
			asignaturaId = fragment.host.getCurrentAsignatura().id;
		} else {
			asignaturaId = 0;
		}
		
		if (asignaturaId > 0) {
			String[] correos = null;
			// Opción 2: enviar por correo a los alumnos de la asignatura
			if (opcion == 2) {
				try {
					DatabaseHelper dbHelper = fragment.host.getDbHelper();
					List<String> lista = new ArrayList<String>();
					// Collects correo1 for every contact linked to a student of this subject; the
					// query itself leaves out null addresses.
					GenericRawResults<String[]> results = dbHelper.getContactoDao()
						.queryRaw("SELECT correo1 FROM Contacto c, alumnos_asignaturas aa WHERE aa.asignatura_id = "
						+ asignaturaId + " AND aa.alumno_id = c.alumno_id AND correo1 IS NOT NULL");
					if (results != null) {
						for (String[] fila: results) {
							lista.add(fila[0]);
						}
						results.close();
					}
					// An empty result leaves the BCC extra null rather than an empty array; a
					// query failure does the same, because correos keeps its initial null.
					correos = !lista.isEmpty() ? lista.toArray(new String[lista.size()]) : null;
				} catch (SQLException e) {
					LogUtil.error("DiarioListaFragment", e);
				}
			}
			
			Intent intent = new Intent(Intent.ACTION_SEND);
			if (opcion > 0) {
				intent.setType("message/rfc822");
				intent.putExtra(Intent.EXTRA_BCC, correos);
			} else {
				intent.setType("text/plain");
			}
			intent.putExtra(Intent.EXTRA_TEXT, texto);
			// startActivity throws when no app can handle the intent; that case, and any other
			// failure, shows a short error toast instead.
			try {
				fragment.startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(fragment.getActivity(), R.string.informes_compartir_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Deletes all given ids in one DAO call, then re-queries so the list drops them. Success and
	 * failure are both reported with a toast; on failure the list is left as it was.
	 */
	static void eliminarAnotaciones(DiarioListaFragment fragment, Collection<Integer> ids) {
		Dao<DiarioClase, Integer> dao = fragment.host.getDbHelper().getDiarioClaseDao();
		try {
			dao.deleteIds(ids);
			fragment.reloadEntries();
			Toast.makeText(fragment.getActivity(), R.string.diario_eliminadas_exito, Toast.LENGTH_SHORT).show();
		} catch (SQLException e) {
			Toast.makeText(fragment.getActivity(), R.string.diario_eliminadas_error, Toast.LENGTH_SHORT).show();
			LogUtil.error("DiarioListaFragment", e);
		}
	}
	
	/**
	 * The mode travels in the arguments bundle so that it survives fragment recreation;
	 * onActivityCreated reads it back.
	 */
	public static DiarioListaFragment newInstance(boolean cursoMode) {
		DiarioListaFragment fragment = new DiarioListaFragment();
		Bundle arguments = new Bundle();
		arguments.putBoolean("diario_curso", cursoMode);
		fragment.setArguments(arguments);
		return fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		host = (BaseCallback)activity;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		host = null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_lista_diario, container, false);
		// Every control sends its clicks to onClick, which tells them apart by view id.
		if (view != null) {
			fechaInicioView = (TextView)view.findViewById(R.id.fecha_inicio);
			FontUtil.applyDefaultFont(fechaInicioView);
			fechaInicioView.setOnClickListener(this);
			fechaFinView = (TextView)view.findViewById(R.id.fecha_fin);
			FontUtil.applyDefaultFont(fechaFinView);
			fechaFinView.setOnClickListener(this);
			enviarView = view.findViewById(R.id.enviar_anotaciones);
			enviarView.setOnClickListener(this);
			nuevaView = view.findViewById(R.id.nueva_anotacion);
			nuevaView.setOnClickListener(this);
			eliminarView = view.findViewById(R.id.eliminar_anotaciones);
			eliminarView.setOnClickListener(this);
		}
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getArguments() != null) {
			cursoMode = getArguments().getBoolean("diario_curso");
		}
		
		// Rows can be chosen one at a time only while the host reports itself active; otherwise
		// choice is turned off.
		if (host.isActivo()) {
			getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		} else {
			getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
		}
		
		// Both labels start as "no date" because their tags are still null at this point.
		fechaInicioView.setText(R.string.no_start_date);
		fechaFinView.setText(R.string.no_end_date);
		
		reloadEntries();
	}
	
	public final void refresh() {
		reloadEntries();
	}
	
	/**
	 * Returns early while detached, because the DAO comes from the host.
	 */
	final void reloadEntries() {
		if (host == null) {
			return;
		}
		
		Dao<DiarioClase, Integer> diarioDao = host.getDbHelper().getDiarioClaseDao();
		// The tag is null until a start date is picked.
		Date desde = (Date)fechaInicioView.getTag();
		// The end bound takes in the whole of its day.
		Date hasta = DatePickerFragment.finDelDia((Date)fechaFinView.getTag());
		// Outside course mode the query always gets subject id 0.
		int asignaturaId = 0;
		if (host.getCurrentAsignatura() != null && cursoMode) {
			asignaturaId = host.getCurrentAsignatura().id;
		}
		
		// In course mode with no current subject, the controls are disabled and the query is
		// skipped, so the list keeps whatever it showed last.
		if (cursoMode && asignaturaId == 0) {
			this.setButtonsEnabled(false);
		} else {
			this.setButtonsEnabled(true);
			List<DiarioClase> items = null;
			try {
				// On SQLException items stays null and is still handed to the adapter.
				items = DbQueries.findNotasByAsignaturaFecha(diarioDao, asignaturaId, desde, hasta);
			} catch (SQLException e) {
				LogUtil.error("DiarioListaFragment", e);
			}
			
			// One adapter lives for the fragment's lifetime: later loads only replace its items,
			// and it is attached to the list only once.
			if (adapter == null) {
				adapter = new DiarioClaseAdapter(getActivity(), this, getString(R.string.formato_fecha), items);
			} else {
				adapter.setItems(items);
			}
			
			if (getListAdapter() == null) {
				setListAdapter(adapter);
			}
		}
	}
	
	private void setButtonsEnabled(boolean enabled) {
		fechaInicioView.setEnabled(enabled);
		fechaFinView.setEnabled(enabled);
		enviarView.setEnabled(enabled);
		nuevaView.setEnabled(enabled);
		eliminarView.setEnabled(enabled);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.fecha_inicio || v.getId() == R.id.fecha_fin) {
			// tipo 0 is the start label and 1 the end label; DiarioFechaListener receives it
			// together with that label's current date.
			int tipo = (v.getId() == R.id.fecha_inicio ? 0 : 1);
			Date currentDateValue = (Date)v.getTag();
			AlertDialog.Builder builder = DialogHelper.createBuilder(getActivity());
			builder.setTitle(R.string.dialog_date_title);
			builder.setItems(new String[]{getString(R.string.dialog_all_dates), getString(R.string.dialog_specific_date)},
				new DiarioFechaListener(this, currentDateValue, tipo));
			builder.create().show();
		} else if (v.getId() == R.id.enviar_anotaciones) {
			List<DiarioClase> items = adapter.getCheckedItems();
			if (items.isEmpty()) {
				Toast.makeText(getActivity(), R.string.empty_selection, Toast.LENGTH_SHORT).show();
			} else {
				String dateFormat = null;
				StringBuilder output = new StringBuilder();
				// dateFormat also works as a first-item flag: it is fetched on the first pass, and
				// every later item gets a newline first. Two notes give "d1: text1\nd2: text2",
				// with no leading or trailing newline.
				for (DiarioClase item: items) {
					if (dateFormat == null) {
						dateFormat = getString(R.string.formato_fecha);
					} else {
						output.append("\n");
					}
					output.append(TextFormats.formatDate(item.getFecha(), dateFormat, "")).append(": ").append(item.getTexto());
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				String text = output.toString();
				String[] options;
				// The third option, mail to the subject's students, is offered only in course
				// mode.
				if (cursoMode) {
					options = new String[]{getString(R.string.compartir_texto), getString(R.string.enviar_correo), getString(R.string.enviar_correo_alumnos)};
				} else {
					options = new String[]{getString(R.string.compartir_texto), getString(R.string.enviar_correo)}; 
				}
				
				builder.setItems(options, new DiarioOpcionListener(this, text));
				builder.show();
			}
		} else if (v.getId() == R.id.nueva_anotacion) {
			Bundle arguments = new Bundle();
			// tipo 2 tells onSelected that the text is a new note and not an edit.
			arguments.putInt("tipo", 2);
			TextDialogFragment.newMultilineTextDialog(
				getString(R.string.diario_dialogo_anotacion), null, arguments, this, getFragmentManager());
		} else if (v.getId() == R.id.eliminar_anotaciones) {
			// getCheckedIds may return null; null and empty both show the empty-selection toast.
			Collection<Integer> checkedItems = adapter.getCheckedIds();
			if (checkedItems == null || checkedItems.isEmpty()) {
				Toast.makeText(getActivity(), R.string.empty_selection, Toast.LENGTH_SHORT).show();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.atencion);
				builder.setMessage(R.string.diario_dialogo_eliminar);
				builder.setPositiveButton(android.R.string.ok, new DiarioConfirmListener(this, checkedItems));
				builder.setNegativeButton(android.R.string.cancel, null);
				builder.show();
			}
		}
	}

	@Override
	public final void onItemAction(DiarioClase item, int action) {
		if (item == null) {
			return;
		}
		
		// Kept so the dialog result can be applied to this note; both dialogs pass tipo 3.
		editingClase = item;
		// DATE_ACTION edits the note's date; any other action edits its text.
		if (action == ClickAction.DATE_ACTION) {
			Bundle arguments = new Bundle();
			arguments.putSerializable("fecha", item.getFecha());
			arguments.putInt("titulo", R.string.dialog_date_title);
			arguments.putInt("tipo", 3);
			DatePickerFragment dialogFragment = new DatePickerFragment();
			dialogFragment.setDateListener(this);
			dialogFragment.setArguments(arguments);
			dialogFragment.show(getActivity().getSupportFragmentManager(), "datePicker");
		} else {
			Bundle arguments = new Bundle();
			arguments.putInt("tipo", 3);
			TextDialogFragment.newMultilineTextDialog(
				getString(R.string.diario_dialogo_anotacion), item.getTexto(), arguments, this, getFragmentManager());
		}
	}

	@Override
	public final void onDateSelected(Date fecha, Bundle args) {
		// 0: fecha de inicio, 1: fecha de fin, 3: fecha de la anotación en edición
		int tipo = args.getInt("tipo", 2);
		// A bundle without tipo yields 2, which no branch here handles, so the picked date is
		// dropped.
		if (tipo == 0) {
			fechaInicioView.setTag(fecha);
			if (fecha == null) {
				fechaInicioView.setText(R.string.no_start_date);
			} else {
				fechaInicioView.setText(TextFormats.formatDate(fecha, getString(R.string.formato_fecha)));
			}
			
			// Changing either bound re-queries the list.
			this.reloadEntries();
		} else if (tipo == 1) {
			fechaFinView.setTag(fecha);
			if (fecha == null) {
				fechaFinView.setText(R.string.no_end_date);
			} else {
				fechaFinView.setText(TextFormats.formatDate(fecha, getString(R.string.formato_fecha)));
			}
			
			this.reloadEntries();
		} else if (tipo == 3) {
			// Only the in-memory note changes, so the list is redrawn rather than re-queried.
			if (editingClase != null) {
				editingClase.setFecha(fecha);
				this.saveEntry();
				adapter.notifyDataSetChanged();
				editingClase = null;
			}
		}
	}

	@Override
	public final void onSelected(String primerTexto, String segundoTexto, Bundle extra) {
		// The default is 2, so a bundle without tipo is treated as a new note.
		int tipo = extra.getInt("tipo", 2);
		if (tipo == 2) {
			// A new note gets the current date and, in course mode, a subject stub that holds only
			// the current id. The list is re-queried afterwards because it does not contain the
			// new note yet.
			editingClase = new DiarioClase();
			editingClase.setFecha(new Date());
			if (cursoMode && host.getCurrentAsignatura() != null) {
				editingClase.setAsignatura(new Asignatura(host.getCurrentAsignatura().id));
			}
			editingClase.setTexto(primerTexto);
			this.saveEntry();
			this.reloadEntries();
		} else if (editingClase != null) {
			editingClase.setTexto(primerTexto);
			this.saveEntry();
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * ORMLite's createOrUpdate inserts when the note has no id or no row with its id, and updates
	 * otherwise, so one method serves both new and edited notes. Errors are only logged, and
	 * nothing is written while detached.
	 */
	private void saveEntry() {
		if (host != null) {
			Dao<DiarioClase, Integer> dao = host.getDbHelper().getDiarioClaseDao();
			try {
				dao.createOrUpdate(editingClase);
			} catch (SQLException e) {
				LogUtil.error("DiarioListaFragment", e);
			}
		}
	}
}
