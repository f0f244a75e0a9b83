/*
 * Lets the user pick a subject, then one of its evaluations, then one of that evaluation's
 * criteria, and edit the chosen criterion's fields, order, recovery link and task link before
 * writing them through ORMLite DAOs. Selection cascades through spinner callbacks: showCursos
 * fills the subject spinner, and onItemSelected then runs loadEvaluaciones, then loadCriterios,
 * then builds the recovery and task choices and calls showCriterio. cursoId, evaluacionId and
 * criterioId hold the ids to reselect, so rebuilt spinners keep the same item when it still
 * exists. Edits change the Criterio objects held in criterios in memory and reach the database
 * only when the save button updates every entry of that list, while creating a criterion inserts
 * it at once. Field edits go through a text dialog whose reply returns to onSelected, and the
 * hosting activity supplies the subject list and the database helper through SeleccionCallback.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.brimelio.cuaderno.IdSelectionListener;
import com.brimelio.cuaderno.database.DbQueries;
import com.brimelio.cuaderno.database.SubjectSnapshot;
import com.brimelio.cuaderno.fragments.callbacks.SeleccionCallback;
import com.brimelio.cuaderno.fragments.dialogs.TextDialogFragment;
import com.brimelio.cuaderno.fragments.dialogs.TextDialogListener;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.cursos.Criterio;
import com.brimelio.cuaderno.modelo.cursos.Evaluacion;
import com.brimelio.cuaderno.modelo.cursos.Tarea;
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

/**
 * Fragmento para editar criterios
 */
public class EditarCriterioFragment extends Fragment implements OnClickListener, OnItemSelectedListener, OnCheckedChangeListener,
	TextDialogListener, IdSelectionListener {

	/**
	 * Set only when the host activity implements SeleccionCallback and cleared on detach; the
	 * fragment gets its database helper and subject list through it.
	 */
	SeleccionCallback listener;
	private View ordenView;
	private View nombreView;
	private View pesoView;
	private View baseView;
	private View aprobadoView;
	private View notaCorteView;
	/**
	 * Id of the selected evaluation, 0 when there is none; it is saved in the instance state and
	 * used to reselect the same evaluation after a reload.
	 */
	int evaluacionId;
	private View duplicarView;
	private View guardarView;
	private View eliminarView;
	private Spinner cursosSpinner;
	private Spinner evaluacionesSpinner;
	private TextView ordenText;
	private TextView nombreText;
	private TextView pesoText;
	private TextView baseText;
	private TextView aprobadoText;
	private TextView notaCorteText;
	private CheckBox grupoCheckBox;
	private Spinner tipoSpinner;
	private Spinner recuperacionesSpinner;
	private CheckBox mayorCheckBox;
	private Spinner tareasSpinner;
	private SpinnerAdapter tipoAdapter;
	
	/**
	 * Id of the selected subject, 0 when the list is empty; loadEvaluaciones only queries when it
	 * is positive.
	 */
	private int cursoId;
	/**
	 * Evaluations of cursoId; null when no subject is selected or the query failed.
	 */
	private List evaluaciones;
	/**
	 * Id to select when criteriosSpinner is rebuilt; loadCriterios picks the position whose id
	 * matches it, or position 0 if none does.
	 */
	private int criterioId;
	private Spinner criteriosSpinner;
	/**
	 * Criteria of the selected evaluation, held in memory; moveCriterio reorders this list and the
	 * save button writes every entry back.
	 */
	List criterios;
	/**
	 * Size of criterios after the last loadCriterios; a newly created criterion gets orden
	 * criteriosCount + 1.
	 */
	private int criteriosCount;
	/**
	 * The criterion being edited; it is the same object as its entry in criterios, so edits made
	 * through it are saved with the list.
	 */
	Criterio criterio;
	/**
	 * Candidates for the recovery spinner, rebuilt on each criterion selection; spinner position p
	 * maps to index p - 1 here.
	 */
	private List recuperables;
	/**
	 * Tasks of the subject, loaded only when no grade refers to the selected criterion; null
	 * otherwise.
	 */
	private List tareas;
	/**
	 * Whether tareasSpinner may be used; showCriterio applies it because setFieldsEnabled leaves
	 * that spinner alone.
	 */
	private boolean tareasHabilitadas;

	/**
	 * Keeps the activity as listener only if it implements SeleccionCallback.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof SeleccionCallback) {
			listener = (SeleccionCallback)activity;
		}
	}

	@Override
	public void onDetach() {
		listener = null;
		super.onDetach();
	}

	/**
	 * Connects every spinner, clickable row and checkbox to this fragment, so onItemSelected,
	 * onClick and onCheckedChanged tell their sources apart by identity or view id.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_editar_criterio, container, false);
		
		cursosSpinner = (Spinner)view.findViewById(R.id.cursos);
		cursosSpinner.setOnItemSelectedListener(this);
		evaluacionesSpinner = (Spinner)view.findViewById(R.id.evaluaciones);
		evaluacionesSpinner.setOnItemSelectedListener(this);
		criteriosSpinner = (Spinner)view.findViewById(R.id.criterios);
		criteriosSpinner.setOnItemSelectedListener(this);
		ordenText = (TextView)view.findViewById(R.id.text_orden);
		FontUtil.applyDefaultFont(ordenText);
		ordenView = view.findViewById(R.id.orden);
		ordenView.setOnClickListener(this);
		nombreText = (TextView)view.findViewById(R.id.text_nombre);
		FontUtil.applyDefaultFont(nombreText);
		nombreView = view.findViewById(R.id.nombre);
		nombreView.setOnClickListener(this);
		pesoText = (TextView)view.findViewById(R.id.text_peso);
		FontUtil.applyDefaultFont(pesoText);
		pesoView = view.findViewById(R.id.peso);
		pesoView.setOnClickListener(this);
		baseText = (TextView)view.findViewById(R.id.text_base);
		FontUtil.applyDefaultFont(baseText);
		baseView = view.findViewById(R.id.base);
		baseView.setOnClickListener(this);
		aprobadoText = (TextView)view.findViewById(R.id.text_aprobado);
		FontUtil.applyDefaultFont(aprobadoText);
		aprobadoView = view.findViewById(R.id.aprobado);
		aprobadoView.setOnClickListener(this);
		notaCorteText = (TextView)view.findViewById(R.id.text_nota_corte);
		FontUtil.applyDefaultFont(notaCorteText);
		notaCorteView = view.findViewById(R.id.nota_corte);
		notaCorteView.setOnClickListener(this);
		grupoCheckBox = (CheckBox)view.findViewById(R.id.check_grupo);
		grupoCheckBox.setOnCheckedChangeListener(this);
		FontUtil.applyDefaultFont((TextView)view.findViewById(R.id.check_grupo_hint));

		tipoSpinner = (Spinner)view.findViewById(R.id.tipo);
		tipoSpinner.setOnItemSelectedListener(this);
		recuperacionesSpinner = (Spinner)view.findViewById(R.id.recuperaciones);
		recuperacionesSpinner.setOnItemSelectedListener(this);
		mayorCheckBox = (CheckBox)view.findViewById(R.id.check_mayor);
		mayorCheckBox.setOnCheckedChangeListener(this);
		FontUtil.applyDefaultFont((TextView)view.findViewById(R.id.check_mayor_hint));
		tareasSpinner = (Spinner)view.findViewById(R.id.tareas);
		tareasSpinner.setOnItemSelectedListener(this);

		view.findViewById(R.id.nuevo_criterio).setOnClickListener(this);
		duplicarView = view.findViewById(R.id.duplicar_criterio);
		duplicarView.setOnClickListener(this);
		guardarView = view.findViewById(R.id.guardar_criterio);
		guardarView.setOnClickListener(this);
		eliminarView = view.findViewById(R.id.eliminar_criterio);
		eliminarView.setOnClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Starts from no pending criterion, so the first criterion is selected unless a saved id
		// is restored below.
		criterioId = 0;
		if (savedInstanceState != null) {
			cursoId = savedInstanceState.getInt("idCurso");
			evaluacionId = savedInstanceState.getInt("idEvaluacion");
			if (criterio == null) {
				criterioId = savedInstanceState.getInt("idCriterio");
			}
		}

		// Position 0 is TIPO_NORMAL and position 1 is TIPO_SUMA; showCriterio and the tipo branch
		// of onItemSelected depend on this order, and setTipo receives these ids.
		int[] nombres = new int[] { R.string.editar_criterio_peso_modificar, R.string.editar_criterio_peso_suma };
		int[] ids = new int[] { Criterio.TIPO_NORMAL, Criterio.TIPO_SUMA };
		tipoAdapter = new SpinnerAdapter(getActivity(), nombres, ids);
		tipoAdapter.setDropDownResource(R.layout.spinner_dropdown_item);

		// Starts the selection cascade from the host's subject list.
		showCursos(listener.getSeleccion());
	}
	
	/**
	 * Stores the criterion to select, then rebuilds from the subjects so the cascade reaches it
	 * once the evaluations and criteria reload.
	 */
	@Override
	public final void onIdSelected(int id) {
		criterioId = id;
		showCursos(listener.getSeleccion());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys are read back in onActivityCreated; idCriterio is left out when nothing is
		// selected, so getInt then returns 0 there.
		outState.putInt("idCurso", cursoId);
		outState.putInt("idEvaluacion", evaluacionId);
		if (criterio != null) {
			outState.putInt("idCriterio", criterio.getId());
		}
	}

	/**
	 * Fills the subject spinner with titles built from level, group and subject, keyed by
	 * subjectId.
	 */
	private void showCursos(List<SubjectSnapshot> cursos) {
		// An empty list gives no selection event, so the lower levels are cleared here by calling
		// loadEvaluaciones directly with cursoId 0.
		if (cursos == null || cursos.isEmpty()) {
			cursosSpinner.setAdapter(new EmptyListAdapter());
			cursoId = 0;
			loadEvaluaciones();
		} else {
			String[] nombres = new String[cursos.size()];
			int[] ids = new int[nombres.length];
			int index = 0;
			int selection = 0;
			for (SubjectSnapshot curso : cursos) {
				nombres[index] = getString(R.string.titulo_asignatura, curso.level, curso.group, curso.subject);
				ids[index] = curso.subjectId;
				// Keeps the previously chosen subject selected; if it is gone, position 0 is used.
				if (curso.subjectId == cursoId) {
					selection = index;
				}
				index++;
			}

			SpinnerAdapter adapter = new SpinnerAdapter(getActivity(), nombres, ids);
			adapter.setDropDownResource(R.layout.spinner_dropdown_item);
			cursosSpinner.setAdapter(adapter);
			// The spinner reports this selection to onItemSelected, which sets cursoId and
			// continues with loadEvaluaciones.
			cursosSpinner.setSelection(selection);
		}
	}
	
	/**
	 * Loads the evaluations of cursoId and shows them, selecting evaluacionId when present.
	 */
	private void loadEvaluaciones() {
		// Reset first, so a failed query leaves no stale list behind.
		evaluaciones = null;
		if (cursoId > 0) {
			Dao<Evaluacion, Integer> evDao = listener.getDbHelper().getEvaluacionDao();
			try {
				evaluaciones = DbQueries.findEvaluacionesByAsignatura(evDao, cursoId);
			} catch (SQLException e) {
				LogUtil.error("EditarCriterioFragment", e);
			}
		}
		
		// No subject, no evaluations or a failed query: no evaluation selection will arrive to
		// clear the criterion level, so it is cleared here.
		if (evaluaciones == null || evaluaciones.isEmpty()) {
			evaluacionId = 0;
			evaluacionesSpinner.setAdapter(new EmptyListAdapter());
			evaluacionesSpinner.setEnabled(false);
			criterio = null;
			criteriosSpinner.setAdapter(new EmptyListAdapter());
			criteriosSpinner.setEnabled(false);
			clearFields();
		} else {
			String[] nombres = new String[evaluaciones.size()];
			int[] ids = new int[nombres.length];
			int index = 0;
			int selection = 0;
			for (Evaluacion evaluacion : (List<Evaluacion>)evaluaciones) {
				nombres[index] = evaluacion.getNombre();
				ids[index] = evaluacion.getId();
				if (ids[index] == evaluacionId) {
					selection = index;
				}
				index++;
			}

			SpinnerAdapter adapter = new SpinnerAdapter(getActivity(), nombres, ids);
			adapter.setDropDownResource(R.layout.spinner_dropdown_item);
			evaluacionesSpinner.setAdapter(adapter);
			evaluacionesSpinner.setSelection(selection);
			evaluacionesSpinner.setEnabled(true);
		}
		
	}
	
	/**
	 * With reload true, drops the held criterio and queries the criteria of evaluacionId again;
	 * with false, it only rebuilds the spinner from the in-memory list, so renamed, reordered or
	 * new entries show without losing unsaved edits.
	 */
	private void loadCriterios(boolean reload) {
		if (reload) {
			criterio = null;
			criterios = null;
			if (evaluacionId > 0) {
				Dao<Criterio, Integer> critDao = listener.getDbHelper().getCriterioDao();
				try {
					criterios = DbQueries.findCriteriosByEvaluacion(critDao, evaluacionId, true);
				} catch (SQLException e) {
					LogUtil.error("EditarCriterioFragment", e);
				}
			}
		}
		
		// A null list after a failed query counts as empty.
		criteriosCount = criterios == null ? 0 : criterios.size();
		if (criteriosCount == 0) {
			criterioId = 0;
			criterio = null;
			criteriosSpinner.setAdapter(new EmptyListAdapter());
			criteriosSpinner.setEnabled(false);
			clearFields();
		} else {
			String[] nombres = new String[criterios.size()];
			int[] ids = new int[nombres.length];
			int index = 0;
			int selection = 0;
			for (Criterio crit : (List<Criterio>)criterios) {
				nombres[index] = crit.getNombre();
				ids[index] = crit.getId();
				// Selects the pending criterion; for example ids [4, 7, 9] with criterioId 7 give
				// position 1.
				if (ids[index] == criterioId) {
					selection = index;
				}
				index++;
			}
	
			SpinnerAdapter adapter = new SpinnerAdapter(getActivity(), nombres, ids);
			adapter.setDropDownResource(R.layout.spinner_dropdown_item);
			criteriosSpinner.setAdapter(adapter);
			// The selection reaches the criteriosSpinner branch of onItemSelected, which prepares
			// the recovery and task lists and then calls showCriterio.
			criteriosSpinner.setSelection(selection);
			criteriosSpinner.setEnabled(true);
		}
	}
	
	/**
	 * Fills the detail fields from criterio using recuperables and tareas, which onItemSelected
	 * prepares first. Peso and base text are not written here; the tipo branch of onItemSelected
	 * writes them once tipoSpinner reports its selection.
	 */
	private void showCriterio() {
		if (criterio != null) {
			ordenText.setText(Integer.toString(criterio.getOrden()));
			nombreText.setText(criterio.getNombre());
			aprobadoText.setText(TextFormats.formatNumber(criterio.getAprobado()));
			// A missing cutoff grade shows "-", matching the empty input accepted in onSelected.
			if (criterio.getNotaCorte() == null) {
				notaCorteText.setText("-");
			} else {
				notaCorteText.setText(TextFormats.formatNumber(criterio.getNotaCorte()));
			}
			grupoCheckBox.setChecked(criterio.isGrupo());
			tipoSpinner.setAdapter(tipoAdapter);
			int selection = criterio.getTipo() == Criterio.TIPO_NORMAL ? 0 : 1;
			tipoSpinner.setSelection(selection);

			// One leading "no recovery" entry whose id stays 0 from the array default, so entry p
			// > 0 is recuperables[p - 1]; two candidates give three items.
			int itemCount = recuperables == null ? 1 : recuperables.size() + 1;
			int[] ids = new int[itemCount];
			String[] nombres = new String[itemCount];
			selection = 0;
			int pos = 0;
			nombres[pos] = getString(R.string.editar_criterio_no_recuperacion);
			++pos;
			if (recuperables != null) {
				for (Criterio rec : (List<Criterio>)recuperables) {
					nombres[pos] = TextFormats.criterionTitle(getActivity(), rec);
					ids[pos] = rec.getId();
					// Selects the entry of the criterion already linked for recovery, or stays on
					// "no recovery".
					if (criterio.getRecuperacion() != null && criterio.getRecuperacion().getId() == ids[pos]) {
						selection = pos;
					}
					pos++;
				}
			}

			SpinnerAdapter adapter = new SpinnerAdapter(getActivity(), nombres, ids);
			adapter.setDropDownResource(R.layout.spinner_dropdown_item);
			recuperacionesSpinner.setAdapter(adapter);
			recuperacionesSpinner.setSelection(selection);
			mayorCheckBox.setChecked(criterio.isMayorRecuperacion());

			// Same layout for tasks: entry 0 means no task, entry p is tareas[p - 1].
			itemCount = tareas == null ? 1 : tareas.size() + 1;
			ids = new int[itemCount];
			nombres = new String[itemCount];
			selection = 0;
			pos = 0;
			nombres[pos] = getString(R.string.editar_criterio_no_tarea);
			++pos;
			if (tareas != null) {
				for (Tarea tarea : (List<Tarea>)tareas) {
					nombres[pos] = tarea.getNombre();
					ids[pos] = tarea.getId();
					if (criterio.getTarea() != null && criterio.getTarea().getId() == ids[pos]) {
						selection = pos;
					}
					pos++;
				}
			}

			adapter = new SpinnerAdapter(getActivity(), nombres, ids);
			adapter.setDropDownResource(R.layout.spinner_dropdown_item);
			tareasSpinner.setAdapter(adapter);
			tareasSpinner.setSelection(selection);
			// Disabled when grades already refer to this criterion, in which case tareas is null
			// and only "no task" is listed.
			tareasSpinner.setEnabled(tareasHabilitadas);

			setFieldsEnabled(true);
		}
	}

	/**
	 * Empties every detail field and disables them. Its setChecked calls fire onCheckedChanged,
	 * which returns early because each caller sets criterio to null first.
	 */
	private void clearFields() {
		ordenText.setText(null);
		nombreText.setText(null);
		pesoText.setText(null);
		baseText.setText(null);
		aprobadoText.setText(null);
		notaCorteText.setText(null);
		grupoCheckBox.setChecked(false);
		tipoSpinner.setSelection(0);
		recuperacionesSpinner.setAdapter(new EmptyListAdapter());
		mayorCheckBox.setChecked(false);
		tareasSpinner.setAdapter(new EmptyListAdapter());
		tareasSpinner.setEnabled(false);
		setFieldsEnabled(false);
	}
	
	/**
	 * tareasSpinner is not handled here; its state follows tareasHabilitadas instead.
	 */
	private void setFieldsEnabled(boolean enable) {
		ordenView.setEnabled(enable);
		nombreView.setEnabled(enable);
		pesoView.setEnabled(enable);
		baseView.setEnabled(enable);
		aprobadoView.setEnabled(enable);
		notaCorteView.setEnabled(enable);
		grupoCheckBox.setEnabled(enable);
		tipoSpinner.setEnabled(enable);
		recuperacionesSpinner.setEnabled(enable);
		mayorCheckBox.setEnabled(enable);
		duplicarView.setEnabled(enable);
		guardarView.setEnabled(enable);
		eliminarView.setEnabled(enable);
	}

	/**
	 * One handler for every spinner, told apart by identity. The long id is the adapter's item id,
	 * built from each ids array, and is used directly as an entity id or as a tipo value.
	 */
	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		if (parent == cursosSpinner) {
			cursoId = (int)id;
			loadEvaluaciones();
		} else if (parent == evaluacionesSpinner) {
			evaluacionId = (int)id;
			loadCriterios(true);
		} else if (parent == criteriosSpinner) {
			// Ignores positions outside the current list, such as events from an emptied adapter.
			if (criterios != null && position >= 0 && position < criterios.size()) {
				criterioId = (int)id;
				criterio = (Criterio)criterios.get(position);
				if (recuperables == null) {
					recuperables = new ArrayList<Criterio>();
				} else {
					recuperables.clear();
				}
				if (criterio != null) {
					// Mantener solamente criterios de la misma evaluación sin relación
					Set usados = new HashSet();
					for (Criterio origen : (List<Criterio>)criterios) {
						if (origen.getId() == criterio.getId()) {
							usados.add(origen.getId());
						} else if (origen.getRecuperacion() != null) {
							usados.add(origen.getRecuperacion().getId());
						}
					}
					for (Criterio origen : (List<Criterio>)criterios) {
						if (!usados.contains(origen.getId())) {
							recuperables.add(origen);
						}
					}
				}
				
				// Tasks can only be linked while no grade row has this criterion_id; on a query
				// error tareas and tareasHabilitadas keep their previous values.
				try {
					QueryBuilder queryBuilder = listener.getDbHelper().getNotaDao().queryBuilder();
					queryBuilder.setCountOf(true);
					queryBuilder.where().eq("criterio_id", Long.valueOf(id));
					long count = queryBuilder.countOf();
					if (count > 0) {
						tareas = null;
						tareasHabilitadas = false;
					} else {
						tareas = DbQueries.findTareasByAsignatura(listener.getDbHelper().getTareaDao(), cursoId);
						tareasHabilitadas = true;
					}
				} catch (SQLException ex) {
					LogUtil.error("EditarCriterioFragment", ex);
				}
				
				showCriterio();
			}
		} else if (criterio != null) {
			if (parent == tipoSpinner) {
				criterio.setTipo((int)id);
				// Only the normal type lets peso and base be edited; the sum type shows "-" in
				// both.
				pesoView.setEnabled(position == 0);
				baseView.setEnabled(position == 0);
				if (position == 0) {
					pesoText.setText(TextFormats.formatNumber(criterio.getPeso()) + "%");
					baseText.setText(Integer.toString(criterio.getBase()));
				} else {
					pesoText.setText("-");
					baseText.setText("-");
				}
			} else if (parent == recuperacionesSpinner) {
				// Position 0 removes the recovery link, makes peso editable again and disables the
				// "mayor" option, which applies only to a linked criterion.
				if (position == 0) {
					criterio.setRecuperacion(null);
					pesoView.setEnabled(true);
					mayorCheckBox.setEnabled(false);
				} else if (position > 0 && position <= recuperables.size()) {
					Criterio rec = (Criterio)recuperables.get(position - 1);
					criterio.setRecuperacion(rec);
					// A recovery criterion takes the peso of the criterion it recovers, and peso
					// editing is locked.
					criterio.setPeso(rec.getPeso());
					pesoView.setEnabled(false);
					pesoText.setText(TextFormats.formatNumber(criterio.getPeso()));
					mayorCheckBox.setEnabled(true);
				}
			} else if (parent == tareasSpinner) {
				// Linking a task unchecks and disables the group option; unchecking fires
				// onCheckedChanged, which clears grupo on the criterion.
				if (position == 0) {
					criterio.setTarea(null);
					grupoCheckBox.setEnabled(true);
				} else if (position > 0 && position <= tareas.size()) {
					criterio.setTarea((Tarea)tareas.get(position - 1));
					grupoCheckBox.setChecked(false);
					grupoCheckBox.setEnabled(false);
				}
			}
		}
	}
	
	@Override
	public void onNothingSelected(AdapterView parent) {
	}

	/**
	 * Intercambia el criterio actual con el de la posición indicada y renumera el orden de todos.
	 */
	void moveCriterio(int position) {
		// position is an index in criterios; nothing happens when it is out of range or already
		// holds the current criterion.
		if (criterios != null && position < criterios.size()
				&& ((Criterio)criterios.get(position)).getId() != criterio.getId()) {
			// Finds the index of the current criterion; if it is missing, current ends equal to
			// the list size and the check below stops the move.
			Iterator iterator = criterios.iterator();
			int current = 0;
			while (iterator.hasNext() && ((Criterio)iterator.next()).getId() != criterio.getId()) {
				current++;
			}
			if (current < criterios.size()) {
				// For example, [A, B, C] with C current and position 0 becomes [C, B, A],
				// renumbered C = 1, B = 2, A = 3.
				Collections.swap(criterios, position, current);
				int orden = 1;
				for (Criterio crit : (List<Criterio>)criterios) {
					crit.setOrden(orden);
					orden++;
				}
				// Rebuilds the spinner without a query; criterioId is unchanged, so the current
				// criterion stays selected at its new position. The new order is stored only on
				// save.
				loadCriterios(false);
			}
		}
	}

	@Override
	public void onClick(View view) {
		// Ignores clicks after detach, because the dialogs and toasts need the activity.
		if (getActivity() == null) {
			return;
		}
		if (view.getId() == R.id.nuevo_criterio) {
			// A new criterion must belong to an evaluation, so one has to be selected first.
			if (evaluacionId == 0) {
				Toast.makeText(getActivity(), "Antes debe crear o seleccionar una evaluación", Toast.LENGTH_SHORT).show();
				return;
			}
			// The text entered becomes the new criterion's name in the creation branch of
			// onSelected.
			TextDialogFragment.newTextDialog(getString(R.string.new_course), null, null, this, getFragmentManager());
		} else if (view.getId() == R.id.duplicar_criterio) {
			if (evaluaciones == null || evaluaciones.isEmpty()) {
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.editar_criterio_evaluacion_destino);
			// Lists every evaluation of the subject, the current one included; the ids array keeps
			// the same order as the items, so CriterioDuplicateListener can map a tapped index to
			// its evaluation id.
			String[] items = new String[evaluaciones.size()];
			int[] evaluacionIds = new int[items.length];
			int index = 0;
			for (Evaluacion eval : (List<Evaluacion>)evaluaciones) {
				items[index] = eval.getNombre();
				evaluacionIds[index] = eval.getId();
				index++;
			}
			builder.setItems(items, new CriterioDuplicateListener(this, evaluacionIds));
			builder.show();
		} else if (view.getId() == R.id.guardar_criterio) {
			// Only the first failing rule is reported; a blank name wins over a peso of 120.
			int msgId = 0;
			if (criterio.getNombre() == null || TextUtils.isEmpty(criterio.getNombre().trim())) {
				msgId = R.string.editar_criterio_crear_nombre;
			} else if (criterio.getPeso() < 0 || criterio.getPeso() > 100) {
				msgId = R.string.editar_criterio_crear_peso;
			} else if (criterio.getBase() < 0) {
				msgId = R.string.editar_criterio_crear_base;
			}

			if (msgId > 0) {
				Toast.makeText(getActivity(), msgId, Toast.LENGTH_SHORT).show();
				return;
			}

			Dao<Criterio, Integer> critDao = listener.getDbHelper().getCriterioDao();
			try {
				// A sum-type criterion is always stored with base 10 and peso 0, whatever was
				// entered.
				if (criterio.getTipo() == Criterio.TIPO_SUMA) {
					criterio.setBase(10);
					criterio.setPeso(0);
				}
				// Writes every criterion in the list, so reordering and edits to other criteria
				// are saved together with this one.
				if (criterios != null) {
					for (Criterio crit : (Iterable<Criterio>)criterios) {
						critDao.update(crit);
					}
				}
				Toast.makeText(getActivity(), R.string.editar_criterio_guardar_exito, Toast.LENGTH_SHORT).show();
			} catch (SQLException e) {
				LogUtil.error("EditarCriterioFragment", e);
				Toast.makeText(getActivity(), R.string.editar_criterio_guardar_error, Toast.LENGTH_SHORT).show();
			}
		} else if (view.getId() == R.id.eliminar_criterio) {
			// Id 0 means the criterion was never stored, so there is nothing to delete.
			if (criterio.getId() == 0) {
				Toast.makeText(getActivity(), R.string.editar_criterio_no_creado, Toast.LENGTH_SHORT).show();
				return;
			}

			AlertDialog.Builder builder = DialogHelper.createBuilder(getActivity());
			builder.setTitle(R.string.atencion);
			builder.setMessage(getResources().getQuantityString(R.plurals.mensaje_eliminar_criterios, 1));
			// The delete listener receives only the id; deletion happens after the user confirms.
			builder.setPositiveButton(android.R.string.ok, new CriterioDeleteListener(this, criterio.getId()));
			builder.setNegativeButton(android.R.string.cancel, null);
			builder.show();
		} else if (view.getId() == R.id.nombre || view.getId() == R.id.base || view.getId() == R.id.peso
				|| view.getId() == R.id.aprobado || view.getId() == R.id.nota_corte) {

			Bundle args = new Bundle();
			// The clicked view id travels in the dialog arguments, and onSelected uses it to
			// decide which field the text belongs to. A missing id means "create a new criterion".
			args.putInt("seleccionado", view.getId());
			String hint, field;
			int type;
			if (view.getId() == R.id.nombre) {
				field = criterio.getNombre();
				hint = getString(R.string.nombre);
				type = InputType.TYPE_CLASS_TEXT;
			} else if (view.getId() == R.id.base) {
				field = Integer.toString(criterio.getBase());
				hint = getString(R.string.base);
				type = InputType.TYPE_CLASS_NUMBER;
			} else if (view.getId() == R.id.peso) {
				field = TextFormats.formatNumber(criterio.getPeso());
				hint = getString(R.string.peso);
				type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
			} else if (view.getId() == R.id.aprobado) {
				field = Double.toString(criterio.getAprobado());
				hint = getString(R.string.aprobado);
				type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
			} else {
				// An empty reply is meaningful for the cutoff grade, as onSelected stores null for
				// it, which is why this dialog is marked with nullNumber.
				field = criterio.getNotaCorte() == null ? null : Double.toString(criterio.getNotaCorte());
				hint = getString(R.string.nota_corte);
				type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
				args.putBoolean("nullNumber", true);
			}

			// The reply comes back to onSelected together with args.
			TextDialogFragment.newDialog(hint, null, field, type, 1, args,
					this, getFragmentManager());
		} else if (view.getId() == R.id.orden) {
			AlertDialog.Builder builder = DialogHelper.createBuilder(getActivity());
			builder.setTitle(R.string.editar_criterio_orden);
			// Lists the criteria numbered from 1 in their current list order; the choice goes to
			// CriterioSelectListener, built with this fragment.
			String[] items = new String[criterios.size()];
			int index = 0;
			for (Criterio crit : (List<Criterio>)criterios) {
				items[index] = (index + 1) + ": " + crit.getNombre();
				index++;
			}
			builder.setItems(items, new CriterioSelectListener(this));
			builder.setNegativeButton(android.R.string.cancel, null);
			builder.show();
		}
	}

	/**
	 * Applies a text dialog reply to criterio and its label; nothing is stored until the save
	 * button, except in the creation branch, which inserts at once.
	 */
	@Override
	public final void onSelected(String texto, String texto2, Bundle args) {
		int viewId = args == null ? 0 : args.getInt("seleccionado", 0);
		if (viewId == R.id.nombre) {
			criterio.setNombre(texto);
			nombreText.setText(texto);
			// Rebuilds the criteria spinner so the new name shows in it.
			loadCriterios(false);
		} else if (viewId == R.id.peso) {
			double peso = 0;
			// Text that cannot be parsed gives a peso of 0.
			try { peso = Double.parseDouble(texto); } catch (Exception e) {}
			criterio.setPeso(peso);
			pesoText.setText(TextFormats.formatNumber(peso) + "%");
		} else if (viewId == R.id.base) {
			// The base must be positive; 0 or unparsable text is rejected with a toast and the old
			// base stays.
			int base = TextFormats.parseIntOrZero(texto);
			if (base > 0) {
				criterio.setBase(base);
				baseText.setText(Integer.toString(base));
			} else {
				Toast.makeText(getActivity(), R.string.editar_criterio_crear_base, Toast.LENGTH_SHORT).show();
			}
		} else if (viewId == R.id.aprobado) {
			double aprobado = 0;
			try { aprobado = Double.parseDouble(texto); } catch (Exception e) {}
			criterio.setAprobado(aprobado);
			aprobadoText.setText(TextFormats.formatNumber(aprobado));
		} else if (viewId == R.id.nota_corte) {
			// An empty reply clears the cutoff grade.
			if (TextUtils.isEmpty(texto)) {
				criterio.setNotaCorte(null);
				notaCorteText.setText("-");
			} else {
				double notaCorte = 0;
				try { notaCorte = Double.parseDouble(texto); } catch (Exception e) {}
				criterio.setNotaCorte(notaCorte);
				notaCorteText.setText(TextFormats.formatNumber(notaCorte));
			}
		} else if (viewId == 0 && listener != null) {
			criterio = new Criterio();
			// Appends at the end; with three criteria the new one gets orden 4.
			criterio.setOrden(criteriosCount + 1);
			criterio.setNombre(texto);
			criterio.setEvaluacion(new Evaluacion(evaluacionId));
			criterio.setBase(DbQueries.getBaseAsignatura(listener.getDbHelper().getAsignaturaDao(), cursoId));
			// getBase is an int, so this division rounds down: base 10 gives 5, base 7 gives 3.
			criterio.setAprobado(criterio.getBase() / 2);

			Dao<Criterio, Integer> critDao = listener.getDbHelper().getCriterioDao();
			try {
				// After the insert, the new criterion is added to the list and its id becomes
				// criterioId, so loadCriterios(false) selects it.
				critDao.create(criterio);
				if (criterios == null) {
					criterios = new ArrayList();
				}
				criterios.add(criterio);
				criterioId = criterio.getId();
				loadCriterios(false);
			} catch (SQLException e) {
				LogUtil.error("EditarCriterioFragment", e);
			}
		}
	}

	/**
	 * Does nothing while no criterion is selected, as during the setChecked(false) calls in
	 * clearFields.
	 */
	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		if (criterio == null) {
			return;
		}
		if (grupoCheckBox == button) {
			criterio.setGrupo(checked);
		} else if (mayorCheckBox == button) {
			criterio.setMayorRecuperacion(checked);
		}
	}
}
