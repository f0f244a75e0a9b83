/*
 * Interstitial ad callbacks for InicioActivity: the ad is shown as soon as it loads, and closing
 * it or a load failure continues with showTaskOrDemo(false).
 */
package com.brimelio.cuaderno;

import com.google.android.gms.ads.AdListener;

final class InicioAdListener extends AdListener
{
	final InicioActivity activity;

	InicioAdListener(InicioActivity activity) {
		this.activity = activity;
	}

	public final void onAdClosed()
	{
		activity.showTaskOrDemo(false);
	}

	public final void onAdFailedToLoad(int error)
	{
		activity.showTaskOrDemo(false);
	}

	public final void onAdLeftApplication()
	{
		super.onAdLeftApplication();
	}

	public final void onAdOpened()
	{
		super.onAdOpened();
	}

	public final void onAdLoaded()
	{
		activity.interstitialAd.show();
	}
}
