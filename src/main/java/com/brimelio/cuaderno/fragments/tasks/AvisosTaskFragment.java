/*
 * Retained headless fragment that starts a background load of notices for the date passed through
 * newInstance. The host activity must implement AvisosCallback, which supplies the database
 * helper. onActivityCreated builds an AvisosLoaderTask from the repository singleton, the notice
 * DAO and an editor for the AvisosPref preferences, and runs it only once. The avisos list is read
 * through getAvisos and is null until other code sets it.
 */
package com.brimelio.cuaderno.fragments.tasks;

import android.app.Activity;
import android.os.Bundle;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.brimelio.cuaderno.fragments.callbacks.AvisosCallback;
import com.brimelio.cuaderno.util.AvisosRepository;

import java.util.Date;
import java.util.List;

public class AvisosTaskFragment extends Fragment {

	AvisosCallback	listener;
	List			avisos;
	boolean			started;

	public static AvisosTaskFragment newInstance(Date fecha) {
		Bundle arguments = new Bundle();
		arguments.putSerializable("fecha", fecha);
		AvisosTaskFragment fragment = new AvisosTaskFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement AvisosCallback, otherwise this cast throws
		// ClassCastException.
		this.listener = (AvisosCallback) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the old host between activity instances; onAttach sets it again from the new host.
		this.listener = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps started and avisos across configuration changes, so the
		// load is not repeated.
		setRetainInstance(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The retained instance starts its load only once.
		if (this.started) {
			return;
		}
		this.started = true;
		AvisosRepository repository = AvisosRepository.getInstance();
		// With no arguments or no date, the fragment still marks itself started but runs no task.
		Date fecha = getArguments() == null ? null : (Date) getArguments().getSerializable("fecha");
		if (fecha != null) {
			AvisosLoaderTask task = new AvisosLoaderTask(this, repository,
					this.listener.getDbHelper().getAvisoDao(), getActivity().getSharedPreferences(
							"AvisosPref", Context.MODE_PRIVATE).edit());
			task.execute(new Date[] { fecha });
		}
	}

	public final List getAvisos() {
		return this.avisos;
	}

}
