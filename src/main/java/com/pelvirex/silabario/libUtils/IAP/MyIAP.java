/*
 * Wraps one BillingClient per instance, with this object as its purchases listener.
 * purchaseProduct starts a connection. Only when setup answers OK does queryAndLaunchPurchase look
 * up the single in-app product and open the billing flow over the stored activity. The outcome
 * arrives asynchronously in onPurchasesUpdated, which writes the cache flag for each purchased
 * remove-ads purchase and acknowledges it when needed. Nothing is returned to the caller; failures
 * only reach the log.
 */
package com.pelvirex.silabario.libUtils.IAP;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.pelvirex.silabario.SingletonApp;

import java.util.Collections;
import java.util.List;

/**
 * Buys the remove-ads product through Google Play Billing. Once billing reports it purchased,
 * "removeAds" = "purchased" is stored in the local cache, where AdHelper and the parental gates
 * read it.
 */
public class MyIAP implements PurchasesUpdatedListener {

    String TAG = "MyIAP";
    /**
     * The id looked up in the store and then matched against the SKUs of each returned purchase.
     */
    String removeAdsProductId = "remove_ads";

    Activity activity;
    SingletonApp app;
    BillingClient billingClient;

    public MyIAP(Activity activity) {
        this.activity = activity;
        app = (SingletonApp) activity.getApplicationContext();
        // Registering this object as listener routes every purchase update of this client to
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
    }

    /**
     * Connects to billing, looks the product up and opens the purchase flow; the result comes
     * back through onPurchasesUpdated.
     */
    public void purchaseProduct() {
        Log.i(TAG, "purchaseProduct: " + removeAdsProductId);
        // The connection is asynchronous, so the product query can only start from
        // onBillingSetupFinished, once the client is ready.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.i(TAG, "Billing setup finished with response code " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryAndLaunchPurchase();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.i(TAG, "Billing service disconnected");
            }
        });
    }

    void queryAndLaunchPurchase() {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(removeAdsProductId))
                .setType(BillingClient.SkuType.INAPP)
                .build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // An error code, a null list or an empty list all end in the log line below.
                // Otherwise the first detail, for the one id asked for, opens the flow.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && !skuDetailsList.isEmpty()) {
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build();
                    billingClient.launchBillingFlow(activity, flowParams);
                } else {
                    Log.e(TAG, "Product not found: " + removeAdsProductId + " - response code " + billingResult.getResponseCode());
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.i(TAG, "onPurchasesUpdated - response code " + billingResult.getResponseCode());
        // A failed or cancelled flow, or a null purchase list, leaves the cache unchanged.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            // A pending purchase is not paid yet; it comes back here once it is.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && purchase.getSkus().contains(removeAdsProductId)) {
                // The third argument true persists the flag; the helpers test shows such a value
                // coming back after the preferences are cleared.
                app.localCache.setCacheValue("removeAds", "purchased", true);
                Log.i(TAG, "Remove ads purchased");
                if (!purchase.isAcknowledged()) {
                    // Play refunds a purchase that is not acknowledged within three days.
                    AcknowledgePurchaseParams ackParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                    // The result is only logged; the cache flag is already set, whether or not the
                    // acknowledgement succeeds.
                    billingClient.acknowledgePurchase(ackParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult ackResult) {
                            Log.i(TAG, "Purchase acknowledged with response code " + ackResult.getResponseCode());
                        }
                    });
                }
            }
        }
    }
}
