/*
 * Manages students. A spinner filters them by subject, and buttons create students, delete them,
 * enrol them in a subject or remove them from the current subject. onIdSelected loads every
 * student with their subjects into alumnosCache and rebuilds the spinner from the host's subject
 * list. The chosen spinner item sets cursoId in onItemSelected, and refreshAlumnos then fills the
 * list from the cache. Creating a student and enrolling students both end in onIdSelected(0),
 * which reloads the cache and the spinner.
 */
package com.brimelio.cuaderno.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.brimelio.cuaderno.IdSelectionListener;
import com.brimelio.cuaderno.database.DbQueries;
import com.brimelio.cuaderno.database.StudentIndex;
import com.brimelio.cuaderno.database.SubjectSnapshot;
import com.brimelio.cuaderno.fragments.callbacks.SeleccionCallback;
import com.brimelio.cuaderno.fragments.dialogs.TextDialogFragment;
import com.brimelio.cuaderno.fragments.dialogs.TextDialogListener;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.alumnos.AlumnoAsignatura;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.util.DialogHelper;
import com.brimelio.cuaderno.util.LogUtil;
import com.brimelio.cuaderno.view.EmptyListAdapter;
import com.brimelio.cuaderno.view.SpinnerAdapter;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EditarAlumnosFragment extends ListFragment
		implements View.OnClickListener, AdapterView.OnItemSelectedListener, TextDialogListener, IdSelectionListener {
	/**
	 * Stays null when the activity does not implement SeleccionCallback; onClick then ignores
	 * clicks.
	 */
	SeleccionCallback host;
	/**
	 * -1 means students without a subject, 0 means all students, and a positive value is a subject
	 * id. It is saved under "idCurso" across recreation.
	 */
	private int cursoId = 0;
	private Spinner cursoSpinner;
	private View emptyView;
	private View anyadirCursosButton;
	private View eliminarCursoAlumnosButton;
	private View eliminarAlumnosButton;
	private AlumnoSelectionAdapter adapter;
	/**
	 * Snapshot of the students and their subjects, rebuilt on each onIdSelected call;
	 * refreshAlumnos and addAlumnosToCurso read it instead of querying the database.
	 */
	private StudentIndex alumnosCache;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof SeleccionCallback) {
			host = (SeleccionCallback)activity;
		}
	}
	
	@Override
	public void onDetach() {
		host = null;
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_editar_alumnos, container, false);

		emptyView = view.findViewById(android.R.id.empty);
		cursoSpinner = (Spinner)view.findViewById(R.id.cursos);
		cursoSpinner.setOnItemSelectedListener(this);
		view.findViewById(R.id.nuevo_alumno).setOnClickListener(this);
		anyadirCursosButton = view.findViewById(R.id.anyadir_cursos);
		anyadirCursosButton.setOnClickListener(this);
		eliminarCursoAlumnosButton = view.findViewById(R.id.eliminar_alumnos_curso);
		eliminarCursoAlumnosButton.setOnClickListener(this);
		eliminarAlumnosButton = view.findViewById(R.id.eliminar_alumnos);
		eliminarAlumnosButton.setOnClickListener(this);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The saved subject is restored before the spinner is built, so that onIdSelected can
		// select it again.
		if (savedInstanceState != null) {
			cursoId = savedInstanceState.getInt("idCurso");
		}
		
		this.onIdSelected(0);
	}
	
	@Override
	public final void onIdSelected(int studentId) {
		try {
			alumnosCache = DbQueries.loadAlumnosConAsignaturas(host.getDbHelper());
		} catch (SQLException e) {
			alumnosCache = new StudentIndex();
		}
		
		List<SubjectSnapshot> cursos = host.getSeleccion();
		int nuevoSeleccionado = cursoId;
		// With no subjects there is nothing to select, so cursoId is reset to all and the list is
		// refreshed directly. The two subject buttons are disabled after refreshAlumnos because
		// that call may enable them.
		if (cursos == null || cursos.isEmpty()) {
			cursoSpinner.setAdapter(new EmptyListAdapter());
			cursoSpinner.setEnabled(false);
			cursoId = 0;
			this.refreshAlumnos();
			anyadirCursosButton.setEnabled(false);
			eliminarCursoAlumnosButton.setEnabled(false);
		} else {
			// The array has two slots more than there are subjects: "no subject" at index 0 (id
			// -1) and "all" at the end (id 0). With subjects 7 and 9 the ids are [-1, 7, 9, 0].
			String[] items = new String[cursos.size() + 2];
			int[] ids = new int[items.length];
			items[0] = getString(R.string.editar_alumnos_filtro_sin_asignatura);
			ids[0] = -1;
			int currentIndex = 0;
			int index = 1;
			for (SubjectSnapshot asignatura: cursos) {
				items[index] = getString(
					R.string.titulo_asignatura, asignatura.level, asignatura.group, asignatura.subject);
				ids[index] = asignatura.id;
				if (asignatura.id == nuevoSeleccionado) {
					currentIndex = index;
				}
				
				index++;
			}
			items[index] = getString(R.string.editar_alumnos_filtro_todas);
			ids[index] = 0;
			SpinnerAdapter adapter = new SpinnerAdapter(getActivity(), items, ids);
			adapter.setDropDownResource(R.layout.spinner_dropdown_item);
			cursoSpinner.setAdapter(adapter);
			// Id 0 ("all") selects the last item; otherwise the index of the matching subject is
			// used, or 0 ("no subject") when nothing matches.
			if (nuevoSeleccionado == 0) {
				nuevoSeleccionado = index;
			} else {
				nuevoSeleccionado = currentIndex;
			}
			
			// With ids [-1, 7, 9, 0], cursoId 9 selects index 2, cursoId 0 selects index 3, and -1
			// matches no subject and so selects index 0. onItemSelected is the method that sets
			// cursoId and refreshes the list.
			cursoSpinner.setSelection(nuevoSeleccionado);
			cursoSpinner.setEnabled(true);
		}
	}
	
	/**
	 * Fills the list for cursoId from the cache, without a query.
	 */
	private void refreshAlumnos() {
		List<Alumno> alumnos = null;
		// All three buttons follow whether any student exists at all. This runs first so that the
		// branch below can still set the remove-from-subject button.
		if (alumnosCache.getAlumnos() == null || alumnosCache.getAlumnos().isEmpty()) {
			this.setButtonsEnabled(false);
		} else {
			this.setButtonsEnabled(true);
		}
		
		// Removing students from a subject needs a real subject, so that button is enabled only
		// for a positive cursoId.
		if (cursoId == 0) {
			alumnos = alumnosCache.getAlumnos();
			eliminarCursoAlumnosButton.setEnabled(false);
		} else if (cursoId < 0) {
			alumnos = alumnosCache.getAlumnosSinAsignatura();
			eliminarCursoAlumnosButton.setEnabled(false);
		} else {
			alumnos = alumnosCache.getAlumnosByAsignatura(cursoId);
			eliminarCursoAlumnosButton.setEnabled(true);
		}
		
		// The adapter is created and attached once; later calls replace its students and redraw.
		if (adapter == null) {
			adapter = new AlumnoSelectionAdapter(getActivity(), alumnos);
			setListAdapter(adapter);
		} else {
			adapter.setAlumnos(alumnos);
			adapter.notifyDataSetChanged();
		}

		// The empty view is shown for a null or empty result, such as a subject with no students.
		if (alumnos == null || alumnos.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}
	
	private void setButtonsEnabled(boolean enabled) {
		anyadirCursosButton.setEnabled(enabled);
		eliminarCursoAlumnosButton.setEnabled(enabled);
		eliminarAlumnosButton.setEnabled(enabled);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("idCurso", cursoId);
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The id comes from the spinner adapter. Only a positive id is a real subject. Both -1 and
		// 0 show an error instead.
		int selectedCursoId = (int)cursoSpinner.getSelectedItemId();
		if (selectedCursoId > 0) {
			host.openAlumno(selectedCursoId, (int)id);
		} else {
			Toast.makeText(getActivity(), R.string.error_edit_student_no_course, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public void onClick(View v) {
		// Without a host there is no database helper, so clicks are ignored.
		if (host == null) {
			return;
		}
		
		if (v.getId() == R.id.nuevo_alumno) {
			// A two-field dialog for the first name and the first surname; back and outside
			// touches do not dismiss it, and its result arrives in onSelected.
			TextDialogFragment dialog = new TextDialogFragment();
			Bundle arguments = new Bundle();
			arguments.putString("titleArg", getString(R.string.titulo_editar_alumno_nuevo));
			arguments.putString("hintTextArg", getString(R.string.alumno_nombre));
			arguments.putString("hintText2Arg", getString(R.string.alumno_apellido_1));
			arguments.putBoolean("secondInputArg", true);
			dialog.setArguments(arguments);
			dialog.setListener(this);
			dialog.setCancelable(false);
			dialog.show(getFragmentManager(), "textPicker");
		} else if (v.getId() == R.id.eliminar_alumnos) {
			Set<Integer> selected = adapter.getSelected();
			int selectionSize = selected.size();
			if (selectionSize == 0) {
				Toast.makeText(getActivity(), R.string.editar_alumnos_no_seleccion, Toast.LENGTH_SHORT).show();
			} else {
				AlertDialog.Builder builder = DialogHelper.createBuilder(getActivity());
				builder.setTitle(R.string.atencion);
				builder.setMessage(getResources().getQuantityString(R.plurals.mensaje_eliminar_alumnos,
					selectionSize, selectionSize));
				// The selected set is copied into an int array, in iteration order, for the
				// confirm listener; the message uses the count to choose its plural form.
				int ids[] = new int[selectionSize];
				int index = 0;
				for (int alumnoId: selected) {
					ids[index] = alumnoId;
					index++;
				}
				
				builder.setPositiveButton(android.R.string.ok, new AlumnosDeleteListener(this, ids));
				builder.setNegativeButton(android.R.string.cancel, null);
				builder.show();
			}
		} else if (v.getId() == R.id.anyadir_cursos) {
			List<SubjectSnapshot> cursos = host.getSeleccion();
			Set<Integer> selected = null;
			if (adapter != null) {
				selected = adapter.getSelected();
			}

			int selectionSize = 0;
			if (selected != null) {
				selectionSize = selected.size();
			}

			// The selection is checked before the subject list, so when both are missing the
			// selection toast is the one shown.
			if (selectionSize == 0) {
				Toast.makeText(getActivity(), R.string.editar_alumnos_no_seleccion, Toast.LENGTH_SHORT).show();
			} else if (cursos == null || cursos.isEmpty()) {
				Toast.makeText(getActivity(), R.string.no_courses, Toast.LENGTH_SHORT).show();
			} else {
				AlertDialog.Builder builder = DialogHelper.createBuilder(getActivity());
				// items and ids are parallel arrays: the subject at position i of the chooser has
				// id ids[i]. Unlike the spinner, no "no subject" or "all" entries are added here.
				String[] items = new String[cursos.size()];
				int[] ids = new int[items.length];
				int index = 0;
				for (SubjectSnapshot curso: cursos) {
					items[index] = getString(
						R.string.titulo_asignatura, curso.level, curso.group, curso.subject);
					ids[index] = curso.id;
					index++;
				}
				
				builder.setItems(items, new AlumnosCursoAddListener(this, selected, ids));
				builder.show();
			}
		} else if (v.getId() == R.id.eliminar_alumnos_curso) {
			Set<Integer> selected = null;
			if (adapter == null) {
				selected = null;
			} else {
				selected = adapter.getSelected();
			}

			int selectionSize = 0;
			if (selected == null) {
				selectionSize = 0;
			} else {
				selectionSize = selected.size();
			}

			if (selectionSize == 0) {
				Toast.makeText(getActivity(),
					R.string.editar_alumnos_no_seleccion, Toast.LENGTH_SHORT).show();
				return;
			}
			
			// Only a real subject can have students removed from it; -1 and 0 show an error, after
			// the selection check.
			if (cursoId <= 0) {
				Toast.makeText(getActivity(),
					R.string.editar_alumnos_no_curso_eliminar, Toast.LENGTH_SHORT).show();
			} else {
				// cursoId is copied into the listener here, so a later spinner change does not
				// alter which subject the confirmation acts on.
				final int[] alumnoIds = new int[selectionSize];
				int index = 0;
				for (int selectedId: selected) {
					alumnoIds[index] = selectedId;
					index++;
				}

				final AlertDialog.Builder confirmationBuilder = new AlertDialog.Builder(getActivity());
				confirmationBuilder.setTitle(R.string.atencion);
				confirmationBuilder.setMessage(R.string.editar_alumnos_aviso_eliminar_curso);
				confirmationBuilder.setNegativeButton(android.R.string.cancel, null);
				confirmationBuilder.setPositiveButton(
					android.R.string.ok, new AlumnosCursoDeleteListener(this, cursoId, alumnoIds));
				confirmationBuilder.show();
			}
		}
	}
	
	/**
	 * Enrols the given students in a subject, skipping those the cache already lists for it, so no
	 * duplicate links are created. For the selection {3, 5, 8}, where the subject already has 5,
	 * rows are created for 3 and 8 only.
	 */
	protected final void addAlumnosToCurso(Set<Integer> alumnoIds, int cursoId) {
		if (cursoId <= 0) {
			return;
		}
		
		Set<Integer> appendIds = new HashSet<Integer>(alumnoIds);
		List<Alumno> existingAlumnos = alumnosCache.getAlumnosByAsignatura(cursoId);
		if (existingAlumnos != null) {
			for (Alumno alumno: existingAlumnos) {
				appendIds.remove(alumno.getId());
			}
		}

		if (!appendIds.isEmpty()) {
			Dao<AlumnoAsignatura, ?> dao = host.getDbHelper().getAlumnoAsignaturaDao();
			// Stubs that hold only ids are enough to build the link rows.
			Asignatura asignatura = new Asignatura(cursoId);
			try {
				for (int alumnoId: appendIds) {
					Alumno alumno = new Alumno(alumnoId);
					dao.create(new AlumnoAsignatura(alumno, asignatura));
				}
				
				Toast.makeText(getActivity(), R.string.editar_alumnos_asignaturas_anyadidas, Toast.LENGTH_SHORT).show();
			} catch (SQLException e) {
				Toast.makeText(getActivity(), R.string.editar_alumnos_asignaturas_anyadidas_error, Toast.LENGTH_SHORT).show();
				LogUtil.error("EditarAlumnosFragment", e);
			}
		}
		
		// Reloads in every case, including when nothing was added or an insert failed, so that the
		// cache reflects what was written.
		this.onIdSelected(0);
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The spinner adapter's ids give -1, 0 or a subject id directly.
		cursoId = (int)id;
		this.refreshAlumnos();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {}

	@Override
	public final void onSelected(String primerTexto, String segundoTexto, Bundle extra) {
		// On success the whole view is reloaded; on failure only a toast is shown.
		Alumno alumno = new Alumno();
		alumno.setNombre(primerTexto);
		alumno.setApellido1(segundoTexto);
		try {
			host.getDbHelper().getAlumnoDao().create(alumno);
			this.onIdSelected(0);
		} catch (SQLException e) {
			Toast.makeText(getActivity(), R.string.editar_alumno_crear_error, Toast.LENGTH_SHORT).show();
		}
	}
}
