/*
 * Shows a ConfiguracionAdapter's rows in a list and passes a tapped row's position to the host
 * activity through SeleccionCallback.selectItem. The host may not implement that interface; then
 * taps only reach the base class. The loadItems override sets the adapter and uses single choice
 * only when the host's isActivo reports true.
 */
package com.brimelio.cuaderno.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brimelio.cuaderno.fragments.callbacks.SeleccionCallback;
import com.brimelio.cuaderno.lite.R;

public class ConfiguracionListaFragment extends AbstractListFragment {

	/**
	 * Null when the host lacks SeleccionCallback or after onDetach, so each use is guarded.
	 */
	private SeleccionCallback listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Comprobar que la actividad que incluye el fragmento implementa el interfaz callback
		if (activity instanceof SeleccionCallback) {
			listener = (SeleccionCallback) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.listview, container, false);
	}

	@Override
	final void loadItems() {
		setListAdapter(new ConfiguracionAdapter(getActivity()));

		// Without a listener, or when isActivo is false, rows are not kept checked after a tap.
		int mode = ListView.CHOICE_MODE_NONE;
		// Seleccionar el tipo si el listener existe y el fragment está activo
		if (listener != null && listener.isActivo()) {
			mode = ListView.CHOICE_MODE_SINGLE;
		}
		getListView().setChoiceMode(mode);
	}

	@Override
	public void onListItemClick(ListView l, View view, int position, long id) {
		super.onListItemClick(l, view, position, id);

		// Notificar la acción seleccionada
		if (listener != null) {
			// The row position is the only value sent, so the host maps positions to options in
			// the adapter's order.
			listener.selectItem(position);
		}
	}
}
