/*
 * Checks the application's helpers under Robolectric with native graphics: scores and their
 * counters, the local cache, the texts, the ad rule, the review prompt, the parental gate, the
 * music player and the diagnostic report. Each test works on the shared SingletonApp and its
 * helpers, and reads state back through a new helper or the cache. reviewPromptOnStart launches
 * the start screen and waits long enough for a delayed prompt, returning only a dialog that is
 * new.
 */
package com.pelvirex.silabario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;

import com.pelvirex.silabario.libUtils.DiagnosticHelper;
import com.pelvirex.silabario.libUtils.LocalCacheHelper;
import com.pelvirex.silabario.libUtils.ParentalGateHelper;
import com.pelvirex.silabario.libUtils.ScoreHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpersTest {

    SingletonApp app = DeviceHost.app();

    @Test
    public void scoresCountEveryWriteAndEachNewLabelAndOutliveTheProcess() {
        // Three writes on two labels: the write count becomes 3, the distinct count 2, and the
        // later score of "ma" replaces the earlier one.
        app.score.setScore("ma", 50);
        app.score.setScore("ma", 80);
        app.score.setScore("pa", 10);

        // A new ScoreHelper reads back from storage, standing in for a restart of the process.
        ScoreHelper restarted = new ScoreHelper(app);
        assertEquals(80, restarted.getScore("ma"));
        assertEquals(0, restarted.getScore("lo"));
        assertEquals(3, restarted.getScoreSetCount());
        assertEquals(2, restarted.getScoresDifferentCount());

        // The scores go back to 0 but both counters keep their values, as the asserts below show.
        restarted.resetAllScores();
        restarted = new ScoreHelper(app);
        assertEquals(0, restarted.getScore("ma"));
        assertEquals("the counters stay", 3, restarted.getScoreSetCount());
        assertEquals(2, restarted.getScoresDifferentCount());
    }

    @Test
    public void aPersistedCacheValueComesBackAfterThePreferencesAreCleared() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LocalCacheHelper cache = new LocalCacheHelper(app);
        cache.setCacheValue("removeAds", "purchased", true);
        cache.setCacheValue("LastLevel", "6");
        assertFalse("keys are stored encoded", app.getSharedPreferences(LocalCacheHelper.PREFS_NAME, 0).contains("removeAds"));

        cache.clearCache();
        // After clearCache, a plain read is empty and a persistent read restores the value, after
        // which the plain read finds it again. A value set without persistence is lost.
        assertEquals("", cache.getCacheValue("removeAds"));
        assertEquals("purchased", cache.getCacheValue("removeAds", true));
        assertEquals("purchased", cache.getCacheValue("removeAds"));
        assertEquals("", cache.getCacheValue("LastLevel", true));
    }

    @Test
    public void textsComeFromTheLearningLanguageAndAnUnsupportedOneFallsBackToEnglish() {
        // The Spanish default gives "Volver", and an unknown key gives an empty string.
        assertEquals("Volver", app.lg.gTxt("buttonBack"));
        assertEquals("", app.lg.gTxt("noSuchKey"));

        // An unsupported language falls back to English, and "en" is stored under the
        // current-language key.
        app.lg.setLangCurrent("de");
        assertEquals("Back", app.lg.gTxt("buttonBack"));
        assertEquals("en", app.localCache.getCacheValue(app.p.LangHelper_appCurrentLangCacheKey));
    }

    @Test
    public void adsAreRequiredOnceSixLevelsAreCompletedUntilRemoveAdsIsPurchased() {
        // Five writes of the same label leave ads off; the sixth turns them on.
        for (int i = 0; i < 5; i++) {
            app.score.setScore("a", 100);
        }
        assertFalse(app.adHelper.isAdRequired());
        app.score.setScore("a", 100);
        assertTrue(app.adHelper.isAdRequired());

        // The purchase flag turns ads off again whatever the count.
        app.localCache.setCacheValue("removeAds", "purchased");
        assertFalse(app.adHelper.isAdRequired());
    }

    /** Opens the welcome screen and waits for its review prompt; gives the prompt, or null. */
    AlertDialog reviewPromptOnStart() {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        DeviceHost.launch();
        // 4.5 seconds of main-looper time let a delayed prompt appear.
        DeviceHost.idle(4500);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // Comparing with the dialog from before the launch separates a new prompt from an older
        // one.
        return prompt == before ? null : prompt;
    }

    @Test
    public void theReviewIsAskedAtTheListedCountsAtMostOnceAWeekAndNotAfterItWasAccepted() {
        // Two distinct labels; 2 is not among the counts 3, 8, 15 and 25, while a third label
        // reaches 3.
        for (String level : new String[]{"a", "e"}) {
            app.score.setScore(level, 100);
        }
        assertNull("2 is not a listed count", reviewPromptOnStart());
        app.score.setScore("i", 100);
        assertNotNull(reviewPromptOnStart());
        assertNull("the same week", reviewPromptOnStart());

        // A last-prompt date eight days back, in yyyy-MM-dd form, lifts the once-a-week limit.
        String eightDaysAgo = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000));
        app.localCache.setCacheValue(app.p.ReviewHelper_reviewLastPopupDateKey, eightDaysAgo);
        AlertDialog prompt = reviewPromptOnStart();
        // The negative button accepts the review: it records reviewAccessed as "true" and starts
        // the store page of the app.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        DeviceHost.idle(100);
        assertEquals("true", app.localCache.getCacheValue(app.p.ReviewHelper_reviewAccessedKey));
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=com.pelvirex.silabario", store.getDataString());

        // Once accepted, no prompt returns, even with an old date.
        app.localCache.setCacheValue(app.p.ReviewHelper_reviewLastPopupDateKey, eightDaysAgo);
        assertNull(reviewPromptOnStart());
    }

    @Test
    public void theAdGateIsSkippedOncePurchasedAndItsCancelLeavesTheGame() {
        Activity activity = DeviceHost.launch();
        app.localCache.setCacheValue("removeAds", "purchased");
        // With the purchase flag set, no dialog is shown at all.
        new ParentalGateHelper(activity).forAds("title", "text", "cancel", "ad");
        assertNull(ShadowDialog.getLatestDialog());

        app.localCache.setCacheValue("removeAds", "");
        new ParentalGateHelper(activity).forAds("title", "text", "cancel", "ad");
        androidx.appcompat.app.AlertDialog gate = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // In this gate, choosing list item 3 finishes the activity.
        gate.getListView().performItemClick(null, 3, 3);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newMusicReplacesThePlayerAndTheFadeBeforeItAndASecondFadeReplacesTheFirst() throws InterruptedException {
        // Makes the raw sounds playable and reports the speech engine as started.
        DeviceHost.startDevice();
        app.sp.playMusic("sound_applause_short");
        MediaPlayer first = Screens.field(app.sp, "mp");
        // A fade is started and new music follows: the first player ends released, and the old
        // fade must not stop the second player.
        app.sp.stopFadeMusic();
        app.sp.playMusic("sound_applause_long");
        MediaPlayer second = Screens.field(app.sp, "mp");
        assertEquals("the first player is released", ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // The two-second fade of the first music would have ended by now
        Thread.sleep(2500);
        assertTrue(second.isPlaying());
        // The second player still has volume 0.8 after the old fade's time has passed.
        assertEquals(0.8f, shadowOf(second).getLeftVolume(), 0f);

        // A second fade replaces the first, and three seconds later the music has stopped.
        app.sp.stopFadeMusic();
        app.sp.stopFadeMusic();
        Thread.sleep(3000);
        assertFalse(second.isPlaying());
        app.sp.playMusic("sound_applause_medium");
        MediaPlayer third = Screens.field(app.sp, "mp");
        Thread.sleep(200);
        assertTrue("no fade is left running", third.isPlaying());
    }

    @Test
    public void theDiagnosticReportsTheAppStatusAndKeepsTheEndOfALongLog() {
        app.localCache.setCacheValue("LastLevel", "6");
        DiagnosticHelper diagnostic = new DiagnosticHelper(app);
        // The report includes the cached LastLevel.
        assertTrue(diagnostic.collectDiagnosticString().contains("lastLevel: 6"));
        // The pid file gives this process's pid, and a missing file gives "?NotFound?".
        assertEquals(String.valueOf(android.os.Process.myPid()), diagnostic.extractPidFromFile("tmpPidFile"));
        assertEquals("?NotFound?", diagnostic.extractPidFromFile("tmpPidFileBak"));

        // A log within the limit is returned unchanged. A longer one keeps its last 4 characters
        // after a truncation marker, so "abcdefghij" becomes the marker plus "ghij".
        assertEquals("abcd", diagnostic.truncLog("abcd", 4));
        assertEquals("...TRUNCATED...\nghij", diagnostic.truncLog("abcdefghij", 4));
    }
}
