package com.brimelio.cuaderno.fragments.acerca;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One app of the catalogue. order is the placeholder drawable of a built-in entry, 0 for the
 * entries that come from the catalogue.
 */
final class AppInfo
{
	String title;

	String titleEs;

	String packageName;

	String icon;

	int order;

	AppInfo(String title, String packageName, int order)
	{
		this.title = title;
		this.packageName = packageName;
		this.order = order;
	}

	/**
	 * order is not written, and a null field leaves its key out, because put with a null value
	 * removes the key.
	 */
	JSONObject toJson()
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("title", title);
			json.put("title_es", titleEs);
			json.put("package", packageName);
			json.put("icon", icon);
		}
		catch(JSONException e)
		{
		}
		return json;
	}
}
