package com.brimelio.cuaderno.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brimelio.cuaderno.fragments.callbacks.ArchivoCallback;
import com.brimelio.cuaderno.lite.R;

/**
 * Data menu list (export, import, demo) that forwards the chosen row as a type to an
 * ArchivoCallback host if present.
 */
public class GestionDatosMenuFragment extends AbstractListFragment {

	private ArchivoCallback listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Comprobar que la actividad que incluye el fragmento implementa el interfaz callback
		if (activity instanceof ArchivoCallback) {
			// Optional host: without it clicks do nothing beyond the list's default handling.
			listener = (ArchivoCallback) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that a click after detach never reaches the old activity.
		listener = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.listview, container, false);
	}

	@Override
	final void loadItems() {
		// A new adapter on every load, built from the static arrays of GestionDatosActivity.
		setListAdapter(new GestionDatosAdapter(getActivity()));

		// A row stays checked only when an active host is attached. Otherwise taps leave no
		// checked state.
		int mode = ListView.CHOICE_MODE_NONE;
		// Seleccionar el tipo si el listener existe y el fragment está activo
		if (listener != null && listener.isActivo()) {
			mode = ListView.CHOICE_MODE_SINGLE;
		}
		getListView().setChoiceMode(mode);
	}

	@Override
	public void onListItemClick(ListView l, View view, int position, long id) {
		// super runs before the host is told, as the list's default handling comes first.
		super.onListItemClick(l, view, position, id);

		// Notificar la acción seleccionada
		if (listener != null) {
			// Adapter position is the data type index: 0 export, 1 import, 2 demo.
			listener.selectTipo(position);
		}
	}

}
