/*
 * Lists apps from AppInfo entries, showing each one's title and an icon that Picasso loads from
 * the catalog URL followed by the entry's icon path. AplicacionesFragment creates it with a cached
 * or default list, later swaps in the loaded list through setAplicaciones and then notifies the
 * list view.
 */
package com.brimelio.cuaderno.fragments.acerca;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimelio.cuaderno.lite.R;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

final class AplicacionesAdapter extends BaseAdapter
{
	private Context context;

	private LayoutInflater inflater;

	private List aplicaciones;

	private boolean spanish;

	AplicacionesAdapter(Context context, List aplicaciones)
	{
		// Keeps the application context rather than the one passed in; Picasso receives it in
		// getView.
		this.context = context.getApplicationContext();
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.aplicaciones = aplicaciones;
		Locale locale = Locale.getDefault();
		// Read once, so a later change of the default locale is not picked up by this adapter.
		spanish = "es".equals(locale.getLanguage());
	}

	public final void setAplicaciones(List aplicaciones)
	{
		this.aplicaciones = aplicaciones;
	}

	public final int getCount()
	{
		return aplicaciones == null ? 0 : aplicaciones.size();
	}

	public final Object getItem(int position)
	{
		// Positions past the end give null, and getView then leaves the row's previous content in
		// place.
		if(aplicaciones != null && position < aplicaciones.size()) {
			return aplicaciones.get(position);
		}

		return null;
	}

	public final long getItemId(int position)
	{
		// Positions double as ids, so an id is not stable across list swaps.
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent)
	{
		View layout;
		ViewHolder holder;
		if(convertView == null)
		{
			layout = inflater.inflate(R.layout.elemento_acerca_aplicacion, parent, false);
			holder = new ViewHolder(layout);
			layout.setTag(holder);
		}
		else
		{
			layout = convertView;
			holder = (ViewHolder)layout.getTag();
		}

		AppInfo appInfo = (AppInfo)getItem(position);
		if(appInfo != null)
		{
			// The Spanish title is used only when the default language is Spanish and that title
			// is non-empty; otherwise the plain title.
			if(spanish && !TextUtils.isEmpty(appInfo.titleEs)) {
				holder.title.setText(appInfo.titleEs);
			} else {
				holder.title.setText(appInfo.title);
			}
			Picasso.with(context).load(AppInfoLoader.catalogUrl() + appInfo.icon)
				.placeholder(appInfo.order == 0 ? R.drawable.sym_def_app_icon : appInfo.order)
				.into(holder.icon);
		}

		return layout;
	}

	static final class ViewHolder
	{
		final TextView title;

		final ImageView icon;

		ViewHolder(View row)
		{
			title = (TextView)row.findViewById(R.id.titulo);
			icon = (ImageView)row.findViewById(R.id.icono);
		}
	}
}
