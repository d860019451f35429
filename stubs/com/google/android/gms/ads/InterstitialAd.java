// Stand-in for the Google Mobile Ads SDK, which no registry here serves, and for its ad service:
// loadAd loads a blank ad at once, and show() opens and closes it. Not the SDK's code.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener adListener = new AdListener() {};
    private boolean loaded = false;

    public InterstitialAd(Context context) {
    }

    /** Every ad unit gets the same blank ad here. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
        adListener.onAdLoaded();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** An ad is shown once: it is spent when it closes. */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        adListener.onAdOpened();
        adListener.onAdClosed();
    }
}
