// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the listener of an
// interstitial, with the callbacks that AdHelper overrides. Not the SDK's code.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdOpened() {}

    public void onAdLeftApplication() {}

    public void onAdClosed() {}
}
