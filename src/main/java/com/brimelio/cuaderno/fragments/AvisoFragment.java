/*
 * Shows one notice, read by id from the database through the helper that the host supplies via
 * AvisosCallback. The view is inflated in onCreateView and filled in onActivityCreated.
 */
package com.brimelio.cuaderno.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimelio.cuaderno.database.DatabaseHelper;
import com.brimelio.cuaderno.fragments.callbacks.AvisosCallback;
import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.modelo.Aviso;
import com.brimelio.cuaderno.util.FontUtil;
import com.brimelio.cuaderno.util.LogUtil;

import java.sql.SQLException;
import java.text.SimpleDateFormat;

public class AvisoFragment extends Fragment {
	private AvisosCallback callbacks;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_aviso, container, false);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// The callback is set only when the host implements AvisosCallback, and onActivityCreated
		// uses it without a check.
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
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		int idAviso;
		if (getArguments() != null) {
			// With no arguments or no "idAviso" key, id 0 is queried.
			idAviso = getArguments().getInt("idAviso", 0);
		} else {
			idAviso = 0;
		}
		
		TextView tw = (TextView)getView().findViewById(R.id.titulo_avisos);
		FontUtil.applyDefaultFont(tw);
		
		DatabaseHelper dbHelper = callbacks.getDbHelper();
		
		try {
			Aviso aviso = dbHelper.getAvisoDao().queryForId(idAviso);
			
			// If no notice has the id, the inflated views are left as they are.
			if (aviso != null) {
				SimpleDateFormat format = new SimpleDateFormat(getString(R.string.formato_fecha));
				
				((TextView)getView().findViewById(R.id.fecha)).setText(format.format(aviso.getFecha()));
				((TextView)getView().findViewById(R.id.titulo)).setText(aviso.getTitulo());
				
				TextView textoW = (TextView)getView().findViewById(R.id.texto);
				textoW.setText(aviso.getTexto());
				// Web addresses, emails, phone numbers and map addresses in the text become
				// tappable links.
				Linkify.addLinks(textoW, Linkify.ALL);
			}
		} catch (SQLException e) {
			LogUtil.error("AvisoFragment", e);
		}
	}
}
