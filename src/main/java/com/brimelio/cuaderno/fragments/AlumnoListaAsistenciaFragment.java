/*
 * Shows the attendance list. The chosen date lives in the tag of the date TextView, and the chosen
 * evaluation is the spinner position, which is used as an index into the host's evaluation list.
 * refreshAdapter reads that day's attendance for the subject and evaluation and hands
 * AsistenciaIconAdapter a map from student id to record. A missing record means the student is
 * shown as present. onClick cycles a student's record in the database, then rebuilds the list and
 * tells the host. The date and student id are kept in onSaveInstanceState and read back in
 * onActivityCreated.
 */
package com.brimelio.cuaderno.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.brimelio.cuaderno.database.DbQueries;
import com.brimelio.cuaderno.fragments.callbacks.ListaCallback;
import com.brimelio.cuaderno.fragments.dialogs.DatePickerFragment;
import com.brimelio.cuaderno.fragments.dialogs.OnDatePickedListener;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.modelo.cursos.Evaluacion;
import com.brimelio.cuaderno.modelo.datos.Asistencia;
import com.brimelio.cuaderno.util.FontUtil;
import com.brimelio.cuaderno.util.LogUtil;
import com.brimelio.cuaderno.util.TextFormats;
import com.brimelio.cuaderno.view.AsistenciaIconAdapter;
import com.brimelio.cuaderno.view.EmptyListAdapter;
import com.brimelio.cuaderno.view.SpinnerAdapter;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Class register: every student of the subject with an attendance icon for the chosen date and
 * evaluation. Tapping the icon cycles present, absent (asistencia 0) and late (asistencia 1); tapping
 * the row opens the student's record. The host activity must implement ListaCallback.
 */
public class AlumnoListaAsistenciaFragment extends ListFragment implements View.OnClickListener, OnDatePickedListener {

	/**
	 * This is null before attach and after onDetach. The click handlers, showAlumno and
	 * refreshAdapter all stop when it is null.
	 */
	private ListaCallback callbacks;
	private AsistenciaIconAdapter adapter;
	private TextView fechaView;
	private Spinner evaluacionSpinner;
	/**
	 * The student to mark in the list. It comes from the arguments or the saved state and is
	 * updated by showAlumno.
	 */
	private int alumnoId;

	/**
	 * The id is stored under "id_alumno", the same key used for saved state, so onActivityCreated
	 * can read it from either bundle.
	 */
	public static AlumnoListaAsistenciaFragment newInstance(int idAlumno) {
		Bundle args = new Bundle();
		args.putInt("id_alumno", idAlumno);
		AlumnoListaAsistenciaFragment fragment = new AlumnoListaAsistenciaFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof ListaCallback) {
			callbacks = (ListaCallback) activity;
		} else {
			// Attaching to an activity that does not implement ListaCallback fails at once.
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callbacks = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_lista_alumnos_asistencia, container, false);
		fechaView = (TextView) rootView.findViewById(R.id.fecha);
		FontUtil.applyDefaultFont(fechaView);
		fechaView.setOnClickListener(this);
		evaluacionSpinner = (Spinner) rootView.findViewById(R.id.evaluacion);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Single choice is used only when the host reports isActivo, so a checked row is shown
		// only in that case, matching showAlumno.
		getListView().setChoiceMode(callbacks.isActivo() ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);

		// The date saved at rotation is restored. On a first start the date is now.
		Date fecha = savedInstanceState == null ? null : (Date) savedInstanceState.getSerializable("fecha");
		setFecha(fecha == null ? new Date() : fecha);
		// The saved state takes precedence over the arguments, so a student picked after creation
		// survives rotation.
		alumnoId = (savedInstanceState == null ? getArguments() : savedInstanceState).getInt("id_alumno");

		List<Evaluacion> evaluaciones = callbacks.getEvaluaciones();
		if (evaluaciones != null && !evaluaciones.isEmpty()) {
			// titulos and ids are filled in the host's list order, so a spinner position maps
			// straight back into getEvaluaciones() in getSelectedEvaluacion.
			String[] titulos = new String[evaluaciones.size()];
			int[] ids = new int[titulos.length];
			for (int i = 0; i < titulos.length; i++) {
				titulos[i] = evaluaciones.get(i).getNombre();
				ids[i] = evaluaciones.get(i).getId();
			}
			SpinnerAdapter spinnerAdapter = new SpinnerAdapter(getActivity(), titulos, ids);
			spinnerAdapter.setDropDownResource(R.layout.spinner_dropdown_item);
			evaluacionSpinner.setAdapter(spinnerAdapter);
		} else {
			// With no evaluations the spinner is disabled. getSelectedEvaluacion then returns
			// null, the list shows no records, and tapping an icon only shows a toast.
			evaluacionSpinner.setAdapter(new EmptyListAdapter());
			evaluacionSpinner.setEnabled(false);
		}
		evaluacionSpinner.setOnItemSelectedListener(new AsistenciaSpinnerListener(this));
		// The first call to showAlumno also creates the adapter, through refreshAdapter.
		showAlumno(alumnoId);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("id_alumno", alumnoId);
		// The Date is saved as a Serializable under "fecha" and read back in onActivityCreated.
		outState.putSerializable("fecha", getFecha());
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (callbacks != null) {
			// The row id is passed on as the student id.
			callbacks.selectAlumno((int) id);
		}
	}

	@Override
	public void onClick(View v) {
		if (callbacks == null) {
			return;
		}
		if (v.getId() == R.id.fecha) {
			// The picker opens on the current date. Because this fragment is set as its listener,
			// the chosen date comes back through onDateSelected.
			DatePickerFragment datePicker = new DatePickerFragment();
			Bundle args = new Bundle();
			args.putSerializable("fecha", getFecha());
			args.putInt("titulo", R.string.asistencia_fecha_dialogo_titulo);
			datePicker.setDateListener(this);
			datePicker.setArguments(args);
			datePicker.show(getActivity().getSupportFragmentManager(), "datePicker");
		} else if (v.getTag() instanceof Alumno) {
			Evaluacion evaluacion = getSelectedEvaluacion();
			// A record needs both an evaluation and a subject, so without them nothing is written.
			if (evaluacion == null || callbacks.getCurrentAsignatura() == null) {
				Toast.makeText(getActivity(), R.string.seleccione_evaluacion, Toast.LENGTH_SHORT).show();
				return;
			}
			Alumno alumno = (Alumno) v.getTag();
			// The adapter's map holds at most one record per student, the one kept by
			// refreshAdapter.
			Asistencia asistencia = (Asistencia) adapter.getAsistencias().get(alumno.getId());
			Dao<Asistencia, Integer> dao = callbacks.getDbHelper().getAsistenciaDao();
			try {
				// Present -> absent -> late -> present
				if (asistencia == null) {
					// The new record uses the selected date, which may carry a time of day.
					// Because refreshAdapter searches from midnight to the end of that day, the
					// record still shows up after the refresh.
					asistencia = new Asistencia();
					asistencia.setAsistencia(0);
					asistencia.setHoras(1);
					asistencia.setFecha(getFecha());
					asistencia.setAlumno(alumno);
					// The subject is attached by id only.
					asistencia.setAsignatura(new Asignatura(callbacks.getCurrentAsignatura().id));
					asistencia.setEvaluacion(evaluacion);
					dao.create(asistencia);
				} else if (asistencia.getAsistencia() == 0) {
					asistencia.setAsistencia(1);
					dao.update(asistencia);
				} else {
					// Any value other than 0 counts as late, and deleting the record returns the
					// student to present.
					dao.delete(asistencia);
				}
			} catch (SQLException e) {
				// A database error is only logged. The refresh below still runs and shows what the
				// database actually holds.
				LogUtil.error("AlumnoListaAsistenciaFragment", e);
			}
			refreshAdapter();
			// Lets the host refresh the detail of the student on screen.
			callbacks.refreshAsistencias(true);
		}
	}

	@Override
	public final void onDateSelected(Date date, Bundle args) {
		setFecha(date);
		// The list is reloaded for the new date and the same evaluation.
		refreshAdapter();
	}

	/**
	 * Marks the student's row and reloads the attendance, which the detail may have changed.
	 */
	public void showAlumno(int idAlumno) {
		alumnoId = idAlumno;
		// Before the view exists or after detach, only the id is stored. onActivityCreated calls
		// showAlumno again with it.
		if (getView() == null || callbacks == null) {
			return;
		}
		refreshAdapter();
		List<Alumno> alumnos = callbacks.getListado();
		// The row is found by comparing student ids. If the id is not in the list, nothing is
		// checked or scrolled.
		for (int i = 0; alumnos != null && i < alumnos.size(); i++) {
			if (alumnos.get(i).getId() == idAlumno) {
				if (callbacks.isActivo()) {
					getListView().setItemChecked(i, true);
				}
				getListView().setSelection(i);
				break;
			}
		}
	}

	/**
	 * Reads the attendance of the chosen date and evaluation, one entry per student.
	 */
	final void refreshAdapter() {
		if (getView() == null || callbacks == null) {
			return;
		}
		SparseArray<Asistencia> porAlumno = new SparseArray<Asistencia>();
		Evaluacion evaluacion = getSelectedEvaluacion();
		if (evaluacion != null && callbacks.getCurrentAsignatura() != null) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(getFecha());
			// The query range runs from midnight of the selected date to the end of that day. For
			// example, 14:35 becomes 00:00:00.000 as the start.
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			Date desde = calendar.getTime();
			try {
				List<Asistencia> asistencias = DbQueries.findAsistenciasFiltradas(null, callbacks.getDbHelper().getAsistenciaDao(),
						0, callbacks.getCurrentAsignatura().id, evaluacion.getId(), desde, DatePickerFragment.finDelDia(desde), 1);
				for (Asistencia asistencia : asistencias) {
					// Only the first record found for each student is kept. That record is the one
					// displayed and the one that onClick cycles.
					if (porAlumno.get(asistencia.getAlumno().getId()) == null) {
						porAlumno.put(asistencia.getAlumno().getId(), asistencia);
					}
				}
			} catch (SQLException e) {
				LogUtil.error("AlumnoListaAsistenciaFragment", e);
			}
		}
		// The adapter is created once and set on the list. Later calls only swap its students and
		// records and notify it.
		if (adapter == null) {
			adapter = new AsistenciaIconAdapter(getActivity(), callbacks.getListado(), porAlumno);
			adapter.setClickListener(this);
			setListAdapter(adapter);
		} else {
			adapter.setItems(callbacks.getListado());
			adapter.setAsistencias(porAlumno);
			adapter.notifyDataSetChanged();
		}
	}

	private Evaluacion getSelectedEvaluacion() {
		int position = evaluacionSpinner.getSelectedItemPosition();
		List lista = callbacks.getEvaluaciones();
		// A position outside the host's current list gives null, for example when the spinner is
		// empty.
		return lista == null || position < 0 || position >= lista.size() ? null : (Evaluacion) lista.get(position);
	}

	private Date getFecha() {
		// The date lives only in the view's tag, so it would be lost with the view if
		// onSaveInstanceState did not store it.
		return (Date) fechaView.getTag();
	}

	private void setFecha(Date fecha) {
		fechaView.setTag(fecha);
		fechaView.setText(TextFormats.formatDate(fecha, getString(R.string.formato_fecha)));
	}
}
