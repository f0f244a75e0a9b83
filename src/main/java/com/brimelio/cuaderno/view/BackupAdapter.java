package com.brimelio.cuaderno.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.util.FontUtil;
import com.brimelio.cuaderno.util.ViewCache;

import java.io.File;

/**
 * Adaptador de la lista de copias de seguridad/datos.
 */
public final class BackupAdapter extends BaseAdapter {
	/** Vistas de la lista */
	private LayoutInflater inflater;

	/** Lista de ficheros de copias de seguridad/datos */
	private File[] files;

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Contexto de la aplicación.
	 */
	public BackupAdapter(Context context) {
		super();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Cambia el modelo del adaptador.
	 * 
	 * @param files
	 *            Lista de copias de seguridad/datos a representar.
	 */
	public final void setFiles(File[] files) {
		this.files = files;
		notifyDataSetChanged();
	}

	/*
	 * (sin Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	public final int getCount() {
		return files == null ? 0 : files.length;
	}

	/*
	 * (sin Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	public final Object getItem(int position) {
		// With no files set, getCount is 0, so this is not reached with a valid position.
		return files == null ? null : files[position];
	} //getItem

	/*
	 * (sin Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public final long getItemId(int position) {
		return position;
	} //getItemId

	/*
	 * (sin Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) { // La vista no existe todavía
			// Inflar el layout de la vista
			convertView = inflater.inflate(R.layout.elemento_backup, parent,
					false);
		}

		// Asociar los datos
		String filename = ((File) getItem(position)).getName();
		String extension;
		// The last dot splits the name, so "a.b.zip" shows "a.b" with extension "zip".
		int dotIndex = filename.lastIndexOf('.');
		if (dotIndex >= 0) {
			extension = filename.substring(dotIndex + 1);
			filename = filename.substring(0, dotIndex);
		} else {
			// A name with no dot is shown whole and counted as a backup.
			extension = "cdpbackup";
		}
		TextView textView = (TextView) ViewCache.findCachedView(convertView, R.id.titulo);
		textView.setText(filename);
		// The font is reapplied on every bind, including reused rows.
		FontUtil.applyDefaultFont(textView);
		
		textView = (TextView) ViewCache.findCachedView(convertView, R.id.subtitulo);
		FontUtil.applyDefaultFont(textView);
		
		ImageView imageView = (ImageView) ViewCache.findCachedView(
				convertView, R.id.icono);
		// Only the "cdpbackup" extension, or no extension at all, marks a backup; any other
		// extension is treated as a data dump.
		if (extension.equals("cdpbackup")) {
			// El icono es el de una copia de seguridad
			imageView.setImageResource(R.drawable.icono_backup);
			// El subtítulo indica una copia de seguridad
			textView.setText(R.string.lista_copias_backup);
		} else {
			// El icono es el de un volcado de datos
			imageView.setImageResource(R.drawable.icono_datos);
			// El subtítulo indica un volcado de datos
			textView.setText(R.string.lista_copias_datos);
		}

		return convertView;
	} //getView
}
