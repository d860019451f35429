/*
 * Drives the options screen under Robolectric, reached the way a player reaches it. Each test
 * starts the device, launches the welcome screen, taps its options button and takes the activity
 * that tap started. The tests then tap one of the options buttons and answer the multiplication
 * gate through Screens. Finally they check what changed in the shared SingletonApp (scores, local
 * cache, ad helper) or which intent was started.
 */
package com.pelvirex.silabario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OptionsGameTest {

    SingletonApp app;
    OptionsGameActivity options;

    /**
     * The order matters: the device must be started before the app is read, and the options
     * activity exists only once the tap on the welcome screen has started it.
     */
    @Before
    public void openOptionsFromTheWelcomeScreen() {
        DeviceHost.startDevice();
        app = DeviceHost.app();
        WelcomeGameActivity welcome = (WelcomeGameActivity) DeviceHost.launch();
        DeviceHost.tap(welcome.findViewById(R.id.rl).findViewWithTag("buttonOptions"));
        options = (OptionsGameActivity) DeviceHost.nextStarted(welcome);
    }

    /**
     * Looks only inside the options layout, so an unknown tag gives null.
     */
    View button(String tag) {
        return options.layout.findViewWithTag(tag);
    }

    @Test
    public void optionsShowsItsThreeButtonsAndBackFinishesIt() {
        assertNotNull(button("buttonRemoveAds"));
        assertNotNull(button("buttonSuggestions"));
        assertNotNull(button("buttonInitScores"));
        DeviceHost.tap(button("backButton"));
        assertTrue(options.isFinishing());
    }

    @Test
    public void resetScoresAsksAgainOnAWrongAnswerAndEmptiesTheScoresOnTheRightOne() {
        // A score to erase, so a reset can be told apart from a gate that did nothing.
        app.score.setScore("ma", 80);
        DeviceHost.tap(button("buttonInitScores"));
        Dialog firstGate = Screens.latestDialog();

        // A wrong product does not act: a new gate dialog takes the old one's place and the 80
        // stays.
        Screens.answerParentalGate(false);
        assertNotSame(firstGate, Screens.latestDialog());
        assertTrue(Screens.latestDialog().isShowing());
        assertEquals(80, app.score.getScore("ma"));

        // The right product empties every score and confirms it with the localized
        // initScoresDoneText message.
        Screens.answerParentalGate(true);
        assertEquals(0, app.score.getAllScores().length());
        assertEquals(app.lg.gTxt("initScoresDoneText"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void suggestionsSendAnEmailWithTheSubjectAndTheDiagnosticFile() {
        DeviceHost.tap(button("buttonSuggestions"));
        Screens.answerParentalGate(true);

        // The email is wrapped in a chooser, so the send intent is read out of its EXTRA_INTENT.
        Intent chooser = shadowOf(options).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals(app.p.OptionsGameScene_SuggestionEmailSubject, email.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri diagnostic = email.getParcelableExtra(Intent.EXTRA_STREAM);
        // Without the read grant, the receiving app could not open the attached content URI.
        assertTrue((email.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The app's FileProvider serves the written report to the email app
        try (Cursor report = app.getContentResolver().query(diagnostic, null, null, null, null)) {
            assertTrue(report.moveToFirst());
            // A positive size shows the report was written before it was shared.
            assertTrue(report.getLong(report.getColumnIndex(OpenableColumns.SIZE)) > 0);
        }
    }

    @Test
    public void removeAdsStartsThePurchaseAndOnlyAReportedPurchaseRemovesTheAds() throws Exception {
        // Full scores on the first four levels put the app past the ad thresholds, so ads are
        // required before any purchase.
        for (String level : new String[]{"a", "e", "i", "o"}) {
            app.score.setScore(level, 100);
        }
        DeviceHost.tap(button("buttonRemoveAds"));
        Screens.answerParentalGate(true);
        // Gives billing setup time to finish and log under the MyIAP tag.
        DeviceHost.idle(1000);

        assertTrue(ShadowLog.getLogsForTag("MyIAP").stream().anyMatch(log -> log.msg.startsWith("Billing setup finished")));
        // Starting the purchase alone changes nothing: removeAds stays empty and ads are still
        // required.
        assertEquals("", app.localCache.getCacheValue("removeAds"));
        assertTrue(app.adHelper.isAdRequired());

        // Google Play reports the purchase to the app's listener
        Purchase purchase = new Purchase("{\"productId\":\"remove_ads\",\"purchaseState\":0,\"purchaseToken\":\"token\"}", "signature");
        // Only this OK response carrying a purchase writes purchased to the cache and turns the
        // ads off.
        options.myIAP.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));
        assertEquals("purchased", app.localCache.getCacheValue("removeAds"));
        assertFalse(app.adHelper.isAdRequired());
    }
}
