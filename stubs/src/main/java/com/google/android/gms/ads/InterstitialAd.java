// Stand-in for Google Mobile Ads (not rebuilt here): no ad server is asked. loadAd reports a loaded (empty) ad
// on the main thread, and show() opens and at once closes it, so the app's listener runs its whole path.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private AdListener listener = new AdListener() { };

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoaded();
            }
        });
    }

    /**
     * Runs even before loadAd; the real show() then shows nothing.
     */
    public void show() {
        listener.onAdOpened();
        listener.onAdClosed();
    }
}
