/*
 * Composes a support e-mail from a subject picked in a spinner and the typed message, and hands it
 * to the host as an ACTION_SEND intent. Optional check boxes append device, OS and screen details
 * to the body and attach a copy of the app's database; ticking the database box first shows a
 * terms dialog. The host activity must implement IntentCallback, which is held between onAttach
 * and onDetach. onCreateView finds the widgets, onActivityCreated fills the spinner and onPause
 * hides the keyboard.
 */
package com.brimelio.cuaderno.fragments.acerca;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.util.AppUtils;
import com.brimelio.cuaderno.util.LogUtil;
import com.brimelio.cuaderno.util.StorageUtils;
import com.brimelio.cuaderno.view.SpinnerAdapter;

import java.io.File;
import java.io.IOException;

public class ContactoFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
	/**
	 * Spinner entries in display order; onClick maps the selected position back to the same index
	 * here to build the subject line.
	 */
	static final int[] ayudaTextos = new int[]
	{
		R.string.about_contacto_ayuda,
		R.string.about_contacto_sugerencia
	};

	/**
	 * Package-visible, unlike the other widgets, so classes in this package can reach it.
	 */
	CheckBox baseDatos;

	private IntentCallback callback;
	
	private Spinner asunto;
	
	private EditText mensaje;
	
	private CheckBox informacion;
	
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
		View view = inflater.inflate(R.layout.fragment_contacto, container, false);
		
		asunto = (Spinner)view.findViewById(R.id.asunto);
		mensaje = (EditText)view.findViewById(R.id.mensaje);
		informacion = (CheckBox)view.findViewById(R.id.informacion);
		baseDatos = (CheckBox)view.findViewById(R.id.basedatos);
		// Only this box has a listener; ticking it opens the terms dialog.
		baseDatos.setOnCheckedChangeListener(this);
		
		view.findViewById(R.id.about_help_mail).setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		SpinnerAdapter spinnerAdapter = new SpinnerAdapter(getActivity(),
			ayudaTextos);
		spinnerAdapter.setDropDownResource(R.layout.spinner_dropdown_item);
		asunto.setAdapter(spinnerAdapter);
	}

	@Override
	public void onPause()
	{
		InputMethodManager imm = (InputMethodManager)getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard tied to the message field before the screen leaves the
		// foreground.
		imm.hideSoftInputFromWindow(mensaje.getWindowToken(), 0);
		super.onPause();
	}

	public void onClick(View v)
	{
		String body = mensaje.getText().toString().trim();
		// A message that is empty after trimming only shows an error on the field, and nothing is
		// sent.
		if(body.length() == 0) {
			mensaje.setError(getString(R.string.about_contacto_mensaje_vacio));
		} else {
			// Position 0 gives the help subject and position 1 the suggestion subject, each after
			// the support prefix.
			String subject = "[SUPPORT] " + getString(ayudaTextos[asunto.getSelectedItemPosition()]);
			StringBuilder sb = new StringBuilder("Mensaje desde CDP\n");
			sb.append(" - Versión: ");
			PackageInfo pInfo = AppUtils.getPackageInfo(getActivity());
			if(pInfo != null) {
				// Appends the versionName followed by the versionCode in parentheses; skipped when
				// package info is missing.
				sb.append(pInfo.versionName).append(" (").append(pInfo.versionCode).append(")");
			}
			sb.append("\n\n").append(body);
			
			// Diagnostics need both the box ticked and package info present; without package info,
			// ticking the box has no effect.
			if(informacion.isChecked() && pInfo != null)
			{
				sb.append("\n\n");

				Resources res = getResources();
				if(res != null)
				{
					Configuration config = res.getConfiguration();
					if(config != null && config.locale != null) {
						sb.append("\nLocale: ").append(config.locale.toString());
					}
				}

				sb.append("\n** Device:");
				sb.append("\nBoard: ").append(Build.BOARD);
				sb.append("\nBrand: ").append(Build.BRAND);
				sb.append("\nDevice: ").append(Build.DEVICE);
				sb.append("\nModel: ").append(Build.MODEL);
				sb.append("\nProduct: ").append(Build.PRODUCT);
				sb.append("\nTAGS: ").append(Build.TAGS);
				sb.append("\n** OS:");
				sb.append("\nBuild release ").append(Build.VERSION.RELEASE)
						.append(", Inc: ").append(Build.VERSION.INCREMENTAL);
				sb.append("\nDisplay build: ").append(Build.DISPLAY);
				sb.append("\nFinger print: ").append(Build.FINGERPRINT);
				sb.append("\nBuild ID: ").append(Build.ID);
				sb.append("\nTime: ").append(Build.TIME);
				sb.append("\nType: ").append(Build.TYPE);
				sb.append("\nUser: ").append(Build.USER);
				sb.append("\n** Density:");
				// Metrics come from the activity's default display, so this runs only while the
				// fragment has an activity.
				DisplayMetrics dm = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
				sb.append("\ndensity: ").append(dm.density);
				sb.append("\ndensityDpi: ").append(dm.densityDpi);
				sb.append("\nscaledDensity: ").append(dm.scaledDensity);
				sb.append("\nxdpi: ").append(dm.xdpi);
				sb.append("\nydpi: ").append(dm.ydpi);
				sb.append("\n** Density reference:");
				// Fixed platform constants, listed next to the device values so the two can be
				// compared.
				sb.append("\nDENSITY_DEFAULT: ").append(DisplayMetrics.DENSITY_DEFAULT);
				sb.append("\nDENSITY_LOW: ").append(DisplayMetrics.DENSITY_LOW);
				sb.append("\nDENSITY_MEDIUM: ").append(DisplayMetrics.DENSITY_MEDIUM);
				sb.append("\nDENSITY_HIGH: ").append(DisplayMetrics.DENSITY_HIGH);
				sb.append("\n** Screen:");
				sb.append("\nheightPixels: ").append(dm.heightPixels);
				sb.append("\nwidthPixels: ").append(dm.widthPixels);
			}
			
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("plain/text");
			String[] to = new String[] { getString(R.string.support_mail) };
			intent.putExtra(Intent.EXTRA_EMAIL, to);
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, sb.toString());

			// The database file is copied into the temp directory and attached; if the copy
			// throws, the error is logged and the mail goes out without an attachment.
			if(baseDatos.isChecked())
			{
				File tempDir = StorageUtils.getTempDirectory();
				File dbFile = getActivity().getDatabasePath("cuaderno.db");
				File targetFile = null;
				try
				{
					targetFile = AppUtils.copyDatabase(tempDir, dbFile);
				}
				catch(IOException e)
				{
					LogUtil.error(ContactoFragment.class.getSimpleName(), e);
				}
				if(targetFile != null) {
					// Attached as a file URI to the copy, not to the live database.
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(targetFile));
				}
			}
			
			// Without a host the intent is dropped silently.
			if(callback != null) {
				callback.startIntent(intent);
			}
		}
	}

	public void onCheckedChanged(CompoundButton group, boolean checked)
	{
		// Unticking shows nothing; only ticking opens the dialog.
		if(checked)
		{
			AlertDialog.Builder termsDialog = new AlertDialog.Builder(getActivity());

			termsDialog.setTitle(R.string.atencion);
			termsDialog.setMessage(R.string.about_contacto_database_terminos);
			// OK only closes the dialog and leaves the box ticked; Cancel runs a
			// ContactoClickListener built with this fragment.
			termsDialog.setPositiveButton(android.R.string.ok, null);
			termsDialog.setNegativeButton(android.R.string.cancel, new ContactoClickListener(this));
			Dialog dialog = termsDialog.show();
			// Links in the terms text become tappable; the message view may be absent, hence the
			// null check.
			View textView = dialog.findViewById(android.R.id.message);
			if(textView != null) {
				Linkify.addLinks((TextView)textView, Linkify.ALL);
			}
		}
	}
}
