package com.brimelio.cuaderno.fragments.acerca;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.brimelio.cuaderno.util.HttpTextClient;
import com.brimelio.cuaderno.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the app list of the catalogue (apps.json, a JSON array) from the catalogue's address.
 * Gives null when the catalogue cannot be reached.
 */
final class AppInfoLoader extends AsyncTaskLoader<List>
{
	AppInfoLoader(Context context)
	{
		super(context);
	}

	/**
	 * Address of the catalogue, its list and its icons; the system property
	 * "cuaderno.catalogo.url" points it elsewhere.
	 */
	static String catalogUrl()
	{
		// The base must end in "/", since "apps.json" is appended with no separator.
		return System.getProperty("cuaderno.catalogo.url", "http://catalog.example/aboutapps/");
	}

	@Override
	protected void onStartLoading()
	{
		// No result is cached, so every start fetches the catalogue again.
		forceLoad();
	}

	@Override
	public List loadInBackground()
	{
		try
		{
			return parseApps(new HttpTextClient().fetch(catalogUrl() + "apps.json", "UTF-8"));
		}
		catch(Exception e)
		{
			LogUtil.error("AppInfoLoader", e);
			// Null, not an empty list, marks a catalogue that could not be read.
			return null;
		}
	}

	/**
	 * Parses a JSON array of apps; bad or empty input gives the apps read up to that point.
	 */
	static List parseApps(String json)
	{
		List apps = new ArrayList();
		try
		{
			JSONArray array = new JSONArray(json);
			for(int i = 0; i < array.length(); i++)
			{
				JSONObject object = array.getJSONObject(i);
				// Only "package" is required: getString throws when it is missing, which ends the
				// parse. The other fields default to "", and order 0 marks a catalogue entry.
				AppInfo app = new AppInfo(object.optString("title"), object.getString("package"), 0);
				app.titleEs = object.optString("title_es");
				app.icon = object.optString("icon");
				apps.add(app);
			}
		}
		catch(Exception e)
		{
			LogUtil.error("AppInfoLoader", e);
		}
		return apps;
	}
}
