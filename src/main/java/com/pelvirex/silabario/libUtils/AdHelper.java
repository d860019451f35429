/*
 * Decides whether to show an AdMob interstitial and keeps one preloaded so it can be shown without
 * waiting. Ads are required when a test flag forces them, or when the cached "removeAds" value is
 * not "purchased" and either completed-level count from the app score reaches its configured
 * threshold. The adMobInterstitial and adMobLoading fields are shared between the preload step and
 * the listener callbacks, so at most one load request runs at a time. Closing an ad starts the
 * optional actionWhenAdClosedAction animation and then requests the next ad.
 */
package com.pelvirex.silabario.libUtils;

import android.animation.AnimatorSet;
import android.content.Context;
import android.util.Log;

import com.pelvirex.silabario.Parameters;
import com.pelvirex.silabario.SingletonApp;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdHelper {

    Parameters p = new Parameters();

    String TAG = "AdHelper";

    Context context;
    /**
     * Null until the first preload and again after disableAd; replaced only when it is neither
     * loaded nor still loading.
     */
    InterstitialAd adMobInterstitial;
    // true from a load request until the ad is loaded or fails to load
    boolean adMobLoading = false;
    // animation started once the AdMob interstitial is closed
    public AnimatorSet actionWhenAdClosedAction;

    SingletonApp app;

    //Constructor
    public AdHelper(Context context) {
        this.context = context;

        //fetch the app data
        app = (SingletonApp)context.getApplicationContext();

        // preload the AdMob ad if needed
        if (isAdRequired()) {
            preloadAdMobInterstitial();
        }

    }

    /**
     * Either threshold is enough. For example, if the any-levels threshold is 3, a third completed
     * level turns ads on even when the different-levels count is still below its own threshold.
     */
    public boolean isAdRequired() {
        boolean result = false;

        // check if forced to display ads
        if (p.AdHelper_ForceAdsTest) {
            result = true;
            Log.i(TAG,"isAdRequired - ForceAdsTest: " + String.valueOf(p.AdHelper_ForceAdsTest) );
        } else {
            String cacheValueRemoveAds = app.localCache.getCacheValue("removeAds");
            Log.d(TAG, "isAdRequired - cacheValueRemoveAds: " + cacheValueRemoveAds);

            // remove ads not purchased: show ads depending on config parameters
            if (!cacheValueRemoveAds.equals("purchased") && (app.score.getScoreSetCount() >= p.AdHelper_ShowAdsAfterCompletedAnyLevels || app.score.getScoresDifferentCount() >= p.AdHelper_ShowAdsAfterCompletedDiffLevels)) {
                result = true;
                Log.i(TAG, "isAdRequired?true");

            } else {
                Log.i(TAG, "isAdRequired?false");
            }
        }
        return result;
    }

    /**
     * Has a side effect: when no ad is ready it starts a preload, so a later call can return true.
     */
    public boolean isAdAvailable() {
        // Check if AdMobInterstitials available
        boolean result = false;
        if (adMobInterstitial != null && adMobInterstitial.isLoaded()) {
            result = true;
            Log.d(TAG, "AdHelper - adMob available");
        } else{
            Log.d(TAG, "AdHelper - adMob NOT available");

            //try to preload the add already
            preloadAdMobInterstitial();
        }

        Log.i(TAG,"isAdAvailable?" + String.valueOf(result) + " - AdMob:" + String.valueOf(result));
        return result;
    }


    /**
     * Rechecks isAdRequired on each call. When no ad is loaded, nothing is shown and only a
     * preload is attempted.
     */
    public void showAds() {
        if (isAdRequired()) {
            //Check adMobInterstitials
            if (adMobInterstitial == null) {
                Log.i(TAG, "AdMod adMobInterstitial null");
            } else if (adMobInterstitial.isLoaded()) {
                //SHOWING THE Ad!
                Log.d(TAG, "Showing AdMob insterstitial...");
                adMobInterstitial.show();
            }
            //Pre-load the AdMob ad to avoid waiting the load when calling the next ad
            preloadAdMobInterstitial();
        }
    }

    /**
     * The test flag turns preloading off completely, so adMobInterstitial stays null and
     * isAdAvailable keeps returning false.
     */
    void preloadAdMobInterstitial() {
        if (!p.AdHelper_ForceDisablePreloadAdsTestAdMob) {
            // A new InterstitialAd replaces an ad that is neither loaded nor still loading.
            if (adMobInterstitial == null || (!adMobInterstitial.isLoaded() && !adMobLoading)) {
                adMobInterstitial = new InterstitialAd(context);
                adMobInterstitial.setAdUnitId(p.AdHelper_adMobKey);
                adMobInterstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        AdMob_onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        AdMob_onAdFailedToLoad(errorCode);
                    }

                    @Override
                    public void onAdOpened() {
                        AdMob_onAdOpened();
                    }

                    @Override
                    public void onAdLeftApplication() {
                        AdMob_onAdLeftApplication();
                    }

                    @Override
                    public void onAdClosed() {
                        AdMob_onAdClosed();
                    }
                });
                AdRequest adRequestAdMob = new AdRequest.Builder()
                        .build();
                // This is set before loadAd so that calls made while the request is pending skip
                // creating a second instance. Only the loaded and failed callbacks clear it.
                adMobLoading = true;
                adMobInterstitial.loadAd(adRequestAdMob);
            }
        }
    }

    /**
     * The effect lasts only until the next preload, which isAdAvailable, showAds or an ad closing
     * can start, and which creates a fresh instance.
     */
    public void disableAd(){adMobInterstitial = null;}


    //AdMob LISTENERS
    void AdMob_onAdLoaded() {adMobLoading = false; Log.i(TAG,"Admob ad received and loaded");}
    void AdMob_onAdFailedToLoad(int errorCode) {adMobLoading = false; Log.i(TAG,"Admob failed to receive ad with errorCode: " + String.valueOf(errorCode));}
    void AdMob_onAdOpened() {Log.d(TAG,"AdMob Ad showed");}
    void AdMob_onAdLeftApplication() {Log.i(TAG,"Admob ad touched");}
    /**
     * The follow-up animation starts before the next ad is requested. A new instance is created
     * only if the closed one no longer reports itself as loaded.
     */
    void AdMob_onAdClosed() {
        Log.i(TAG,"Admob ad closed");
        if (actionWhenAdClosedAction !=null ) {
            // trigger actionAfterAdClosedAnimation
            actionWhenAdClosedAction.start();
        }
        preloadAdMobInterstitial();
    }

}
