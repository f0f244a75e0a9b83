/*
 * Reads the bundled license asset on a background thread and shows it in a TextView on the UI
 * thread, with each $$license$$ placeholder replaced by the license name given at construction.
 */
package com.brimelio.cuaderno.fragments.acerca;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

final class LicenciaLoader extends AsyncTask<Object, Object, String>
{
	private final AssetManager assets;

	private final TextView textView;

	private final String nombreLicencia;

	@Override
	protected final String doInBackground(Object[] params)
	{
		return readLicense();
	}

	@Override
	protected final void onPostExecute(String result)
	{
		super.onPostExecute(result);
		textView.setText(result);
	}

	LicenciaLoader(AssetManager assets,
		TextView textView,
		String nombreLicencia)
	{
		this.assets = assets;
		this.textView = textView;
		this.nombreLicencia = nombreLicencia;
	}

	private String readLicense()
	{
		String text;
		BufferedReader in = null;
		try
		{

			in = new BufferedReader(new InputStreamReader(assets.open("license")));
			// Each line gets a newline appended: a line reading Under $$license$$ with the name X
			// becomes Under X and a newline, so non-empty text always ends in a newline.
			String line;
			StringBuilder buffer = new StringBuilder();
			while((line = in.readLine()) != null)
			{
				if(line.contains("$$license$$")) {
					line = line.replace("$$license$$", nombreLicencia);
				}
				buffer.append(line).append('\n');
			}
			text = buffer.toString();
		}
		catch(IOException e)
		{
			// Any read error yields empty text, so the view is cleared rather than left unchanged.
			text = "";
		}
		finally
		{
			// Runs on success and on failure, including when opening failed and in is still null.
			closeQuietly(in);
		}

		return text;
	}

	/**
	 * Closes 'closeable', ignoring any IOException. Does nothing if 'closeable' is null.
	 */
	private static void closeQuietly(Closeable closeable)
	{
		if(closeable != null)
		{
			try
			{
				closeable.close();
			}
			catch(IOException e)
			{
			}
		}
	}
}
