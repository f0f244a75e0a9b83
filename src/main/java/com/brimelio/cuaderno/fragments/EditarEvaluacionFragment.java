/*
 * Edits the assessments of one course picked from the host activity's course list. Selecting a
 * course loads its assessments from the database, and selecting an assessment shows it in the
 * form. Clicks, text dialogs and the recovery spinner then change that object in memory. Only
 * creating a new assessment writes at once; other edits stay in `evaluaciones` until save writes
 * every entry through the DAO. The fields `cursoId`, `evaluacionId`, `evaluaciones`, `evaluacion`,
 * `recuperables` and `recuperarTodoEvaluacion` carry the state between these steps, and
 * `onActivityCreated` dereferences the callback set in `onAttach`.
 */
package com.brimelio.cuaderno.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.brimelio.cuaderno.IdSelectionListener;
import com.brimelio.cuaderno.database.DbQueries;
import com.brimelio.cuaderno.database.SubjectSnapshot;
import com.brimelio.cuaderno.fragments.callbacks.SeleccionCallback;
import com.brimelio.cuaderno.fragments.dialogs.TextDialogFragment;
import com.brimelio.cuaderno.fragments.dialogs.TextDialogListener;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.modelo.cursos.Evaluacion;
import com.brimelio.cuaderno.util.DialogHelper;
import com.brimelio.cuaderno.util.FontUtil;
import com.brimelio.cuaderno.util.LogUtil;
import com.brimelio.cuaderno.util.TextFormats;
import com.brimelio.cuaderno.view.EmptyListAdapter;
import com.brimelio.cuaderno.view.SpinnerAdapter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class EditarEvaluacionFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener, TextDialogListener, IdSelectionListener {

	/**
	 * Set in onAttach only when the host activity implements SeleccionCallback, and cleared in
	 * onDetach; it supplies the course list and the database helper.
	 */
	SeleccionCallback callback;
	
	private View ordenView;
	private TextView textOrden;
	private View nombreView;
	private TextView textNombre;
	private View sesionesView;
	private TextView textSesiones;
	View pesoView;
	private TextView textPeso;
	private Spinner spinnerRecuperaciones;
	private CheckBox checkMayor;
	private View duplicarView;
	private View guardarView;
	private View eliminarView;
	private Spinner spinnerEvaluaciones;
	private Spinner spinnerCursos;
	
	/**
	 * Id of the assessment to preselect when the assessment spinner is rebuilt; when no entry
	 * matches, the first one is selected.
	 */
	private int evaluacionId;
	/**
	 * Id of the selected course; 0 or less means no course, so loadEvaluaciones(true) skips the
	 * query.
	 */
	int cursoId;
	
	List<Evaluacion> evaluaciones;
	/**
	 * The first assessment in the list flagged as recover-all; the recovery spinner refuses a
	 * second one while this points to another assessment.
	 */
	Evaluacion recuperarTodoEvaluacion;
	/**
	 * Assessments the current one may recover, rebuilt on each assessment selection; recovery
	 * spinner position p from 1 to size maps to index p - 1.
	 */
	private List recuperables;
	Evaluacion evaluacion;
	/**
	 * List size at the last loadEvaluaciones call; a new assessment gets orden numEvaluaciones +
	 * 1.
	 */
	private int numEvaluaciones;

	/**
	 * Goes through setPesoActual, so the weight label and the sum check are refreshed along with
	 * the value.
	 */
	static void applyPeso(EditarEvaluacionFragment fragment, double peso) {
		fragment.setPesoActual(peso);
	}

	/**
	 * Tags the dialog with R.id.peso so onSelected routes the typed value to the weight branch,
	 * which accepts only 1 to 100.
	 */
	static void showPesoDialog(EditarEvaluacionFragment fragment, String titulo, String texto, String hint) {
		fragment.showTextDialog(R.id.peso, titulo, texto, hint, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}

	// Asigna el peso al resto de evaluaciones sin recuperación y con peso no inicial
	static void applyPesoToOthers(EditarEvaluacionFragment fragment, double peso) {
		// Changes other in-memory rows only; the current one, recoveries and negative (initial)
		// weights are skipped, so weights {30, -1, 0} with peso 50 become {50, -1, 50}. Nothing is
		// stored until save.
		if (fragment.callback != null && fragment.evaluaciones != null && fragment.evaluacion != null) {
			for (Evaluacion eval : fragment.evaluaciones) {
				if (eval.getId() != fragment.evaluacion.getId() && eval.getRecuperacion() == null
						&& eval.getPeso() >= 0.0) {
					eval.setPeso(peso);
				}
			}
		}
	}

	// Intercambia la evaluación actual con la de la posición indicada y renumera el orden
	static void moveEvaluacionTo(EditarEvaluacionFragment fragment, int posicion) {
		// Does nothing when the target index is past the end or already holds the current
		// assessment.
		if (fragment.evaluaciones != null && posicion < fragment.evaluaciones.size()
				&& fragment.evaluaciones.get(posicion).getId() != fragment.evaluacion.getId()) {
			Iterator iterator = fragment.evaluaciones.iterator();
			int actual = 0;
			// Counts entries before the current one by id; if none matches, actual ends at size
			// and the swap below is skipped.
			while (iterator.hasNext() && ((Evaluacion) iterator.next()).getId() != fragment.evaluacion.getId()) {
				actual++;
			}
			if (actual < fragment.evaluaciones.size()) {
				// A swap, not a shift: moving C to index 0 in [A, B, C] gives [C, B, A], then
				// orden is renumbered 1, 2, 3 in list order.
				Collections.swap(fragment.evaluaciones, posicion, actual);
				int orden = 1;
				for (Evaluacion eval : fragment.evaluaciones) {
					eval.setOrden(orden);
					orden++;
				}
				// Rebuilds only the spinner from memory; evaluacionId still holds the current id,
				// so it stays selected at its new position.
				fragment.loadEvaluaciones(false);
			}
		}
	}

	/* Ciclo de vida*/

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof SeleccionCallback) {
			callback = (SeleccionCallback) activity;
		}
	}

	@Override
	public void onDetach() {
		callback = null;
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Every row and spinner registers this fragment, so onClick dispatches by view id and
		// onItemSelected by spinner identity.
		View view = inflater.inflate(R.layout.fragment_editar_evaluacion, container, false);

		spinnerCursos = (Spinner)view.findViewById(R.id.cursos);
		spinnerCursos.setOnItemSelectedListener(this);

		spinnerEvaluaciones = (Spinner)view.findViewById(R.id.evaluaciones);
		spinnerEvaluaciones.setOnItemSelectedListener(this);
		
		textOrden = (TextView)view.findViewById(R.id.text_orden);
		FontUtil.applyDefaultFont(textOrden);
		ordenView = view.findViewById(R.id.orden);
		ordenView.setOnClickListener(this);

		textNombre = (TextView)view.findViewById(R.id.text_nombre);
		FontUtil.applyDefaultFont(textNombre);
		nombreView = view.findViewById(R.id.nombre);
		nombreView.setOnClickListener(this);
		
		textSesiones = (TextView)view.findViewById(R.id.text_sesiones);
		FontUtil.applyDefaultFont(textSesiones);
		sesionesView = view.findViewById(R.id.sesiones);
		sesionesView.setOnClickListener(this);
		
		textPeso = (TextView)view.findViewById(R.id.text_peso);
		FontUtil.applyDefaultFont(textPeso);
		pesoView = view.findViewById(R.id.peso);
		pesoView.setOnClickListener(this);
		
		spinnerRecuperaciones = (Spinner)view.findViewById(R.id.recuperaciones);
		spinnerRecuperaciones.setOnItemSelectedListener(this);
		checkMayor = (CheckBox)view.findViewById(R.id.check_mayor);
		checkMayor.setOnCheckedChangeListener(this);
		TextView mayorHint = (TextView)view.findViewById(R.id.check_mayor_hint);
		FontUtil.applyDefaultFont(mayorHint);

		View nuevaEvaluacionView = view.findViewById(R.id.nueva_evaluacion);
		nuevaEvaluacionView.setOnClickListener(this);
		duplicarView = view.findViewById(R.id.duplicar_evaluacion);
		duplicarView.setOnClickListener(this);
		guardarView = view.findViewById(R.id.guardar_evaluacion);
		guardarView.setOnClickListener(this);
		eliminarView = view.findViewById(R.id.eliminar_evaluacion);
		eliminarView.setOnClickListener(this);

		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

		// The saved assessment id is used only when no assessment object is held; the restored
		// cursoId lets populateCursos preselect the course.
		evaluacionId = 0;
		if (savedInstanceState != null) {
			cursoId = savedInstanceState.getInt("idCurso");
			if (evaluacion == null) {
				evaluacionId = savedInstanceState.getInt("idEvaluacion");
			}
		}

		// Setting the course spinner's adapter and selection raises onItemSelected, which then
		// loads the course's assessments.
		populateCursos(callback.getSeleccion());
	}

	@Override
	public final void onIdSelected(int id) {
		evaluacionId = id;
		populateCursos(callback.getSeleccion());
	}

	private void populateCursos(List cursos) {
		// No selection event will carry a course id for an empty adapter, so the empty state is
		// loaded directly.
		if (cursos == null || cursos.isEmpty()) {
			spinnerCursos.setAdapter(new EmptyListAdapter());
			cursoId = 0;
			loadEvaluaciones(true);
		} else {

			// Labels and ids are parallel arrays; selection is the index whose id equals cursoId,
			// otherwise 0.
			String[] items = new String[cursos.size()];
			int[] ids = new int[items.length];
			int selection = 0;

			int i = 0;
			for (Object elemento : cursos) {

				SubjectSnapshot asignatura = (SubjectSnapshot) elemento;
				items[i] = getString(R.string.titulo_asignatura, asignatura.level, asignatura.group, asignatura.subject);
				ids[i] = asignatura.subjectId;
				if (ids[i] == cursoId) {
					selection = i;
				}

				i++;
			}

			SpinnerAdapter adapter = new SpinnerAdapter(getActivity(), items, ids);
			adapter.setDropDownResource(R.layout.spinner_dropdown_item);
			spinnerCursos.setAdapter(adapter);
			spinnerCursos.setSelection(selection);
		}
	}
	
	private void loadEvaluaciones(boolean cargarAsignaturas) {
		
		// True drops the cached objects and rereads the database; false keeps the in-memory list
		// with its unsaved edits and only rebuilds the spinner.
		if (cargarAsignaturas) {
			evaluacion = null;
			recuperarTodoEvaluacion = null;
			evaluaciones = null;
			
			if (cursoId > 0) {
				Dao dao = callback.getDbHelper().getEvaluacionDao();
				try {
					evaluaciones = DbQueries.findEvaluacionesByAsignatura(dao, cursoId);
					if (evaluaciones != null) {
						for (Evaluacion evaluacion : evaluaciones) {
							if (evaluacion.isRecuperarTodo()) {
								recuperarTodoEvaluacion = evaluacion;
								break;
							}
						}
					}
				} catch (SQLException e) {
					// On a query error evaluaciones stays null, so the empty branch below runs.
					LogUtil.error("EditarEvaluacionFragment", e);
				}
			}
		}

		numEvaluaciones = (evaluaciones == null? 0: evaluaciones.size());
		// With no assessments, all fields are cleared and every editing control is disabled.
		if (numEvaluaciones == 0) {
			spinnerEvaluaciones.setAdapter(new EmptyListAdapter());
			spinnerEvaluaciones.setEnabled(false);
			evaluacionId = 0;
			evaluacion = null;
			
			textOrden.setText(null);
			textNombre.setText(null);
			textSesiones.setText(null);
			textPeso.setText(null);
			checkMayor.setEnabled(false);
			spinnerRecuperaciones.setAdapter(new EmptyListAdapter());

			setControlsEnabled(false);
		} else {
			
			String[] items = new String[evaluaciones.size()];
			int[] ids = new int[items.length];
			int selection = 0;
			
			int i = 0;
			for (Evaluacion evaluacion : evaluaciones) {
				items[i] = evaluacion.getNombre();
				ids[i] = evaluacion.getId();
				// The matching index is preselected; the spinner then raises onItemSelected, which
				// sets evaluacion.
				if (ids[i] == evaluacionId) {
					selection = i;
				}
				i++;
			}

			SpinnerAdapter adapter = new SpinnerAdapter(getActivity(), items, ids);
			adapter.setDropDownResource(R.layout.spinner_dropdown_item);
			spinnerEvaluaciones.setAdapter(adapter);
			spinnerEvaluaciones.setSelection(selection);
			spinnerEvaluaciones.setEnabled(true);
		}
	}
	
	final void showEvaluacion() {
		if (evaluacion != null) {
			textOrden.setText(Integer.toString(evaluacion.getOrden()));
			textNombre.setText(evaluacion.getNombre());
			textSesiones.setText(Integer.toString(evaluacion.getSesiones()));
			setPesoActual(evaluacion.getPeso());
			
			// Recovery spinner layout: index 0 is "no recovery", 1 to n are the recuperables and
			// the last is "recover all"; with 3 recuperables there are 5 items and "all" sits at
			// index 4. The first and last ids stay 0.
			int numElems = (recuperables == null? 2: 2 + recuperables.size());
			String[] items = new String[numElems];
			int[] ids = new int[items.length];
			int selection = 0;

			int i = 0;
			items[i] = getString(R.string.editar_evaluaciones_no_recuperacion);
			if (recuperables != null) {
				for (Object eval : recuperables) {
					Evaluacion recuperable = (Evaluacion)eval;
					items[++i] = recuperable.getNombre();
					ids[i] = recuperable.getId();
					if (evaluacion.getRecuperacion() != null 
							&& evaluacion.getRecuperacion().getId() == ids[i]) {
						selection = i;
					}
				}
			}
			items[++i] = getString(R.string.editar_evaluaciones_recuperacion_todas);
			if (evaluacion.isRecuperarTodo()) {
				selection = i;
			}
			
			SpinnerAdapter adapter = new SpinnerAdapter(getActivity(), items, ids);
			adapter.setDropDownResource(R.layout.spinner_dropdown_item);
			spinnerRecuperaciones.setAdapter(adapter);
			spinnerRecuperaciones.setSelection(selection);
			checkMayor.setChecked(evaluacion.isMayorRecuperacion());
			
			setControlsEnabled(true);
		}
	}

	/**
	 * The new-assessment view is not included and stays enabled.
	 */
	private void setControlsEnabled(boolean enabled) {
		duplicarView.setEnabled(enabled);
		guardarView.setEnabled(enabled);
		eliminarView.setEnabled(enabled);

		ordenView.setEnabled(enabled);
		nombreView.setEnabled(enabled);
		sesionesView.setEnabled(enabled);
		pesoView.setEnabled(enabled);
		spinnerRecuperaciones.setEnabled(enabled);
		checkMayor.setEnabled(enabled);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Read back in onActivityCreated to restore the course and the assessment.
		savedInstanceState.putInt("idCurso", cursoId);
		if (evaluacion != null) {
			savedInstanceState.putInt("idEvaluacion", evaluacion.getId());
		}
	}

	/**
	 * Listeners
	 */

	@Override
	@SuppressWarnings("rawtypes")
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		if (parent == spinnerCursos) {
			// A course change rereads the database, dropping unsaved edits to the previous
			// course's list.
			cursoId = (int)id;
			loadEvaluaciones(true);
		} else if (parent == spinnerEvaluaciones) {
			evaluacionId = (int)id;
			// The spinner was built from this list in the same order, so position indexes it
			// directly.
			evaluacion = evaluaciones.get(position);
			if (recuperables == null) {
				recuperables = new ArrayList<Evaluacion>();
			} else {
				recuperables.clear();
			}
			if (evaluacion != null) {
				// Excludes the assessment itself, any recover-all one and any assessment already
				// recovered by another. With A, B recovering A, and C current, {C, A} is excluded
				// and only B is offered.
				Set<Integer> ids = new HashSet<Integer>();
				for (Evaluacion eval : evaluaciones) {
					if (eval.isRecuperarTodo() || eval.getId() == evaluacion.getId()) {
						ids.add(eval.getId());
					} else if (eval.getRecuperacion() != null) {
						ids.add(eval.getRecuperacion().getId());
					}
				}
				for (Evaluacion eval : evaluaciones) {
					if (!ids.contains(eval.getId())) {
						recuperables.add(eval);
					}
				}
			}
			showEvaluacion();
		} else if (parent == spinnerRecuperaciones && evaluacion != null) {
			// "No recovery" clears both recovery kinds, makes the weight editable again and
			// disables the checkbox.
			if (position == 0) {
				evaluacion.setRecuperacion(null);
				if (evaluacion.isRecuperarTodo()) {
					evaluacion.setRecuperarTodo(false);
					recuperarTodoEvaluacion = null;
				}
				pesoView.setEnabled(true);
				checkMayor.setEnabled(false);
			} else if (position == spinnerRecuperaciones.getCount() - 1) {
				// Recover-all is allowed only when none exists or it is this assessment; the
				// weight is then forced to 100 and locked. Otherwise an alert names the existing
				// one and its buttons go to RecuperacionListener and EvaluacionClickListener.
				if (recuperarTodoEvaluacion == null || recuperarTodoEvaluacion.getId() == evaluacion.getId()) {
					evaluacion.setRecuperacion(null);
					evaluacion.setRecuperarTodo(true);
					recuperarTodoEvaluacion = evaluacion;
					pesoView.setEnabled(false);
					setPesoActual(100);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(R.string.atencion);
					builder.setMessage(getString(R.string.assessment_recovery_exists, recuperarTodoEvaluacion.getNombre()));
					builder.setPositiveButton(android.R.string.ok, new RecuperacionListener(this));
					builder.setNegativeButton(android.R.string.cancel, new EvaluacionClickListener(this));
					builder.show();
				}
			} else if (position > 0 && position <= recuperables.size()) {
				Evaluacion recuperacion = (Evaluacion)recuperables.get(position - 1);
				evaluacion.setRecuperacion(recuperacion);
				if (evaluacion.isRecuperarTodo()) {
					evaluacion.setRecuperarTodo(false);
					recuperarTodoEvaluacion = null;
				}
				pesoView.setEnabled(false);
				checkMayor.setEnabled(true);
				setPesoActual(recuperacion.getPeso());
			}
		}
	}

	@Override
	@SuppressWarnings("rawtypes")
	public void onNothingSelected(AdapterView parent) {	}

	@Override
	public void onClick(View view) {
		// Clicks that arrive while the fragment is not attached are ignored.
		if (getActivity() == null) return;

		if (view.getId() == R.id.nueva_evaluacion) {
			// Id 0 tags the dialog as "new assessment" for onSelected.
			showTextDialog(0, getString(R.string.nueva_evaluacion), null, null, 0);
		} else if (view.getId() == R.id.duplicar_evaluacion) {
			List cursos = callback.getSeleccion();
			if (cursos != null && !cursos.isEmpty()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(R.string.editar_evaluacion_curso_destino);

				// Course choices are built as in populateCursos but with no preselection; the ids
				// array is passed alongside the labels to EvaluacionDuplicateListener.
				String[] items = new String[cursos.size()];
				int[] ids = new int[items.length];

				int i = 0;
				for (Object elemento : cursos) {

					SubjectSnapshot asignatura = (SubjectSnapshot) elemento;
					items[i] = getString(R.string.titulo_asignatura, asignatura.level, asignatura.group, asignatura.subject);
					ids[i] = asignatura.subjectId;

					i++;
				}

				builder.setItems(items, new EvaluacionDuplicateListener(this, ids));
				builder.show();
			}
		} else if (view.getId() == R.id.guardar_evaluacion) {
			// Saving requires a non-empty name for the current assessment.
			if (TextUtils.isEmpty(evaluacion.getNombre())) {
				Toast.makeText(getActivity(), R.string.editar_evaluacion_crear_validacion, Toast.LENGTH_SHORT).show();
			} else {
				Dao dao = callback.getDbHelper().getEvaluacionDao();
				// A recover-all assessment keeps no single recovery target.
				if (evaluacion.isRecuperarTodo()) {
					evaluacion.setRecuperacion(null);
				}
				try {
					if (evaluaciones != null) {
						// Every assessment is written, not only the current one, because moves and
						// applyPesoToOthers change orden and weight of other rows.
						for (Evaluacion eval : evaluaciones) {
							dao.update(eval);
						}
					}
					Toast.makeText(getActivity(), R.string.editar_evaluacion_guardar_exito, Toast.LENGTH_SHORT).show();
				} catch (SQLException e) {
					LogUtil.error("EditarEvaluacionFragment", e);
					Toast.makeText(getActivity(), R.string.editar_evaluacion_guardar_error, Toast.LENGTH_SHORT).show();
				}
			}
		} else if (view.getId() == R.id.eliminar_evaluacion) {
			// An id of 0 is treated as an assessment not yet stored, so there is nothing to
			// delete.
			if (evaluacion.getId() == 0) {
				Toast.makeText(getActivity(), R.string.editar_evaluacion_no_creada, Toast.LENGTH_SHORT).show();
			} else {
				AlertDialog.Builder builder = DialogHelper.createBuilder(getActivity());
				builder.setTitle(R.string.atencion);
				builder.setMessage(getResources().getQuantityString(R.plurals.mensaje_eliminar_evaluaciones, 1));

				builder.setPositiveButton(android.R.string.ok, new EvaluacionDeleteListener(this, evaluacion.getId()));
				builder.setNegativeButton(android.R.string.cancel, null);
				builder.show();
			}
		} else if (view.getId() == R.id.nombre) {
			String titulo = getString(R.string.editar_evaluacion_dialogo_nombre);
			String texto = textNombre.getText().toString();
			showTextDialog(view.getId(), titulo, texto, null, InputType.TYPE_CLASS_TEXT);
		} else if (view.getId() == R.id.peso) {
			// The weight menu opens only for assessments without a recovery, whose weight is
			// copied from the recovered one. The current value is described as default for 0,
			// initial for negative, or as a number, and passed to PesoDialogListener.
			if (evaluacion.getRecuperacion() == null) {
				String texto;
				if (evaluacion.getPeso() == 0) {
					texto = getString(R.string.editar_evaluacion_dialogo_peso_valor_defecto);
				} else if (evaluacion.getPeso() < 0) {
					texto = getString(R.string.editar_evaluacion_dialogo_peso_valor_inicial);
				} else {
					texto = TextFormats.formatNumber(evaluacion.getPeso());
				}
				
				AlertDialog.Builder builder = DialogHelper.createBuilder(getActivity());
				
				String[] opciones = { getString(R.string.editar_evaluacion_peso_defecto), 
						getString(R.string.editar_evaluacion_peso_inicial), 
						getString(R.string.editar_evaluacion_peso_otro) };
		               
				builder.setItems(opciones, new PesoDialogListener(this, texto));
				builder.show();
			}
		} else if (view.getId() == R.id.sesiones) {
			String titulo = getString(R.string.editar_evaluacion_dialogo_sesiones);
			String texto = textSesiones.getText().toString();
			showTextDialog(view.getId(), titulo, texto, null, InputType.TYPE_CLASS_NUMBER);
		} else if (view.getId() == R.id.orden) {
			
			AlertDialog.Builder builder = DialogHelper.createBuilder(getActivity());
			builder.setTitle(R.string.editar_evaluacion_orden);
            
			// Pre-increment both numbers the label from 1 and advances the array index, so the
			// first option reads position 1.
			String[] opciones = new String[evaluaciones.size()];
            int i = 0;
            for (Evaluacion evaluacion : evaluaciones) {
            	opciones[i] = getString(R.string.titulo_evaluacion_orden, ++i, evaluacion.getNombre());
            }
            
            builder.setItems(opciones, new EvaluacionOrdenListener(this));
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.show();
		}
	}

	/**
	 * The id goes in the "seleccionado" key of the bundle, which the dialog returns to onSelected.
	 */
	final void showTextDialog(int id, String titulo, String texto, String hint, int input) {
		Bundle params = new Bundle();
		params.putInt("seleccionado", id);
		TextDialogFragment.newDialog(titulo, hint, texto, input, 
				1, params, this, getFragmentManager());
	}

	@Override
	public final void onSelected(String texto, String texto2, Bundle params) {

		// A missing key yields 0, the same tag as a new assessment.
		int id = params.getInt("seleccionado", 0);
		if (id == R.id.nombre) {
			evaluacion.setNombre(texto);
			textNombre.setText(texto);
			// Rebuilds the spinner so it shows the new name, without touching the database.
			loadEvaluaciones(false);
		} else if (id == R.id.peso) {
			double peso = TextFormats.parseDouble(texto);
			// The accepted range is 1 to 100 inclusive; 0.5 or 120 is rejected with a message.
			if (peso < 1.0 || peso > 100.0) {
				Toast.makeText(getActivity(), R.string.editar_evaluacion_peso_error, Toast.LENGTH_SHORT).show();
			} else {
				setPesoActual(peso);
			}
		} else if (id == R.id.sesiones) {
			// Unparsable text falls back to -1 and is rejected; 0 is stored but shown as blank.
			int sesiones = TextFormats.parseIntOr(texto, -1);
			if (sesiones < 0) {
				Toast.makeText(getActivity(), R.string.editar_evaluacion_sesiones_error, Toast.LENGTH_SHORT).show();
			} else {
				evaluacion.setSesiones(sesiones);
				if (sesiones == 0) {
					textSesiones.setText(null);
				} else {
					textSesiones.setText(Integer.toString(sesiones));
				}
			}
		} else if (id == 0 && callback != null) { // Nueva evaluación
			// A new assessment goes after the last one with one session and is stored at once;
			// evaluacionId is set so the rebuilt spinner selects it.
			evaluacion = new Evaluacion();
			evaluacion.setOrden(numEvaluaciones + 1);
			evaluacion.setNombre(texto);
			evaluacion.setAsignatura(new Asignatura(cursoId));
			evaluacion.setSesiones(1);
			Dao dao = callback.getDbHelper().getEvaluacionDao();
			try {
				dao.create(evaluacion);
				if (evaluaciones == null) {
					evaluaciones = new ArrayList();
				}
				evaluaciones.add(evaluacion);
				evaluacionId = evaluacion.getId();
				loadEvaluaciones(false);
			} catch (SQLException e) {
				LogUtil.error("EditarEvaluacionFragment", e);
			}
		}
	}
	
	/**
	 * The label shows default for 0, initial for negative, otherwise the double and "%", so 25
	 * reads "25.0%".
	 */
	void setPesoActual(double peso) {
		if (evaluacion != null) {
			evaluacion.setPeso(peso);
			if (evaluacion.getPeso() == 0) {
				textPeso.setText(R.string.editar_evaluacion_peso_defecto);
			} else if (evaluacion.getPeso() < 0) {
				textPeso.setText(R.string.editar_evaluacion_peso_inicial);
			} else {
				textPeso.setText(evaluacion.getPeso() + "%");
			}
			
			double sumaPesos = 0;
			if (evaluaciones != null) {
				for (Evaluacion eval : evaluaciones) {
					// Only regular positive weights count; a total above 0 that is not exactly 100
					// warns, so 40 + 50 warns while all-default weights sum to 0 and do not.
					if (eval.getRecuperacion() == null && !eval.isRecuperarTodo() && eval.getPeso() > 0) {
						sumaPesos += eval.getPeso();
					}
				}
			}
			
			if (sumaPesos > 0 && sumaPesos != 100) {
				Toast.makeText(getActivity(), R.string.editar_evaluacion_peso_suma_error, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the "mayor" checkbox updates the model, and only when an assessment is shown.
		if (evaluacion != null) {
			if (buttonView == checkMayor) {
				evaluacion.setMayorRecuperacion(isChecked);
			}
		}
	}

	// Pide confirmación antes de cambiar el peso al valor por defecto o al inicial
	static void confirmPesoChange(EditarEvaluacionFragment fragment, boolean porDefecto) {
		// True shows the change-to-default message with ResetPesoListener on OK; false shows the
		// change-to-initial message with PesoDefectoListener. Cancel in either case does nothing.
		if (porDefecto) {
			AlertDialog.Builder builder = DialogHelper.createBuilder(fragment.getActivity());
			builder.setTitle(R.string.atencion);
			builder.setMessage(R.string.editar_evaluacion_peso_cambio_defecto);
			builder.setPositiveButton(android.R.string.ok, new ResetPesoListener(fragment));
			builder.setNegativeButton(android.R.string.cancel, null);
			builder.show();
		} else {
			AlertDialog.Builder builder = DialogHelper.createBuilder(fragment.getActivity());
			builder.setTitle(R.string.atencion);
			builder.setMessage(R.string.editar_evaluacion_peso_cambio_inicial);
			builder.setPositiveButton(android.R.string.ok, new PesoDefectoListener(fragment));
			builder.setNegativeButton(android.R.string.cancel, null);
			builder.show();
		}
	}
}
