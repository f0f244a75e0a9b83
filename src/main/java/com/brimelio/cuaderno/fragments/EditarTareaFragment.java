/*
 * Edits a course's tasks through a chain of spinner selections. populateCursos fills the course
 * spinner and selects an item. That selection sets cursoId and calls loadTareas, which fills the
 * task spinner and selects a task. That selection sets tarea and calls showTarea, which fills the
 * evaluation spinner and the color list. Changes to the name, type, evaluation, checkboxes and
 * color text or value only change tarea and colores in memory until the save button writes them
 * and reloads. Text dialogs return through onSelected, which tells them apart by the
 * "seleccionado" argument. The course and task ids are saved so the same items can be selected
 * again.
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
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.brimelio.cuaderno.IdSelectionListener;
import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.database.DbQueries;
import com.brimelio.cuaderno.database.SubjectSnapshot;
import com.brimelio.cuaderno.fragments.callbacks.SeleccionCallback;
import com.brimelio.cuaderno.fragments.dialogs.TextDialogFragment;
import com.brimelio.cuaderno.fragments.dialogs.TextDialogListener;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.modelo.cursos.ColorTarea;
import com.brimelio.cuaderno.modelo.cursos.Evaluacion;
import com.brimelio.cuaderno.modelo.cursos.Tarea;
import com.brimelio.cuaderno.util.DialogHelper;
import com.brimelio.cuaderno.util.LogUtil;
import com.brimelio.cuaderno.util.TextFormats;
import com.brimelio.cuaderno.view.EmptyListAdapter;
import com.brimelio.cuaderno.view.SpinnerAdapter;

import java.sql.SQLException;
import java.util.List;

/**
 * Fragmento que muestra el formulario para crear/modificar las tareas (matrices) de cada curso.
 */
public class EditarTareaFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, TextDialogListener, IdSelectionListener {

	/**
	 * This stays null when the activity does not implement SeleccionCallback. onClick and
	 * onSelected check for null before using it.
	 */
	SeleccionCallback callbacks;
	/**
	 * The id of the selected course. It is 0 when there is none.
	 */
	int cursoId;
	/**
	 * The task on screen, holding any unsaved edits. It is null when no task is shown.
	 */
	Tarea tarea;

	/**
	 * The task to select the next time loadTareas fills the spinner. When it is 0 or not found,
	 * the first task is chosen.
	 */
	private int tareaId;
	private List tareas;
	private List evaluaciones;
	/**
	 * The task's colors as read in showTarea. They are edited in place and written one by one on
	 * save.
	 */
	private List colores;
	/**
	 * The color whose text or value dialog is open.
	 */
	private ColorTarea colorEditado;

	private Spinner spinnerCursos;
	private Spinner spinnerTareas;
	private Spinner spinnerTipo;
	private Spinner spinnerEvaluaciones;
	private TextView textNombre;
	private CheckBox checkColorValor;
	private CheckBox checkMostrarValor;
	private ListView listaColores;
	/**
	 * Controls that are enabled only while a task is shown.
	 */
	private View[] controles;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof SeleccionCallback) {
			callbacks = (SeleccionCallback) activity;
		}
	}

	@Override
	public void onDetach() {
		callbacks = null;
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_editar_tarea, container, false);
		spinnerCursos = (Spinner) view.findViewById(R.id.cursos);
		spinnerTareas = (Spinner) view.findViewById(R.id.tareas);
		spinnerTipo = (Spinner) view.findViewById(R.id.tipo);
		spinnerEvaluaciones = (Spinner) view.findViewById(R.id.evaluaciones);
		textNombre = (TextView) view.findViewById(R.id.text_nombre);
		checkColorValor = (CheckBox) view.findViewById(R.id.check_color_valor);
		checkMostrarValor = (CheckBox) view.findViewById(R.id.check_mostrar_valor);
		listaColores = (ListView) view.findViewById(R.id.colores);

		// All four spinners report to this fragment. onItemSelected tells them apart by comparing
		// the parent view.
		for (Spinner spinner : new Spinner[] {spinnerCursos, spinnerTareas, spinnerTipo, spinnerEvaluaciones}) {
			spinner.setOnItemSelectedListener(this);
		}
		// Position 0 is sum and position 1 is average. showTarea relies on this order when it maps
		// the task's type back to a position.
		spinnerTipo.setAdapter(new SpinnerAdapter(getActivity(),
				new String[] {getString(R.string.editar_tarea_tipo_suma), getString(R.string.editar_tarea_tipo_media)},
				new int[] {Tarea.TIPO_SUMA, Tarea.TIPO_MEDIA}));
		view.findViewById(R.id.nueva_tarea).setOnClickListener(this);
		controles = new View[] {view.findViewById(R.id.nombre), spinnerTipo, spinnerEvaluaciones, checkColorValor,
				checkMostrarValor, view.findViewById(R.id.duplicar_tarea), view.findViewById(R.id.guardar_tarea),
				view.findViewById(R.id.eliminar_tarea), view.findViewById(R.id.columnas_tarea)};
		for (View control : controles) {
			// Spinners are skipped because Android's AdapterView throws if setOnClickListener is
			// called on it. Spinners report through onItemSelected instead.
			if (!(control instanceof Spinner)) {
				control.setOnClickListener(this);
			}
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The id is reset so that a fresh start selects the first task. Saved state brings back
		// the previous course and task.
		tareaId = 0;
		if (savedInstanceState != null) {
			cursoId = savedInstanceState.getInt("idCurso");
			tareaId = savedInstanceState.getInt("idTarea");
		}
		populateCursos(callbacks.getSeleccion());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("idCurso", cursoId);
		outState.putInt("idTarea", tareaId);
	}

	/**
	 * Recibe el id de la tarea creada o afectada por una tarea de fondo y recarga el formulario.
	 */
	@Override
	public final void onIdSelected(int id) {
		// Setting the id before repopulating makes the task spinner land on that task.
		tareaId = id;
		populateCursos(callbacks.getSeleccion());
	}

	private void populateCursos(List cursos) {
		// With no courses no selection event will come, so loadTareas is called directly with
		// cursoId 0.
		if (cursos == null || cursos.isEmpty()) {
			spinnerCursos.setAdapter(new EmptyListAdapter());
			cursoId = 0;
			loadTareas();
		} else {
			String[] items = new String[cursos.size()];
			int[] ids = new int[items.length];
			int selection = 0;
			int i = 0;
			for (Object elemento : cursos) {
				SubjectSnapshot asignatura = (SubjectSnapshot) elemento;
				items[i] = getString(R.string.titulo_asignatura, asignatura.level, asignatura.group, asignatura.subject);
				ids[i] = asignatura.subjectId;
				// The course already selected is kept. If it is no longer listed, the first course
				// is selected.
				if (ids[i] == cursoId) {
					selection = i;
				}
				i++;
			}
			SpinnerAdapter adapter = new SpinnerAdapter(getActivity(), items, ids);
			adapter.setDropDownResource(R.layout.spinner_dropdown_item);
			spinnerCursos.setAdapter(adapter);
			// La selección dispara onItemSelected, que carga las tareas del curso.
			spinnerCursos.setSelection(selection);
		}
	}

	private void loadTareas() {
		// Everything is cleared before querying. A database error leaves tareas null, which is
		// handled the same as no tasks.
		tarea = null;
		tareas = null;
		evaluaciones = null;
		if (cursoId > 0) {
			DatabaseHelper db = callbacks.getDbHelper();
			try {
				tareas = DbQueries.findTareasByAsignatura(db.getTareaDao(), cursoId);
				evaluaciones = DbQueries.findEvaluacionesByAsignatura(db.getEvaluacionDao(), cursoId);
			} catch (SQLException e) {
				LogUtil.error("EditarTareaFragment", e);
			}
		}

		// With no tasks the form is cleared and every control is disabled, leaving only "new task"
		// usable.
		if (tareas == null || tareas.isEmpty()) {
			spinnerTareas.setAdapter(new EmptyListAdapter());
			spinnerTareas.setEnabled(false);
			tareaId = 0;
			textNombre.setText(null);
			listaColores.setAdapter(new EmptyListAdapter());
			setControlsEnabled(false);
		} else {
			String[] items = new String[tareas.size()];
			int[] ids = new int[items.length];
			int selection = 0;
			int i = 0;
			for (Object objeto : tareas) {
				Tarea t = (Tarea) objeto;
				items[i] = t.getNombre();
				ids[i] = t.getId();
				if (ids[i] == tareaId) {
					selection = i;
				}
				i++;
			}
			SpinnerAdapter adapter = new SpinnerAdapter(getActivity(), items, ids);
			adapter.setDropDownResource(R.layout.spinner_dropdown_item);
			spinnerTareas.setAdapter(adapter);
			// La selección dispara onItemSelected, que muestra la tarea.
			spinnerTareas.setSelection(selection);
			spinnerTareas.setEnabled(true);
		}
	}

	private void showTarea() {
		textNombre.setText(tarea.getNombre());
		// Any type other than average maps to position 0, which matches the adapter order set up
		// in onCreateView.
		spinnerTipo.setSelection(tarea.getTipo() == Tarea.TIPO_MEDIA ? 1 : 0);
		checkColorValor.setChecked(tarea.isColorValor());
		checkMostrarValor.setChecked(tarea.isMostrarValor());

		// Primera opción: la tarea no pertenece a ninguna evaluación concreta.
		int size = evaluaciones == null ? 1 : evaluaciones.size() + 1;
		String[] items = new String[size];
		int[] ids = new int[size];
		int selection = 0;
		items[0] = getString(R.string.editar_tarea_todas_evaluaciones);
		for (int i = 1; i < size; i++) {
			// The offset of one skips the leading option.
			Evaluacion evaluacion = (Evaluacion) evaluaciones.get(i - 1);
			items[i] = evaluacion.getNombre();
			ids[i] = evaluacion.getId();
			if (tarea.getEvaluacion() != null && tarea.getEvaluacion().getId() == ids[i]) {
				selection = i;
			}
		}
		SpinnerAdapter adapter = new SpinnerAdapter(getActivity(), items, ids);
		adapter.setDropDownResource(R.layout.spinner_dropdown_item);
		spinnerEvaluaciones.setAdapter(adapter);
		spinnerEvaluaciones.setSelection(selection);

		colores = null;
		try {
			// Colors are read again from the database each time, so unsaved color edits from
			// another task are discarded.
			colores = callbacks.getDbHelper().getColorTareaDao().queryForEq(ColorTarea.C_TAREA_ID, tarea.getId());
		} catch (SQLException e) {
			LogUtil.error("EditarTareaFragment", e);
		}
		showColores();
		setControlsEnabled(true);
	}

	private void showColores() {
		// Los valores de los colores sólo se editan cuando la nota se calcula con ellos.
		listaColores.setAdapter(new ColorTareaAdapter(getActivity(), this, colores, tarea.isColorValor()));
	}

	private void setControlsEnabled(boolean enabled) {
		for (View control : controles) {
			control.setEnabled(enabled);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (parent == spinnerCursos) {
			// The item id is the course id taken from the ids array built in populateCursos.
			cursoId = (int) id;
			loadTareas();
		} else if (parent == spinnerTareas) {
			// The position indexes tareas, which is in the same order as the spinner items.
			tarea = (Tarea) tareas.get(position);
			tareaId = tarea.getId();
			showTarea();
		} else if (tarea != null && parent == spinnerTipo) {
			tarea.setTipo((int) id);
		} else if (tarea != null && parent == spinnerEvaluaciones) {
			tarea.setEvaluacion(id == 0 ? null : new Evaluacion((int) id));
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onClick(View view) {
		if (callbacks == null) {
			return;
		}
		int id = view.getId();
		if (id == R.id.nueva_tarea) {
			// A new task needs a course. The dialog is opened without args, so onSelected treats
			// the text as a new task's name.
			if (cursoId > 0) {
				TextDialogFragment.newCapitalizedTextDialog(getString(R.string.nueva_tarea), null, null, this,
						getFragmentManager());
			} else {
				Toast.makeText(getActivity(), R.string.edit_create_course, Toast.LENGTH_SHORT).show();
			}
		} else if (tarea == null) {
			return;
		} else if (id == R.id.nombre) {
			Bundle args = new Bundle();
			// The clicked view id is passed through the dialog so that onSelected knows which
			// field the text is for.
			args.putInt("seleccionado", id);
			TextDialogFragment.newCapitalizedTextDialog(getString(R.string.editar_tarea_dialogo_nombre),
					textNombre.getText().toString(), args, this, getFragmentManager());
		} else if (id == R.id.color_tarea_texto || id == R.id.color_tarea_valor) {
			// Each row of the color list carries its ColorTarea as the view tag.
			colorEditado = (ColorTarea) view.getTag();
			Bundle args = new Bundle();
			args.putInt("seleccionado", id);
			if (id == R.id.color_tarea_texto) {
				TextDialogFragment.newCapitalizedTextDialog(getString(R.string.editar_tarea_dialogo_texto_color),
						colorEditado.getTexto(), args, this, getFragmentManager());
			} else {
				// The value dialog accepts decimal numbers and is prefilled with the current
				// value.
				TextDialogFragment.newDialog(getString(R.string.editar_tarea_dialogo_valor_color), null,
						TextFormats.formatNumber(colorEditado.getValor()), InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, 1, args, this, getFragmentManager());
			}
		} else if (id == R.id.check_color_valor) {
			tarea.setColorValor(checkColorValor.isChecked());
			showColores();
		} else if (id == R.id.check_mostrar_valor) {
			tarea.setMostrarValor(checkMostrarValor.isChecked());
		} else if (id == R.id.duplicar_tarea) {
			List cursos = callbacks.getSeleccion();
			// The target choices are built from the same course list as the course spinner, with
			// ids kept in the same order as the items.
			String[] items = new String[cursos.size()];
			int[] ids = new int[items.length];
			int i = 0;
			for (Object elemento : cursos) {
				SubjectSnapshot asignatura = (SubjectSnapshot) elemento;
				items[i] = getString(R.string.titulo_asignatura, asignatura.level, asignatura.group, asignatura.subject);
				ids[i++] = asignatura.subjectId;
			}
			AlertDialog.Builder builder = DialogHelper.createBuilder(getActivity());
			builder.setTitle(R.string.editar_tarea_curso_destino);
			builder.setItems(items, new TareaDuplicateListener(this, ids));
			builder.show();
		} else if (id == R.id.eliminar_tarea) {
			AlertDialog.Builder builder = DialogHelper.createBuilder(getActivity());
			builder.setTitle(R.string.atencion);
			builder.setMessage(R.string.editar_tarea_eliminar_mensaje);
			// The delete confirmation carries only the task id.
			builder.setPositiveButton(android.R.string.ok, new TareaDeleteListener(this, tarea.getId()));
			builder.setNegativeButton(android.R.string.cancel, null);
			builder.show();
		} else if (id == R.id.columnas_tarea) {
			callbacks.editTaskColumns(tarea.getId());
		} else if (id == R.id.guardar_tarea) {
			if (TextUtils.isEmpty(tarea.getNombre())) {
				Toast.makeText(getActivity(), R.string.editar_tarea_validar_nombre, Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				// The task is written first, then each color. A failure stops the remaining writes
				// and shows the error toast.
				callbacks.getDbHelper().getTareaDao().update(tarea);
				if (colores != null) {
					Dao colorDao = callbacks.getDbHelper().getColorTareaDao();
					for (Object color : colores) {
						colorDao.update(color);
					}
				}
				Toast.makeText(getActivity(), R.string.editar_tarea_guardar_exito, Toast.LENGTH_SHORT).show();
			} catch (SQLException e) {
				LogUtil.error("EditarTareaFragment", e);
				Toast.makeText(getActivity(), R.string.editar_tarea_guardar_error, Toast.LENGTH_SHORT).show();
			}
			// The reload runs in both cases and reselects the same task from fresh database rows,
			// so edits that failed to save are discarded.
			loadTareas();
		}
	}

	@Override
	public final void onSelected(String texto, String texto2, Bundle args) {
		// A missing args Bundle or a missing key gives 0, which is the new-task case.
		int id = args == null ? 0 : args.getInt("seleccionado", 0);
		if (id == 0 && callbacks != null) {
			// Nueva tarea: se crea con todos los colores por defecto activos.
			Tarea nueva = new Tarea();
			nueva.setAsignatura(new Asignatura(cursoId));
			nueva.setNombre(texto);
			// After create, the task has its generated id, which the colors reference and which
			// tareaId uses so that loadTareas selects the new task. If create fails, tareaId keeps
			// its previous value.
			nueva.setMostrarValor(true);
			try {
				callbacks.getDbHelper().getTareaDao().create(nueva);
				Dao colorDao = callbacks.getDbHelper().getColorTareaDao();
				// One active color is created for each default color.
				for (int color : DatabaseHelper.defaultColors) {
					ColorTarea colorTarea = new ColorTarea();
					colorTarea.setTarea(nueva);
					colorTarea.setColorCurso(color);
					colorTarea.setActiva(true);
					colorDao.create(colorTarea);
				}
				tareaId = nueva.getId();
			} catch (SQLException e) {
				LogUtil.error("EditarTareaFragment", e);
			}
			loadTareas();
		} else if (tarea != null && id == R.id.nombre) {
			// A rename only changes memory and the label. It is written when the task is saved.
			tarea.setNombre(texto);
			textNombre.setText(texto);
		} else if (colorEditado != null && id == R.id.color_tarea_texto) {
			colorEditado.setTexto(texto);
			// The list is rebuilt so it shows the new text.
			showColores();
		} else if (colorEditado != null && id == R.id.color_tarea_valor) {
			colorEditado.setValor(TextFormats.parseDouble(texto));
			showColores();
		}
	}
}
