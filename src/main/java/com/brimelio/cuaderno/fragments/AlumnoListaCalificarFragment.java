/*
 * Shows the grading list, with each student's marks for the host's selected date. selectAlumno
 * builds or refreshes AlumnoCalificarAdapter from the host's student list and marks map, and
 * passes it the formatting settings of the subject and criterion. Tapping a mark either starts a
 * new one through createNota or offers a choice through NotaSelectionListener. Both paths open the
 * dialog in showNotaDialog with the field nota holding the mark. onSelected then saves or deletes
 * that mark and clears the field.
 */
package com.brimelio.cuaderno.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.brimelio.cuaderno.database.CascadeDeleter;
import com.brimelio.cuaderno.database.DbCopier;
import com.brimelio.cuaderno.fragments.callbacks.EvaluacionCallback;
import com.brimelio.cuaderno.fragments.dialogs.TextDialogFragment;
import com.brimelio.cuaderno.fragments.dialogs.TextDialogListener;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.alumnos.Alumno;
import com.brimelio.cuaderno.modelo.cursos.Asignatura;
import com.brimelio.cuaderno.modelo.cursos.Criterio;
import com.brimelio.cuaderno.modelo.datos.Nota;
import com.brimelio.cuaderno.util.DialogHelper;
import com.brimelio.cuaderno.util.LogUtil;
import com.brimelio.cuaderno.util.TextFormats;

import java.sql.SQLException;
import java.util.List;

/**
 * Student list of the grading screen, with each student's mark for the chosen evaluation, criterion
 * and date. Tapping a mark edits it; tapping the row opens the student. The host activity must
 * implement EvaluacionCallback.
 */
public class AlumnoListaCalificarFragment extends ListFragment implements View.OnClickListener, TextDialogListener {

	private EvaluacionCallback callbacks;
	private AlumnoCalificarAdapter adapter;
	private int alumnoId;
	/** Mark being edited in the text dialog. */
	Nota nota;

	public static AlumnoListaCalificarFragment newInstance(int idAlumno) {
		Bundle args = new Bundle();
		args.putInt("id_alumno", idAlumno);
		AlumnoListaCalificarFragment fragment = new AlumnoListaCalificarFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof EvaluacionCallback) {
			callbacks = (EvaluacionCallback) activity;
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
		return inflater.inflate(R.layout.listview, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setChoiceMode(callbacks.isActivo() ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
		// The saved id takes precedence over the argument. Passing true builds the adapter on this
		// first run.
		selectAlumno((savedInstanceState == null ? getArguments() : savedInstanceState).getInt("id_alumno"), true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("id_alumno", alumnoId);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		if (callbacks != null) {
			// The row id is passed on as the student id.
			callbacks.showAlumnoDetalle((int) id);
		}
	}

	/**
	 * Marks the student's row; with refresh the marks of the selected date are read again.
	 */
	public void selectAlumno(int idAlumno, boolean refresh) {
		alumnoId = idAlumno;
		if (getView() == null || callbacks == null) {
			return;
		}
		if (refresh) {
			if (adapter == null) {
				// The adapter is created on the first refresh. Later refreshes replace its
				// students and marks in place.
				adapter = new AlumnoCalificarAdapter(getActivity(), callbacks.getListado(), callbacks.getNotasFecha());
				adapter.setClickListener(this);
				setListAdapter(adapter);
			} else {
				adapter.setAlumnos(callbacks.getListado());
				adapter.setNotas(callbacks.getNotasFecha());
			}
			Criterio criterio = callbacks.getCriterio();
			adapter.setFormatter(callbacks.getTablaEquivalencias());
			// Without a subject the base falls back to 10. Without a criterion the divisor is 10
			// and the pass threshold is 0.
			adapter.setBase(callbacks.getCurrentAsignatura() == null ? 10 : callbacks.getCurrentAsignatura().base);
			adapter.setDivisor(criterio == null ? 10 : criterio.getBase());
			adapter.setUmbral(criterio == null ? 0 : criterio.getAprobado());
			adapter.notifyDataSetChanged();
		}
		List<Alumno> alumnos = callbacks.getListado();
		for (int i = 0; alumnos != null && i < alumnos.size(); i++) {
			if (alumnos.get(i).getId() == idAlumno) {
				if (callbacks.isActivo()) {
					getListView().setItemChecked(i, true);
				}
				// Only a refresh scrolls to the row. A plain selection marks the row without
				// moving the list.
				if (refresh) {
					getListView().setSelection(i);
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (callbacks == null || !(v.getTag() instanceof Alumno)) {
			return;
		}
		// Marks belong to a criterion, so with none selected only a toast is shown.
		if (callbacks.getCriterio() == null) {
			Toast.makeText(getActivity(), R.string.calificar_sin_criterios, Toast.LENGTH_SHORT).show();
			return;
		}
		Alumno alumno = (Alumno) v.getTag();
		// The host's marks for the date are looked up by student id. A student with no entry, or
		// an empty list, goes straight to a new mark.
		List<Nota> notas = (List<Nota>) callbacks.getNotasFecha().get(alumno.getId());
		if (notas == null || notas.isEmpty()) {
			createNota(alumno);
		} else {
			// "New mark" first, then one entry per mark of the date, numbered from 1.
			String[] opciones = new String[notas.size() + 1];
			opciones[0] = getString(R.string.nueva_nota);
			for (int i = 0; i < notas.size(); i++) {
				// For example, marks 7.5 and 8 give the options "New mark", "1: 7.5" and "2: 8".
				opciones[i + 1] = (i + 1) + ": " + TextFormats.formatNumber(notas.get(i).getNota());
			}
			AlertDialog.Builder builder = DialogHelper.createBuilder(getActivity());
			builder.setItems(opciones, new NotaSelectionListener(this, alumno, notas));
			builder.show();
		}
	}

	/**
	 * Starts a new mark of the student for the selected evaluation, criterion and date.
	 */
	final void createNota(Alumno alumno) {
		// Without a subject no mark is started and no dialog opens.
		if (callbacks.getCurrentAsignatura() == null) {
			return;
		}
		nota = new Nota();
		// A new Nota has no id yet, so showNotaDialog opens with an empty field.
		nota.setAsignatura(new Asignatura(callbacks.getCurrentAsignatura().subjectId));
		nota.setEvaluacion(callbacks.getEvaluacion());
		nota.setCriterio(callbacks.getCriterio());
		nota.setAlumno(alumno);
		nota.setFecha(callbacks.getFecha());
		showNotaDialog();
	}

	final void showNotaDialog() {
		// An existing mark (id above 0) is prefilled with Double.toString, for example "7.5".
		String texto = nota.getId() > 0 ? Double.toString(nota.getNota()) : null;
		TextDialogFragment.newCapitalizedTextDialog(getString(R.string.calificar_dialogo_nota), texto, new Bundle(), this,
				getFragmentManager());
	}

	/**
	 * Saves the mark as CalificarAlumnoFragment does: an empty text deletes it, and a group
	 * criterion passes the change on to the group.
	 */
	@Override
	public final void onSelected(String texto, String texto2, Bundle args) {
		if (nota == null || callbacks == null) {
			return;
		}
		try {
			// Empty text deletes a mark that was already saved. A new mark that was never saved is
			// simply dropped.
			if (TextUtils.isEmpty(texto)) {
				if (nota.getId() > 0) {
					// For a group criterion, the matching marks are removed before this one is
					// deleted.
					if (callbacks.getCriterio().isGrupo()) {
						CascadeDeleter.deleteMatchingNotas(callbacks.getDbHelper(), nota);
					}
					callbacks.getDbHelper().getNotaDao().delete(nota);
				}
			} else {
				// Text that Double.parseDouble rejects, such as "7,5", throws
				// NumberFormatException. It is logged and nothing is saved.
				nota.setNota(Double.parseDouble(texto));
				if (callbacks.getCriterio().isGrupo()) {
					// For a group criterion the mark is passed on to the group before this one is
					// written.
					DbCopier.propagateNota(callbacks.getDbHelper(), nota);
				}
				callbacks.getDbHelper().getNotaDao().createOrUpdate(nota);
			}
		} catch (SQLException e) {
			LogUtil.error("AlumnoListaCalificarFragment", e);
		} catch (NumberFormatException e) {
			LogUtil.error("AlumnoListaCalificarFragment", e);
		}
		// The field is cleared on every path, including errors, so a later dialog never reuses
		// this mark.
		nota = null;
		callbacks.setModificado(false);
	}
}
