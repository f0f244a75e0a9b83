/*
 * Builds the export screen from the host's options and, on either button, gathers the ids of the
 * checked rows and the three include flags and hands them to the host's startExport. The host is
 * captured in onAttach and dropped in onDetach, so the list is filled and clicks are handled only
 * while attached. The export and share buttons share one click handler and are told apart by view
 * id.
 */
package com.brimelio.cuaderno.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Toast;

import com.brimelio.cuaderno.fragments.callbacks.ExportacionCallback;
import com.brimelio.cuaderno.lite.R;

/**
 * Export screen: the subjects to export (multiple choice), what to include, and the buttons to
 * export locally or to share the file.
 */
public class GestionDatosExportarFragment extends Fragment implements View.OnClickListener {

	private ExportacionCallback callbacks;

	private ListView lista;
	private CheckBox cursos;
	private CheckBox datos;
	private CheckBox alumnos;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the activity to implement ExportacionCallback; any other host fails
		// here with a ClassCastException.
		callbacks = (ExportacionCallback) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callbacks = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_exportar_datos, container, false);

		lista = (ListView) rootView.findViewById(R.id.lista_cursos);
		// Multiple choice lets getCheckedItemPositions in onClick report every checked row.
		lista.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lista.setAdapter(new CursoExportarAdapter(getActivity(), callbacks.getOpciones()));

		cursos = (CheckBox) rootView.findViewById(R.id.exportar_cursos);
		datos = (CheckBox) rootView.findViewById(R.id.exportar_datos);
		alumnos = (CheckBox) rootView.findViewById(R.id.exportar_alumnos);
		rootView.findViewById(R.id.boton_exportar).setOnClickListener(this);
		rootView.findViewById(R.id.boton_compartir).setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onClick(View view) {
		// Ids de las asignaturas marcadas (getItemId del adaptador es el id de la asignatura)
		SparseBooleanArray marcadas = lista.getCheckedItemPositions();
		if (lista.getCheckedItemCount() == 0) {
			Toast.makeText(getActivity(), R.string.empty_selection, Toast.LENGTH_SHORT).show();
			return;
		}
		// The array is sized by the checked count, and the loop skips positions whose value is
		// false, so n fills it exactly; for example, rows 0 and 2 checked give two ids in row
		// order.
		int[] ids = new int[lista.getCheckedItemCount()];
		int n = 0;
		for (int i = 0; i < marcadas.size(); i++) {
			if (marcadas.valueAt(i)) ids[n++] = (int) lista.getAdapter().getItemId(marcadas.keyAt(i));
		}
		callbacks.startExport(view.getId() == R.id.boton_compartir, ids, cursos.isChecked(),
				datos.isChecked(), alumnos.isChecked());
	}
}
