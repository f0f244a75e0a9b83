package com.brimelio.cuaderno.fragments;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brimelio.cuaderno.fragments.callbacks.AvisosCallback;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.Aviso;
import com.brimelio.cuaderno.util.FontUtil;

import java.util.Date;
import java.util.List;

/**
 * Lists notices. Loading happens in the host through loadAvisos, and the results come back through
 * showAvisos.
 */
public class AvisosFragment extends ListFragment implements View.OnClickListener {
	private AvisosCallback callbacks;
	private View cargandoView;
	private TextView tituloView;
	private AvisoAdapter adapter;
	private Date fechaAvisos;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		if (activity instanceof AvisosCallback) {
			callbacks = (AvisosCallback)activity;
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		callbacks = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_lista_avisos, container, false);
		
		cargandoView = rootView.findViewById(R.id.cargando);
		tituloView = (TextView)rootView.findViewById(R.id.titulo_avisos);
		
		rootView.findViewById(R.id.actualizar).setOnClickListener(this);
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		adapter = new AvisoAdapter(getActivity());
		setListAdapter(adapter);
		
		SharedPreferences pref = getActivity().getSharedPreferences("AvisosPref", Context.MODE_PRIVATE);
		// The timestamp stored in the preferences is passed to loadAvisos. A missing value gives the
		// epoch.
		long fechaActual = pref.getLong("fechaAvisosPref", 0L);
		fechaAvisos = new Date(fechaActual);
		
		((NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(R.id.notificacion_avisos);
		FontUtil.applyDefaultFont(tituloView);
		cargandoView.setVisibility(View.VISIBLE);
		
		callbacks.loadAvisos(fechaAvisos);
	}
	
	@Override
	public void onClick(View v) {
		cargandoView.setVisibility(View.VISIBLE);
		// The refresh button passes the epoch to loadAvisos instead of the stored timestamp.
		callbacks.loadAvisos(new Date(0L));
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// The row id is narrowed to int and passed to showAviso.
		callbacks.showAviso((int)id);
	}
	
	public final void showAvisos(List<Aviso> avisos) {
		// Receiving the results hides the loading indicator that was shown in onActivityCreated or
		// onClick.
		cargandoView.setVisibility(View.GONE);
		adapter.setAvisos(avisos);
	}
}
