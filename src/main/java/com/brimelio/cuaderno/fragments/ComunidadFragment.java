/*
 * Shows a ComunidadAdapter's rows in a list and reports a tapped row's position to the host
 * activity through PageChangeCallback. The host may not implement that interface, in which case
 * the list still works but taps only reach the base class. The loadItems override sets the adapter
 * and chooses the choice mode from the host's isDosPaneles.
 */
package com.brimelio.cuaderno.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brimelio.cuaderno.lite.R;

public class ComunidadFragment extends AbstractListFragment {

	/**
	 * Null when the host lacks PageChangeCallback or after onDetach; every use checks for null
	 * first.
	 */
	private PageChangeCallback listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Comprobar que la actividad que incluye el fragmento implementa el interfaz callback
		if (activity instanceof PageChangeCallback) {
			listener = (PageChangeCallback) activity;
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
		setListAdapter(new ComunidadAdapter(getActivity()));

		// With no listener or a single pane, tapped rows are not kept checked.
		int mode = ListView.CHOICE_MODE_NONE;
		// Selección simple si el listener existe y lo indica
		if (listener != null && listener.isDosPaneles()) {
			mode = ListView.CHOICE_MODE_SINGLE;
		}
		getListView().setChoiceMode(mode);
	}

	@Override
	public void onListItemClick(ListView l, View view, int position, long id) {
		super.onListItemClick(l, view, position, id);

		// Notificar el elemento seleccionado
		if (listener != null) {
			// Sends the row position, not the id argument, so the host must index pages in the
			// adapter's order.
			listener.onPageChanged(position);
		}
	}
}
