package com.pelvirex.silabario;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.List;

/**
 * Plays the parts of a device that Robolectric leaves to whoever drives the app: the speech
 * engine's start, the media player's knowledge of the app's sounds, the clock and the finger.
 */
final class DeviceHost {

    private DeviceHost() {}

    static SingletonApp app() {
        return (SingletonApp) RuntimeEnvironment.getApplication();
    }

    /**
     * The sounds of res/raw become playable media, the speech engine reports that it started, and
     * a file:// URI that leaves the app throws, as Android does for apps that target SDK 24 or more.
     */
    static void startDevice() {
        StrictMode.enableDeathOnFileUriExposure();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
        shadowOf(speechEngine()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    static TextToSpeech speechEngine() {
        return ShadowTextToSpeech.getLastTextToSpeechInstance();
    }

    static List<String> spoken() {
        return shadowOf(speechEngine()).getSpokenTextList();
    }

    /** The launcher activity of the manifest, created and shown as Android does. */
    static Activity launch() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return startActivity(launcher);
    }

    /** Creates and shows the activity that an intent names. */
    static Activity startActivity(Intent intent) {
        try {
            Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(activityClass, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Creates and shows the activity that the given one started last. */
    static Activity nextStarted(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("no activity was started");
        }
        return startActivity(intent);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger goes down on the view and up again, at (x, y) on the screen. */
    static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    static void tap(View view) {
        tap(view, view.getX() + 1, view.getY() + 1);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
