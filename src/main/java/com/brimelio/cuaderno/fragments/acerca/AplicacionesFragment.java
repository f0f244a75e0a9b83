/*
 * Lists other apps and opens each one's store page when tapped. The list first shows the JSON copy
 * cached in private preferences or, when there is none, entries built from the three parallel
 * arrays below. An AppInfoLoader then runs, and a non-empty result is written back to the cache
 * and shown. Taps go through the host's IntentCallback, which the host activity must implement.
 */
package com.brimelio.cuaderno.fragments.acerca;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brimelio.cuaderno.lite.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class AplicacionesFragment extends ListFragment
implements LoaderManager.LoaderCallbacks
{
	/**
	 * nombres, iconos and paquetes are parallel: index i of each describes the same app, so all
	 * three must keep the same length and order.
	 */
	static final int[] nombres = new int[]
	{
		R.string.about_app_acontags,
		R.string.about_app_aemet,
		R.string.about_app_citas
	};

	static final int[] iconos = new int[]
	{
		R.drawable.acontags_icon,
		R.drawable.aemet_icon,
		R.drawable.citas_icon
	};

	static final String[] paquetes = new String[]
	{
		"com.acontags.app",
		"com.projectsexception.weather",
        "com.brimelio.citascelebres"
	};
	
	private IntentCallback callback;
	
	private AplicacionesAdapter adapter;
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		if(!(activity instanceof IntentCallback))
		{
			throw new IllegalStateException(
				"Activity must implement fragment's callback");
		}
		
		callback = (IntentCallback)activity;
	}

	@Override
	public void onDetach()
	{
		callback = null;
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_aplicaciones, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		SharedPreferences preferences = getActivity().getSharedPreferences("aplicaciones",
			FragmentActivity.MODE_PRIVATE);

		List appInfos;
		// Cached JSON from an earlier load takes precedence over the built-in defaults.
		if(preferences.contains("lista_json"))
		{
			String json = preferences.getString("lista_json", "");
			appInfos = AppInfoLoader.parseApps(json);
		}
		else
		{
			appInfos = new ArrayList();
			for(int i = 0; i < nombres.length; i++)
			{
				AppInfo appInfo = new AppInfo(getString(nombres[i]), paquetes[i],
					iconos[i]);
				appInfos.add(appInfo);
			}
		}

		adapter = new AplicacionesAdapter(getActivity(), appInfos);
		setListAdapter(adapter);
		
		// Loader id 0; initLoader reuses an existing loader with that id instead of starting a new
		// one.
		getLoaderManager().initLoader(0, null, this);
	}

	public Loader onCreateLoader(int id, Bundle bundle)
	{
		// Returns null when detached, so no loader is created then.
		return getActivity() != null ? new AppInfoLoader(getActivity()) : null;
	}

	public void onLoadFinished(Loader loader, Object list)
	{
		List lista = (List)list;
		// The fragment's view is gone, so neither the cache nor the adapter is touched.
		if(getView() == null) {
			return;
		}

		// A null or empty result skips caching but is still passed to the adapter below, whose
		// getCount then gives 0.
		if(lista != null && !lista.isEmpty())
		{
			SharedPreferences preferences = getActivity().getSharedPreferences("aplicaciones",
				FragmentActivity.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();

			JSONArray array = new JSONArray();
			for(AppInfo appInfo : (List<AppInfo>)lista) {
				array.put(appInfo.toJson());
			}

			editor.putString("lista_json", array.toString());
			editor.apply();
		}
		
		adapter.setAplicaciones(lista);
		adapter.notifyDataSetChanged();
	}

	public void onLoaderReset(Loader loader)
	{
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		
		// Guards against taps after detach or before the adapter exists.
		if(callback == null || adapter == null) {
			return;
		}
		
		AppInfo info = (AppInfo)adapter.getItem(position);
		if(info != null)
		{
			// Opens the store's details page for the entry's package name.
			callback.startIntent(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id=" + info.packageName)));
		}
	}
}
