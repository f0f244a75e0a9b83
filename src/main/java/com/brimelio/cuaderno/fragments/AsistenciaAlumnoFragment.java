/*
 * Shows one student's attendance entries for the current subject and lets the teacher filter, add,
 * edit and delete them, or send an alert about them. The host activity, reached through
 * ListaCallback, supplies the student list, the evaluations, the current subject and the database
 * helper. The fragment keeps the chosen student in alumno and the row being edited in
 * asistenciaEnEdicion. The list is filtered by the evaluation spinner and by a date kept as the
 * tag of fechaView. Every write goes through saveAsistencia, then loadData redraws the list, the
 * totals or both.
 */
package com.brimelio.cuaderno.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.database.DbQueries;
import com.brimelio.cuaderno.database.GradeCalculator;
import com.brimelio.cuaderno.fragments.callbacks.ListaCallback;
import com.brimelio.cuaderno.fragments.dialogs.DatePickerFragment;
import com.brimelio.cuaderno.fragments.dialogs.OnDatePickedListener;
import com.brimelio.cuaderno.fragments.dialogs.TextDialogFragment;
import com.brimelio.cuaderno.fragments.dialogs.TextDialogListener;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.modelo.cursos.Evaluacion;
import com.brimelio.cuaderno.modelo.datos.Asistencia;
import com.brimelio.cuaderno.util.DialogHelper;
import com.brimelio.cuaderno.util.FontUtil;
import com.brimelio.cuaderno.util.LogUtil;
import com.brimelio.cuaderno.util.OpcionesContacto;
import com.brimelio.cuaderno.util.TextFormats;
import com.brimelio.cuaderno.view.AsistenciaCampo;
import com.brimelio.cuaderno.view.AsistenciaListAdapter;
import com.brimelio.cuaderno.view.AsistenciaListener;
import com.brimelio.cuaderno.view.EmptyListAdapter;
import com.brimelio.cuaderno.view.SpinnerAdapter;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;

public class AsistenciaAlumnoFragment extends ListFragment implements View.OnClickListener, OnDatePickedListener, TextDialogListener, AsistenciaListener {
	/**
	 * The student id is stored under "id_alumno", the same key that onSaveInstanceState writes and
	 * onActivityCreated reads back.
	 */
	public static AsistenciaAlumnoFragment newInstance(int alumnoId) {
		Bundle args = new Bundle();
		args.putInt("id_alumno", alumnoId);
		
		AsistenciaAlumnoFragment fragment = new AsistenciaAlumnoFragment();
		fragment.setArguments(args);
		
		return fragment;
	}
	
	private ListaCallback callbacks;
	private AsistenciaListAdapter asistenciasAdapter;
	private TextView alumnoNombre;
	private ImageView alumnoFoto;
	private View colorIzquierdo;
	private View colorDerecho;
	private TextView retrasosView;
	private TextView faltasView;
	private TextView fechaView;
	private Spinner evaluacionSpinner;
	/**
	 * Left package-private and can be set by setAlumno before the view exists. onActivityCreated
	 * then prefers its id and swaps in the matching object from the host's list.
	 */
	Alumno alumno;
	/**
	 * Set before a dialog opens so that onSelected knows which row the returned value belongs to,
	 * and so that saveAsistencia knows which row to write.
	 */
	private Asistencia asistenciaEnEdicion;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The host must implement ListaCallback. Most methods here dereference callbacks without a
		// check, so the fragment fails at attach time instead of later.
		if (activity instanceof ListaCallback) {
			callbacks = (ListaCallback)activity;
		} else {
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
		View rootView = inflater.inflate(R.layout.fragment_lista_asistencias, container, false);
		
		alumnoNombre = (TextView)rootView.findViewById(R.id.alumno_nombre);
		if (alumnoNombre != null) {
			alumnoNombre.setOnClickListener(this);
		}
		alumnoFoto = (ImageView)rootView.findViewById(R.id.alumno_foto);
		colorIzquierdo = rootView.findViewById(R.id.alumno_color_izq);
		colorDerecho = rootView.findViewById(R.id.alumno_color_der);
		
		fechaView = (TextView)rootView.findViewById(R.id.fecha);
		FontUtil.applyDefaultFont(fechaView);
		fechaView.setOnClickListener(this);
		
		evaluacionSpinner = (Spinner)rootView.findViewById(R.id.evaluacion);
		
		retrasosView = (TextView)rootView.findViewById(R.id.retrasos);
		FontUtil.applyDefaultFont(retrasosView);
		
		faltasView = (TextView)rootView.findViewById(R.id.faltas);
		FontUtil.applyDefaultFont(faltasView);
		
		rootView.findViewById(R.id.enviar_alerta).setOnClickListener(this);
		rootView.findViewById(R.id.nueva_asistencia).setOnClickListener(this);
		rootView.findViewById(R.id.eliminar_asistencias).setOnClickListener(this);
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		int alumnoId;
		
		// The id is taken in this order: an already set student, then the saved state, then the
		// arguments.
		if (alumno != null) {
			alumnoId = alumno.getId();
		} else if (savedInstanceState != null) {
			alumnoId = savedInstanceState.getInt("id_alumno");
		} else {
			alumnoId = getArguments().getInt("id_alumno");
		}
		
		// If no student in the host's list has that id, alumno keeps its earlier value, which may
		// be null, and refreshView then loads nothing.
		List<Alumno> alumnos = callbacks.getListado();
		if (alumnos != null) {
			for (Alumno otroAlumno : alumnos) {
				if (otroAlumno.getId() == alumnoId) {
					alumno = otroAlumno;
					break;
				}
			}
		}
		
		// The spinner has no adapter yet, so getSelectedEvaluacion returns null and this first
		// load covers all evaluations.
		refreshView();
		
		// The tag of fechaView is still unset, so getSelectedDate returns null, which matches this
		// text.
		fechaView.setText(R.string.dialog_all_dates);
		
		List<Evaluacion> evaluaciones = callbacks.getEvaluaciones();
		if (evaluaciones != null && !evaluaciones.isEmpty()) {
			// One extra slot holds the "all" entry at index 0, so spinner position p maps to
			// evaluation p-1. For example, 3 evaluations give 4 items.
			String[] items = new String[(evaluaciones.size() + 1)];
			
			items[0] = getString(R.string.asistencia_evaluaciones_todas);
			
			int i = 1;
			for (Evaluacion evaluacion : evaluaciones) {
				items[i] = evaluacion.getNombre();
				i++;
			}
			
			SpinnerAdapter adapter = new SpinnerAdapter(getActivity(), R.layout.spinner_item, items);
			adapter.setDropDownResource(R.layout.spinner_dropdown_item);
			evaluacionSpinner.setAdapter(adapter);
			evaluacionSpinner.setOnItemSelectedListener(new AsistenciaAlumnoSpinnerListener(this));
		} else {
			// With no evaluations, both filters are disabled. getSelectedEvaluacion then always
			// returns null, so nueva_asistencia can only show the seleccione_evaluacion toast.
			fechaView.setEnabled(false);
			evaluacionSpinner.setAdapter(new EmptyListAdapter());
			evaluacionSpinner.setEnabled(false);
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Written only when a student is loaded; otherwise a restore falls back to the arguments.
		if (alumno != null) {
			outState.putInt("id_alumno", alumno.getId());
		}
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.fecha) {
			Date selectedDate = getSelectedDate();
			final Bundle bundle = new Bundle();
			// tipoFecha 0 marks a filter date. onDateSelected uses it to tell this from the
			// new-entry picker, which sends 1.
			bundle.putInt("tipoFecha", 0);
			AlertDialog.Builder dialog = DialogHelper.createBuilder(getActivity());
			dialog.setTitle(R.string.dialog_date_title);
			String[] items = { getString(R.string.dialog_all_dates), getString(R.string.asistencia_fecha) };
			dialog.setItems(items, new FechaDialogListener(this, bundle, selectedDate));
			AlertDialog alert = dialog.create();
			alert.show();
		} else if (v.getId() == R.id.enviar_alerta) {
			Set<Integer> selectedIds = null;
			if (asistenciasAdapter != null) {
				selectedIds = asistenciasAdapter.getSeleccionados();
			}
			
			if (selectedIds != null && !selectedIds.isEmpty()) {
				DatabaseHelper dbHelper = callbacks.getDbHelper();
				
				try {
					// The selected ids are loaded from the database as full rows so they can be
					// handed to the contact listener.
					List<Asistencia> asistencias = DbQueries.findByIds(dbHelper.getAsistenciaDao(), selectedIds);
					if (asistencias != null && !asistencias.isEmpty()) {
						if (alumno != null) {
							if (alumno.getContacto() != null) {
								// The contact is refreshed from its DAO before OpcionesContacto
								// builds its options from the student.
								dbHelper.getContactoDao().refresh(alumno.getContacto());
							}
							
							final String title = TextFormats.studentTitle(getActivity(), alumno);
							final OpcionesContacto contactOptions = new OpcionesContacto(getActivity(), alumno);
							AlertDialog.Builder dialog = DialogHelper.createBuilder(getActivity());
							dialog.setItems(contactOptions.getOpciones(), new AsistenciaContactoListener(this, contactOptions, title, asistencias));
							dialog.show();
						}
					} else {
						Toast.makeText(getActivity(), R.string.empty_selection, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Any failure while loading the rows or building the dialog is logged and
					// reported with a toast; no dialog is shown.
					LogUtil.error("AlumnoFragment", e);
					Toast.makeText(getActivity(), R.string.asistencia_alerta_error, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity(), R.string.empty_selection, Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == R.id.nueva_asistencia) {
			Evaluacion evaluacionSeleccionada = getSelectedEvaluacion();
			if (evaluacionSeleccionada == null) {
				Toast.makeText(getActivity(), R.string.seleccione_evaluacion, Toast.LENGTH_SHORT).show();
			} else {
				DatePickerFragment datePicker = new DatePickerFragment();
				Bundle args = new Bundle();
				// The picker opens on today. tipoFecha 1 sends the picked date to the creation
				// branch of onDateSelected.
				args.putSerializable("fecha", new Date());
				args.putInt("titulo", R.string.asistencia_fecha_dialogo_titulo);
				args.putInt("tipoFecha", 1);
				datePicker.setDateListener(this);
				datePicker.setArguments(args);
				datePicker.show(getActivity().getSupportFragmentManager(), "datePicker");
			}
		} else if (v.getId() == R.id.eliminar_asistencias) {
			Set<Integer> selectedIds = null;
			if (asistenciasAdapter != null) {
				selectedIds = asistenciasAdapter.getSeleccionados();
			}
			
			if (selectedIds != null && !selectedIds.isEmpty()) {
				DatabaseHelper dbHelper = callbacks.getDbHelper();
				Dao<Asistencia, Integer> asistenciaDao = dbHelper.getAsistenciaDao();
				
				try {
					// All selected rows are removed in one call. The list and totals are reloaded
					// only if the delete succeeds.
					asistenciaDao.deleteIds(selectedIds);
					if (alumno != null) {
						loadData(alumno, true, true);
					}
					
					callbacks.refreshAsistencias(false);
					
					Toast.makeText(getActivity(), R.string.asistencia_eliminadas_exito, Toast.LENGTH_SHORT).show();
				} catch (SQLException e) {
					Toast.makeText(getActivity(), R.string.asistencia_eliminadas_error, Toast.LENGTH_SHORT).show();
					
					LogUtil.error("AlumnoFragment", e);
				}
			} else {
				Toast.makeText(getActivity(), R.string.empty_selection, Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == R.id.alumno_nombre) {
			if (callbacks != null && alumno != null) {
				callbacks.openAlumno(alumno.getId());
			}
		}
	}

	@Override
	public final void onAsistenciaClick(Asistencia asistencia, int action) {
		// The hours dialog uses campo 0 and the annotation dialog uses campo 1; onSelected routes
		// the returned value by that key.
		if (action == AsistenciaCampo.HORAS) {
			asistenciaEnEdicion = asistencia;
			Bundle bundle = new Bundle();
			bundle.putInt("campo", 0);
			TextDialogFragment.newNumberDialog(getString(R.string.asistencia_dialogo_horas), Integer.toString(asistencia.getHoras()), bundle, this, getFragmentManager());
		} else if (action == AsistenciaCampo.TIPO) {
			asistenciaEnEdicion = asistencia;
			// Toggles between 1 and 0; entries marked -1 are left untouched
			if (asistencia.getAsistencia() != -1) {
				// Switching to 1 also resets the hours to 1, while switching to 0 keeps them. For
				// example, an entry at 0 with 3 hours becomes 1 with 1 hour.
				if (asistencia.getAsistencia() == 1) {
					asistencia.setAsistencia(0);
				} else {
					asistencia.setAsistencia(1);
					asistencia.setHoras(1);
				}
				
				saveAsistencia();
				
				if (alumno != null) {
					// Only the totals are reloaded; the row was changed in place, so
					// notifyDataSetChanged is enough to redraw it.
					loadData(alumno, false, true);
				}
				
				asistenciasAdapter.notifyDataSetChanged();
			}
		} else if (action == AsistenciaCampo.JUSTIFICADA){
			asistenciaEnEdicion = asistencia;
			Bundle bundle = new Bundle();
			bundle.putInt("campo", 1);
			TextDialogFragment.newMultilineTextDialog(getString(R.string.asistencia_dialogo_anotacion), asistencia.getAnotacion(), bundle, this, getFragmentManager());
		}
	}
	
	@Override
	public final void onDateSelected(Date date, Bundle args) {
		// A missing tipoFecha counts as a filter date. The date, or null for all dates, is kept as
		// the tag that getSelectedDate reads.
		if (args.getInt("tipoFecha", 0) == 0) {
			fechaView.setTag(date);
			
			if (date == null) {
				fechaView.setText(R.string.dialog_all_dates);
			} else {
				// The month pattern is used because the filter covers the whole month of the date.
				String dateText = TextFormats.formatDate(date, getString(R.string.formato_fecha_mes));
				fechaView.setText(dateText);
			}
			
			if (alumno != null) {
				loadData(alumno, true, false);
			}
		} else {
			Evaluacion evaluacionSeleccionada = getSelectedEvaluacion();
			
			// A new row needs a current subject, a student and one specific evaluation. If any is
			// missing, nothing is saved and no toast is shown.
			if (callbacks.getCurrentAsignatura() != null && alumno != null && evaluacionSeleccionada != null) {
				// A new entry starts with asistencia 0 and 1 hour.
				asistenciaEnEdicion = new Asistencia();
				asistenciaEnEdicion.setAsistencia(0);
				asistenciaEnEdicion.setHoras(1);
				asistenciaEnEdicion.setFecha(date);
				asistenciaEnEdicion.setAlumno(alumno);
				// The subject is built from its id alone, so it serves only as a foreign
				// reference.
				asistenciaEnEdicion.setAsignatura(new Asignatura(callbacks.getCurrentAsignatura().id));
				asistenciaEnEdicion.setEvaluacion(evaluacionSeleccionada);
				
				saveAsistencia();
				
				loadData(alumno, true, true);
				
				// Cleared so that a later dialog result cannot write into this new row.
				asistenciaEnEdicion = null;
				
				Toast.makeText(getActivity(), R.string.asistencia_guardada, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	public final void onSelected(String value, String value2, Bundle args) {
		if (asistenciaEnEdicion != null) {
			if (args.getInt("campo") == 0) {
				int horas = TextFormats.parseIntOrZero(value);
				
				// Only 1 to 99 hours are accepted. parseIntOrZero turns unparseable text into 0,
				// which fails this check, so "abc", "0" and "100" all show the toast.
				if (horas > 0 && horas <= 99) {
					asistenciaEnEdicion.setHoras(TextFormats.parseIntOrZero(value));
					
					saveAsistencia();
					
					if (alumno != null) {
						loadData(alumno, false, true);
					}
					
					asistenciasAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(getActivity(), R.string.asistencia_horas_positivas, Toast.LENGTH_SHORT).show();
				}
			} else if (args.getInt("campo") == 1) {
				asistenciaEnEdicion.setAnotacion(value);
				
				saveAsistencia();
				
				asistenciasAdapter.notifyDataSetChanged();
			}
			
			// Cleared in every case, including a rejected hours value, so the user must tap the
			// field again to retry.
			asistenciaEnEdicion = null;
		}
	}
	
	/**
	 * Until the view exists, refreshView does nothing. onActivityCreated then picks up this
	 * student's id.
	 */
	public final void setAlumno(Alumno alumnoSeleccionado) {
		alumno = alumnoSeleccionado;
		
		refreshView();
	}
	
	private Date getSelectedDate() {
		// The tag holds either a Date set by onDateSelected or null, which means all dates.
		return fechaView.getTag() == null ? null : (Date)fechaView.getTag();
	}
	
	private Evaluacion getSelectedEvaluacion() {
		Evaluacion evaluacionSeleccionada = null;
		int position = evaluacionSpinner.getSelectedItemPosition();
		// Position 0 is the "all evaluations" entry
		if (position > 0 && position <= callbacks.getEvaluaciones().size()) {
			// Spinner position 2 maps to evaluation index 1. The size bound above keeps this
			// lookup inside the host's list.
			evaluacionSeleccionada = (Evaluacion) callbacks.getEvaluaciones().get(position - 1);
		}
		
		return evaluacionSeleccionada;
	}
	
	private void refreshView() {
		if (getView() != null && alumno != null) {
			// The name, photo and colours are filled only when isActivo() is false. The list and
			// totals are loaded either way.
			if (!callbacks.isActivo()) {
				TextFormats.setStudentName(alumnoNombre, alumno);
				TextFormats.loadStudentPhoto(getActivity(), alumnoFoto, alumno);
				
				// The fallback is transparent, so a missing colour leaves the stripe invisible.
				int color1 = TextFormats.colorOf(alumno.getColor1(), Color.TRANSPARENT);
				int color2 = TextFormats.colorOf(alumno.getColor2(), Color.TRANSPARENT);
				colorIzquierdo.setBackgroundColor(color1);
				colorDerecho.setBackgroundColor(color2);
			}
			
			loadData(alumno, true, true);
		}
	}
	
	/**
	 * loadEventos rebuilds the list and loadTotals recomputes the two counters. Both use the
	 * current spinner evaluation and the current subject, with 0 standing for none.
	 */
	final void loadData(Alumno alumno, boolean loadEventos, boolean loadTotals) {
		DatabaseHelper dbHelper = callbacks.getDbHelper();
		
		final Evaluacion evaluacion = getSelectedEvaluacion();
		int evaluacionId = evaluacion == null ? 0 : evaluacion.getId();
		
		Dao<Asistencia, Integer> asistenciaDao = dbHelper.getAsistenciaDao();
		
		int asignaturaId = (callbacks.getCurrentAsignatura() == null ? 0 : callbacks.getCurrentAsignatura().id);
		
		if (loadEventos) {
			List<Asistencia> asistencias = null;
			
			Date fecha = getSelectedDate();
			Date fechaDesde = null;
			Date fechaHasta = null;
			// Restrict to the month of the selected date
			if (fecha != null) {
				Calendar calendar = GregorianCalendar.getInstance();
				calendar.setTime(fecha);
				// Time of day is kept. For example, 17 March at 10:00 gives a range from 1 March
				// 10:00 to 1 April 10:00.
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				fechaDesde = calendar.getTime();
				calendar.add(Calendar.MONTH, 1);
				fechaHasta = calendar.getTime();
			}
			
			Dao<Evaluacion, Integer> evaluacionDao = dbHelper.getEvaluacionDao();
			
			try {
				asistencias = DbQueries.findAsistenciasFiltradas(null, asistenciaDao, alumno.getId(), asignaturaId, evaluacionId, fechaDesde, fechaHasta, 1);
				
				if (asistencias != null) {
					for (Asistencia asistencia : asistencias) {
						// Each row's evaluation is refreshed so that its fields are filled for the
						// adapter.
						evaluacionDao.refresh(asistencia.getEvaluacion());
					}
				}
			} catch (SQLException e) {
				LogUtil.error("AsistenciaAlumnoFragment", e);
			}
			
			// The adapter is created once and then reused. If the query failed, asistencias is
			// still null and is passed on as it is.
			if (asistenciasAdapter == null) {
				asistenciasAdapter = new AsistenciaListAdapter(getActivity(), this, getString(R.string.formato_fecha), asistencias);
			} else {
				asistenciasAdapter.setItems(asistencias);
			}
			
			// The adapter is attached only the first time, so later loads just replace its items.
			if (getListAdapter() == null) {
				setListAdapter(asistenciasAdapter);
			}
		}
		
		if (loadTotals) {
			long faltas = 0;
			long retrasos = 0;
			
			try {
				// Type 0 is summed into faltas and type 1 into retrasos. These totals take no
				// dates, so the month filter does not change them.
				faltas = GradeCalculator.sumAttendanceHours(asistenciaDao, 0, asignaturaId, evaluacionId, alumno.getId());
				retrasos = GradeCalculator.sumAttendanceHours(asistenciaDao, 1, asignaturaId, evaluacionId, alumno.getId());
			} catch (SQLException e) {
				// If the first sum succeeds and the second throws, faltas keeps its value and
				// retrasos shows 0.
				LogUtil.error("AsistenciaAlumnoFragment", e);
			}
			
			// With an evaluation of 30 sessions and 4 hours of absence, this shows "4/30". Fewer
			// than 2 sessions, or no evaluation, shows only the count.
			if (evaluacion != null && evaluacion.getSesiones() >= 2) {
				faltasView.setText(Long.toString(faltas) + "/" + evaluacion.getSesiones());
			} else {
				faltasView.setText(Long.toString(faltas));
			}
			
			retrasosView.setText(Long.toString(retrasos));
		}
	}
	
	/**
	 * createOrUpdate inserts a row that has no stored id and updates one that does. On failure the
	 * error is only logged, and callers go on to reload regardless.
	 */
	private void saveAsistencia() {
		try {
			callbacks.getDbHelper().getAsistenciaDao().createOrUpdate(asistenciaEnEdicion);
			callbacks.refreshAsistencias(false);
		} catch (SQLException e) {
			LogUtil.error("AlumnoFragment", e);
		}
	}
}
