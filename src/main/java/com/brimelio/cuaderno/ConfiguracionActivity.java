/*
 * Runs the configuration screen. It shows a list of sections and, in a detail container, an editor
 * fragment for courses, assessments, criteria, tasks or students; two sections instead open the
 * data-management and settings activities. Editors call back into this activity to delete or
 * duplicate items. Each such request adds a headless fragment tagged "task", shows a modal
 * progress dialog, and waits for onTaskFinished. That method reloads the shared course list,
 * removes the task fragment and then refreshes or closes the editor. Every task start first checks
 * hasActiveTask, and onResume uses the same check to re-show the dialog or deliver a result that
 * arrived while paused.
 */
package com.brimelio.cuaderno;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.brimelio.cuaderno.database.SubjectSnapshot;
import com.brimelio.cuaderno.fragments.ConfiguracionListaFragment;
import com.brimelio.cuaderno.fragments.EditarAlumnosFragment;
import com.brimelio.cuaderno.fragments.EditarColumnasTareasFragment;
import com.brimelio.cuaderno.fragments.EditarCriterioFragment;
import com.brimelio.cuaderno.fragments.EditarCursoFragment;
import com.brimelio.cuaderno.fragments.EditarEquivalenciaFragment;
import com.brimelio.cuaderno.fragments.EditarEvaluacionFragment;
import com.brimelio.cuaderno.fragments.EditarTareaFragment;
import com.brimelio.cuaderno.fragments.callbacks.SeleccionCallback;
import com.brimelio.cuaderno.fragments.tasks.DeleteAssessmentTaskFragment;
import com.brimelio.cuaderno.fragments.tasks.DeleteCourseTaskFragment;
import com.brimelio.cuaderno.fragments.tasks.DeleteCriteriumTaskFragment;
import com.brimelio.cuaderno.fragments.tasks.DeleteQualificationTaskFragment;
import com.brimelio.cuaderno.fragments.tasks.DeleteStudentsFromCourseTaskFragment;
import com.brimelio.cuaderno.fragments.tasks.DeleteStudentsTaskFragment;
import com.brimelio.cuaderno.fragments.tasks.DeleteTaskColumnsTaskFragment;
import com.brimelio.cuaderno.fragments.tasks.DeleteTaskTaskFragment;
import com.brimelio.cuaderno.fragments.tasks.DuplicateAssessmentTaskFragment;
import com.brimelio.cuaderno.fragments.tasks.DuplicateCourseTaskFragment;
import com.brimelio.cuaderno.fragments.tasks.DuplicateCriteriumTaskFragment;
import com.brimelio.cuaderno.fragments.tasks.DuplicateTaskTaskFragment;
import com.brimelio.cuaderno.fragments.tasks.TaskFragment;
import com.brimelio.cuaderno.fragments.tasks.TaskListener;
import com.brimelio.cuaderno.fragments.tasks.TaskResult;
import com.brimelio.cuaderno.lite.R;

import java.util.List;

public class ConfiguracionActivity extends TaskActivity implements SeleccionCallback, TaskListener {
	/**
	 * Indices in both arrays are the positions handled by selectItem and buildSectionTransaction:
	 * 0 courses, 1 assessments, 2 criteria, 3 tasks, 4 students, 5 data, 6 settings. Both arrays
	 * hold seven entries in the same order and must stay aligned.
	 */
	public final static int[] SECTION_TITLES = new int[] {
		R.string.boton_configurar_asignaturas,
		R.string.boton_configurar_evaluaciones,
		R.string.boton_configurar_criterios,
		R.string.boton_configurar_tareas,
		R.string.boton_configurar_alumnos,
		R.string.boton_datos,
		R.string.boton_ajustes
	};

	public final static int[] SECTION_ICONS = new int[] {
		R.drawable.configurar_asignaturas,
		R.drawable.configurar_evaluaciones,
		R.drawable.configurar_criterios,
		R.drawable.configurar_matriz,
		R.drawable.configurar_alumnos,
		R.drawable.configurar_datos,
		R.drawable.boton_ajustes
	};

	/**
	 * True when the layout has a separate list container, so R.id.fragment holds only editors. It
	 * is also what isActivo reports.
	 */
	private boolean twoPane;
	/**
	 * Kept so the dialog can be dismissed in onTaskFinished, and so showProgressDialog does not
	 * stack a second dialog over a visible one.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		twoPane = findViewById(R.id.lista_fragment) != null;

		Intent intent = getIntent();
		// Yields -1 when the extra is absent, which means "show the list". A section can still
		// produce no transaction. For example, section 2 with no courses shows a toast and returns
		// null, and section 5 is not handled by buildSectionTransaction. In single pane both cases
		// fall through to the list.
		int section = intent.getIntExtra("seccion", -1);
		FragmentTransaction transaction = null;

		if (section >= 0) {
			// Not added to the back stack, so Back from an editor opened this way reaches the
			// single-pane branch of onBackPressed, which swaps the editor for the list.
			transaction = buildSectionTransaction(section, false);
		}

		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment;

		if (twoPane) {
			fragment = fm.findFragmentById(R.id.fragment);

			// Only the single-pane flow puts the list fragment into R.id.fragment. A restored
			// two-pane layout may still hold it, so it is removed, in the same transaction as any
			// editor.
			if (fragment instanceof ConfiguracionListaFragment) {
				if (transaction == null) {
					transaction = fm.beginTransaction();
				}
				transaction.remove(fragment);
			}
		}
		else if (savedInstanceState == null && (section < 0 || transaction == null)) {
			fm.beginTransaction().replace(R.id.fragment, new ConfiguracionListaFragment()).commit();
		}

		if (transaction != null) {
			transaction.commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		FragmentManager fm = getSupportFragmentManager();
		// Called for its side effect: it re-shows the progress dialog for a running task, or
		// finishes a task whose result arrived while the activity was not resumed.
		hasActiveTask(fm);
	}

	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction;

		if (twoPane) {
			// popBackStackImmediate is needed so that findFragmentById sees the state after the
			// pop. If the pop reveals the list fragment in the detail pane, it is removed so the
			// detail pane is left empty rather than duplicating the list.
			if (fm.getBackStackEntryCount() > 0) {
				fm.popBackStackImmediate();

				Fragment fragment = fm.findFragmentById(R.id.fragment);

				if (fragment instanceof ConfiguracionListaFragment) {
					transaction = fm.beginTransaction();
					transaction.remove(fragment);
					transaction.commit();
				}
				return;
			}
		}
		else if (fm.getBackStackEntryCount() == 0 && !(fm.findFragmentById(R.id.fragment) instanceof ConfiguracionListaFragment)) {
			transaction = fm.beginTransaction();
			transaction.replace(R.id.fragment, new ConfiguracionListaFragment());
			transaction.commit();
			return;
		}

		super.onBackPressed();
	}

	@Override
	final int getContentLayout() {
		return R.layout.activity_configuracion;
	}

	@Override
	final MenuOption getSeccion() {
		return MenuOption.CONFIGURACION;
	}

	@Override
	final void popDetail() {
		// Pops the first back-stack entry inclusively, which clears every stacked editor at once
		// and returns to the list. In two pane it does nothing.
		if (!twoPane) {
			FragmentManager fm = getSupportFragmentManager();

			if (fm.getBackStackEntryCount() > 0) {
				fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
		}
	}

	@Override
	final void reloadData() {
		//Nada que hacer aquí
	}

	@Override
	public final void selectItem(int position) {
		// Sections 5 and 6 are separate activities. Positions 0 to 4 replace the detail fragment
		// and, in single pane, go on the back stack so Back returns to the list.
		if (position == 5) {
			startActivity(new Intent(this, GestionDatosActivity.class));
		}
		else if (position == 6) {
			startActivity(new Intent(this, AjustesActivity.class));
		}
		else {
			FragmentTransaction transaction = buildSectionTransaction(position, true);

			if (transaction != null) {
				transaction.commit();
			}
		}
	}

	/**
	 * Returns null for positions 1 to 3 when there are no courses, after a toast asking to create
	 * one, and for any position outside 0 to 4, so every caller null-checks the result. The
	 * transaction is not committed here, which lets onCreate merge it with removing the list.
	 */
	private FragmentTransaction buildSectionTransaction(int position, boolean addToBackStack) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment;
		FragmentTransaction transaction = null;

		if (position == 0) {
			transaction = fm.beginTransaction();
			fragment = new EditarCursoFragment();
			transaction.replace(R.id.fragment, fragment);

			if (addToBackStack && !twoPane) {
				transaction.addToBackStack("editar_curso");
			}
		}
		else if (position == 1) {
			if (getSeleccion() != null && !getSeleccion().isEmpty()) {
				transaction = fm.beginTransaction();
				fragment = new EditarEvaluacionFragment();
				transaction.replace(R.id.fragment, fragment);

				if (addToBackStack && !twoPane) {
					transaction.addToBackStack("editar_evaluacion");
				}
			}
			else {
				Toast.makeText(this, R.string.edit_create_course, Toast.LENGTH_SHORT).show();
			}
		}
		else if (position == 2) {
			if (getSeleccion() != null && !getSeleccion().isEmpty()) {
				transaction = fm.beginTransaction();
				fragment = new EditarCriterioFragment();
				transaction.replace(R.id.fragment, fragment);

				if (addToBackStack && !twoPane) {
					transaction.addToBackStack("editar_criterio");
				}
			}
			else {
				Toast.makeText(this, R.string.edit_create_course, Toast.LENGTH_SHORT).show();
			}
		}
		else if (position == 3) {
			if (getSeleccion() != null && !getSeleccion().isEmpty()) {
				transaction = fm.beginTransaction();
				fragment = new EditarTareaFragment();
				transaction.replace(R.id.fragment, fragment);

				if (addToBackStack && !twoPane) {
					transaction.addToBackStack("editar_tarea");
				}
			}
			else {
				Toast.makeText(this, R.string.edit_create_course, Toast.LENGTH_SHORT).show();
			}
		}
		else if (position == 4) {
			transaction = fm.beginTransaction();
			fragment = new EditarAlumnosFragment();
			transaction.replace(R.id.fragment, fragment);

			if (addToBackStack && !twoPane) {
				transaction.addToBackStack("editar_alumnos");
			}
		}

		return transaction;
	}

	@Override
	public final List getSeleccion() {
		return ((CuadernoApplication) getApplication()).getAsignaturas();
	}

	@Override
	public final void reloadAsignaturas() {
		((CuadernoApplication) getApplication()).loadAsignaturas(getDbHelper());
	}

	@Override
	public final void deleteCourse(int id) {
		FragmentManager fm = getSupportFragmentManager();
		// The single-id delete and duplicate requests go through runTaskFragment. Only the
		// duplicate variants pass true, which adds the copy-name suffix argument.
		runTaskFragment(fm, new DeleteCourseTaskFragment(), id, false);
	}

	@Override
	public final void duplicateCourse(int id) {
		FragmentManager fm = getSupportFragmentManager();
		runTaskFragment(fm, new DuplicateCourseTaskFragment(), id, true);
	}

	@Override
	public final void deleteAssessment(int id) {
		FragmentManager fm = getSupportFragmentManager();
		runTaskFragment(fm, new DeleteAssessmentTaskFragment(), id, false);
	}

	@Override
	public final void duplicateAssessment(int idCurso, int id) {
		FragmentManager fm = getSupportFragmentManager();

		// Written out instead of using runTaskFragment because the task also needs the parent
		// course id under "argIdCurso". The id is still wrapped in a one-element "argIds" array,
		// and the dialog uses fixed strings rather than the fragment's resource ids.
		if (!hasActiveTask(fm)) {
			TaskFragment fragment = new DuplicateAssessmentTaskFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("argIdCurso", idCurso);
			bundle.putIntArray("argIds", new int[] {id});
			bundle.putString("argSufix", getString(R.string.duplicate_suffix));
			fragment.setArguments(bundle);

			FragmentTransaction transaction = fm.beginTransaction();
			transaction.add(fragment, "task");
			transaction.commit();

			showProgressDialog(R.string.dialog_duplicate_assessment_title, R.string.dialog_duplicate_assessment_message);
		}
	}

	@Override
	public final void deleteCriterium(int id) {
		FragmentManager fm = getSupportFragmentManager();
		runTaskFragment(fm, new DeleteCriteriumTaskFragment(), id, false);
	}

	@Override
	public final void duplicateCriterium(int idEvaluacion, int id) {
		FragmentManager fm = getSupportFragmentManager();

		// Same pattern as duplicateAssessment, except the parent key is "argIdEvaluacion".
		if (!hasActiveTask(fm)) {
			TaskFragment fragment = new DuplicateCriteriumTaskFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("argIdEvaluacion", idEvaluacion);
			bundle.putIntArray("argIds", new int[] {id});
			bundle.putString("argSufix", getString(R.string.duplicate_suffix));
			fragment.setArguments(bundle);

			FragmentTransaction transaction = fm.beginTransaction();
			transaction.add(fragment, "task");
			transaction.commit();

			showProgressDialog(R.string.dialog_duplicate_criterium_title, R.string.dialog_duplicate_criterium_message);
		}
	}

	@Override
	public final void deleteTask(int id) {
		FragmentManager fm = getSupportFragmentManager();
		runTaskFragment(fm, new DeleteTaskTaskFragment(), id, false);
	}

	@Override
	public final void duplicateTask(int idCurso, int id) {
		FragmentManager fm = getSupportFragmentManager();

		// Same pattern, with the parent course under "argIdCurso".
		if (!hasActiveTask(fm)) {
			TaskFragment fragment = new DuplicateTaskTaskFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("argIdCurso", idCurso);
			bundle.putIntArray("argIds", new int[] {id});
			bundle.putString("argSufix", getString(R.string.duplicate_suffix));
			fragment.setArguments(bundle);

			FragmentTransaction transaction = fm.beginTransaction();
			transaction.add(fragment, "task");
			transaction.commit();

			showProgressDialog(R.string.dialog_duplicate_task_title, R.string.dialog_duplicate_task_message);
		}
	}

	@Override
	public final void openAlumno(int idCurso, int idAlumno) {
		// Elements are treated as SubjectSnapshot. If no course has subjectId equal to idCurso,
		// nothing happens. Otherwise that course becomes the application's selected course before
		// the student screen opens.
		List<SubjectSnapshot> asignaturas = getSeleccion();
		SubjectSnapshot asignatura = null;

		if (asignaturas != null && !asignaturas.isEmpty()) {
			for (SubjectSnapshot a : asignaturas) {
				if (a.subjectId == idCurso) {
					asignatura = a;
					break;
				}
			}
		}

		if (asignatura != null) {
			((CuadernoApplication) getApplication()).setAsignaturaSeleccionada(asignatura);
			Intent intent = new Intent(this, AlumnoActivity.class);
			intent.putExtra("id_alumno", idAlumno);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}

	@Override
	public final void deleteStudents(int... ids) {
		FragmentManager fm = getSupportFragmentManager();

		// The varargs array is passed as is, so a call with no ids sends an empty array.
		if (!hasActiveTask(fm)) {
			Bundle bundle = new Bundle();
			bundle.putIntArray("argIds", ids);
			DeleteStudentsTaskFragment fragment = new DeleteStudentsTaskFragment();
			fragment.setArguments(bundle);

			FragmentTransaction transaction = fm.beginTransaction();
			transaction.add(fragment, "task");
			transaction.commit();

			showProgressDialog(R.string.dialogo_eliminar_alumnos_titulo, R.string.dialogo_eliminar_alumnos_mensaje);
		}
	}

	@Override
	public final void deleteStudentsFromCourse(int idCurso, int... ids) {
		FragmentManager fm = getSupportFragmentManager();

		// The course id goes under "argIdCourse", a different key from the "argIdCurso" used by
		// the duplicate tasks.
		if (!hasActiveTask(fm)) {
			Bundle bundle = new Bundle();
			bundle.putIntArray("argIds", ids);
			bundle.putInt("argIdCourse", idCurso);
			DeleteStudentsFromCourseTaskFragment fragment = new DeleteStudentsFromCourseTaskFragment();
			fragment.setArguments(bundle);

			FragmentTransaction transaction = fm.beginTransaction();
			transaction.add(fragment, "task");
			transaction.commit();

			showProgressDialog(R.string.dialogo_eliminar_alumnos_curso_titulo, R.string.dialogo_eliminar_alumnos_curso_mensaje);
		}
	}

	@Override
	public final void deleteEquivalenceTable(int id) {
		FragmentManager fm = getSupportFragmentManager();
		runTaskFragment(fm, new DeleteQualificationTaskFragment(), id, false);
	}

	@Override
	public final void editEquivalencias() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		Fragment fragment = new EditarEquivalenciaFragment();
		transaction.replace(R.id.fragment, fragment);
		// Always pushed on the back stack, in two pane too, so Back returns to the editor that was
		// showing before.
		transaction.addToBackStack("editar_equivalencia");
		transaction.commit();
	}

	@Override
	public final void editTaskColumns(int idTarea) {
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = EditarColumnasTareasFragment.newInstance(idTarea);
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.fragment, fragment);
		transaction.addToBackStack("editar_columnas_tareas");
		transaction.commit();
	}

	@Override
	public final void deleteTaskColumns(int idTarea, int... ids) {
		FragmentManager fm = getSupportFragmentManager();

		// The task id goes under "argIdTask". The dialog reuses the course-students title string
		// with a column-specific message.
		if (!hasActiveTask(fm)) {
			Bundle bundle = new Bundle();
			bundle.putIntArray("argIds", ids);
			bundle.putInt("argIdTask", idTarea);
			DeleteTaskColumnsTaskFragment fragment = new DeleteTaskColumnsTaskFragment();
			fragment.setArguments(bundle);

			FragmentTransaction transaction = fm.beginTransaction();
			transaction.add(fragment, "task");
			transaction.commit();

			showProgressDialog(R.string.dialogo_eliminar_alumnos_curso_titulo, R.string.dialogo_eliminar_columnas_tareas);
		}
	}

	/**
	 * Adding the fragment without a container makes it headless; the "task" tag is how
	 * hasActiveTask and onTaskFinished find it. Title and message resources are read from the
	 * fragment itself through getTitleResId and getErrorResId.
	 */
	private void runTaskFragment(FragmentManager fm, TaskFragment fragment, int id, boolean duplicating) {
		if (!hasActiveTask(fm)) {
			Bundle bundle = new Bundle();
			bundle.putIntArray("argIds", new int[] {id});

			if (duplicating) {
				bundle.putString("argSufix", getString(R.string.duplicate_suffix));
			}

			fragment.setArguments(bundle);

			FragmentTransaction transaction = fm.beginTransaction();
			transaction.add(fragment, "task");
			transaction.commit();

			showProgressDialog(fragment.getTitleResId(), fragment.getErrorResId());
		}
	}

	@Override
	public final boolean isActivo() {
		return twoPane;
	}

	@Override
	public final List getListado() {
		return null;
	}

	@Override
	public final void onTaskFinished(TaskResult result) {
		// Courses are reloaded before the editor is notified, so an editor reading getSeleccion in
		// onIdSelected sees the changed data.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		reloadAsignaturas();

		FragmentManager fm = getSupportFragmentManager();
		Fragment taskFragment = fm.findFragmentByTag("task");
		FragmentTransaction transaction = null;

		// The task fragment may already be gone. In that case only the editor handling below
		// decides whether a transaction is needed.
		if (taskFragment != null) {
			transaction = fm.beginTransaction();
			transaction.remove(taskFragment);
		}

		Fragment fragment = fm.findFragmentById(R.id.fragment);

		// The list fragment is left as is. An editor implementing IdSelectionListener gets the
		// first result id, for example a duplicate's new id, or 0 when the result has no ids. Any
		// other editor is closed: in two pane it is removed in the same transaction as the task,
		// and in single pane the back stack is popped.
		if (fragment instanceof ConfiguracionListaFragment) {
			//Todo debe permanecer igual
		}
		else if (fragment instanceof IdSelectionListener){
			((IdSelectionListener) fragment).onIdSelected(result.ids != null && result.ids.length != 0 ? result.ids[0] : 0);
		}
		else {
			if (twoPane) {
				if (transaction == null) {
					transaction = fm.beginTransaction();
				}
				transaction.remove(fragment);
			}
			else {
				fm.popBackStack();
			}
		}

		// commit throws IllegalStateException when the activity state has already been saved. The
		// exception is swallowed, which leaves the task fragment in place, so the next onResume
		// finds its result and calls onTaskFinished again.
		try {
			if (transaction != null) {
				transaction.commit();
			}
		}
		catch (IllegalStateException ex) {
			//todo por ahora lo ignoro, pero a revisar
		}
	}

	@Override
	final boolean hasActiveTask(FragmentManager fm) {
		// Any fragment tagged "task" is cast to TaskFragment. A finished task still makes this
		// return true, so a start request that meets a completed task only delivers that result
		// and starts nothing new.
		TaskFragment fragment = (TaskFragment) fm.findFragmentByTag("task");
		boolean hasActiveTask = false;

		if (fragment != null) {
			hasActiveTask = true;
			if (fragment.getResult() == null) {
				showProgressDialog(fragment.getTitleResId(), fragment.getErrorResId());
			}
			else {
				onTaskFinished(fragment.getResult());
			}
		}

		return hasActiveTask;
	}

	private void showProgressDialog(int titleId, int messageId) {
		// When a dialog is already visible it is kept unchanged, including its title. A new dialog
		// cannot be cancelled and has no progress value, so the user waits until onTaskFinished
		// dismisses it.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(titleId);
			progressDialog.setMessage(getString(messageId));
			progressDialog.setCancelable(false);
			progressDialog.setIndeterminate(true);
			progressDialog.show();
		}
	}
}
