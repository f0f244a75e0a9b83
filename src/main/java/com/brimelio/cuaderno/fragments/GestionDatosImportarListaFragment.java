package com.brimelio.cuaderno.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brimelio.cuaderno.fragments.callbacks.ArchivoCallback;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.util.FontUtil;
import com.brimelio.cuaderno.view.BackupAdapter;

import java.io.File;

/**
 * Lists exported data files (.cdpdata), filled in the background by FicherosCdpTask, and hands
 * the chosen file to an ArchivoCallback host.
 */
public class GestionDatosImportarListaFragment extends ListFragment {

	/**
	 * Null when the host does not implement ArchivoCallback, and again after onDetach; every use
	 * checks it.
	 */
	private ArchivoCallback listener;

	private TextView titulo;
	/**
	 * Null until onActivityCreated, so list clicks cannot reach it before then: the list has no
	 * adapter until then.
	 */
	private BackupAdapter adaptador;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Comprobar que la actividad que incluye el fragmento implementa el interfaz callback
		if (activity instanceof ArchivoCallback) {
			// Optional host: without it selecting a file does nothing.
			listener = (ArchivoCallback) activity;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that a file picked after detach is not handed to the old activity.
		listener = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_lista_ficheros, container, false);

		titulo = (TextView) rootView.findViewById(R.id.titulo);

		return rootView;
	}

	/**
	 * Runs each time the activity is re-created, so each time a new adapter is set and the files
	 * are listed again.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// titulo is set in onCreateView, which runs before this method.
		titulo.setText(R.string.lista_datos_titulo);
		FontUtil.applyDefaultFont(titulo);

		// Adapter starts empty; setFicheros fills it once the loader finishes.
		adaptador = new BackupAdapter(getActivity());
		setListAdapter(adaptador);

		// Cargar la lista de archivos en segundo plano
		new FicherosCdpTask(this).execute();
	}

	@Override
	public void onListItemClick(ListView l, View view, int position, long id) {
		super.onListItemClick(l, view, position, id);

		// Adapter items are File objects; null entries are ignored.
		File archivo = (File) adaptador.getItem(position);
		// Notificar el archivo seleccionado
		if (archivo != null && listener != null) {
			listener.importArchivo(archivo);
		}
	}

	/** @param archivos Nueva lista de archivos asociados con la lista. */
	public final void setFiles(File[] archivos) {
		// Called by the loader with its results; needs onActivityCreated to have created adaptador
		// first.
		adaptador.setFiles(archivos);
	}
}
