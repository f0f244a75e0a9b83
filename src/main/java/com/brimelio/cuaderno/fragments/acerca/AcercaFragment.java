/*
 * Shows the about screen: the app name and version, a license text loaded in the background, and a
 * logo plus three social links that open web pages. The host activity must implement
 * IntentCallback; onAttach stores it and onDetach clears it. onClick builds an ACTION_VIEW intent
 * from the string resource tied to the tapped view and hands it to the host. onCreateView finds
 * the views that onActivityCreated later fills.
 */
package com.brimelio.cuaderno.fragments.acerca;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimelio.cuaderno.lite.R;
import com.brimelio.cuaderno.util.AppUtils;
import com.brimelio.cuaderno.util.FontUtil;

public class AcercaFragment extends Fragment implements View.OnClickListener
{
	private IntentCallback callback;

	private TextView versionView;

	private TextView licenseView;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		// Fails at attach time, so onClick can rely on the cast having been checked.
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
		// Cleared on detach; onClick checks for null and then does nothing.
		callback = null;
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_acerca, container, false);
		
		versionView = (TextView)view.findViewById(R.id.version);
		FontUtil.applyDefaultFont(versionView);
		licenseView = (TextView)view.findViewById(R.id.about_license);
		
		view.findViewById(R.id.logo).setOnClickListener(this);
		view.findViewById(R.id.about_twitter).setOnClickListener(this);
		view.findViewById(R.id.about_facebook).setOnClickListener(this);
		view.findViewById(R.id.about_gplus).setOnClickListener(this);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// The result is the app name, a space and the versionName; if the package info is missing,
		// only the name and the trailing space remain.
		StringBuilder builder = new StringBuilder(getString(R.string.app_name));
		builder.append(" ");
		PackageInfo packageInfo = AppUtils.getPackageInfo(getActivity());
		if(packageInfo != null) {
			builder.append(packageInfo.versionName);
		}
		versionView.setText(builder);
		
		// The loader sets licenseView's text when it finishes, with the asset's placeholder
		// replaced by the about_license string.
		new LicenciaLoader(getActivity().getAssets(),
			licenseView, getString(R.string.about_license)).execute();
	}

	public void onClick(View v)
	{
		Uri uri = null;
		if(v.getId() == R.id.logo) {
			uri = Uri.parse(getString(R.string.about_contact_web));
		} else if(v.getId() == R.id.about_twitter) {
			uri = Uri.parse(getString(R.string.about_contact_twitter));
		} else if(v.getId() == R.id.about_facebook) {
			uri = Uri.parse(getString(R.string.about_contact_facebook));
		} else if(v.getId() == R.id.about_gplus) {
			uri = Uri.parse(getString(R.string.about_contact_gplus));
		}
		
		// A tap on an unmatched view, or after detach, starts nothing.
		if(callback != null && uri != null)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW,
				uri);
			callback.startIntent(intent);
		}
	}
}
