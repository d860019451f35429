/*
 * Plays the app's audio: a SoundPool for short effects and a single MediaPlayer for music that
 * each playMusic call replaces. Both look up sounds by raw resource name through getIdentifier.
 * stopFadeMusic lowers the music volume in small steps on a Timer thread until it reaches zero,
 * then stops the player. stopFader cancels such a fade and runs before any new track starts.
 */
package com.pelvirex.silabario.libUtils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Timer;
import java.util.TimerTask;

// ------------- Sound methods --------------
public class SKSoundHelper {

    String TAG = "SKSoundHelper";

    // Sound and Music
    SoundPool sp;
    Context context;
    MediaPlayer mp;
    /**
     * Volume used when music starts; fades also begin from this level.
     */
    float volumeNormal    = 0.8f;
    Timer faderTimer;
    /**
     * 30 steps per second over 2 seconds gives 60 volume steps, about one every 33 ms, since
     * 1000/30 is cut down to a whole number of milliseconds.
     */
    float faderVolumeAlterationsPerSecond = 30; // more results in greater smoothness
    float faderDurationSeconds = 2.0f;
    float faderCurrentStep = 0;

    public SKSoundHelper(Context context) {
        android.util.Log.i("SKSoundHelper", "SKSoundHelper initialization");
        this.context  = context;
        // Up to five effects can sound at once; the last argument is the sample-rate quality and
        // stays at 0.
        sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0); // 5 is max simultaneous sounds
    }

    /**
     * Returns the SoundPool id, or 0 when the load throws; playShortSound treats 0 as not loaded.
     * SoundPool loads asynchronously, so a sample played right after loading may not be ready yet.
     */
    public int loadShortSound(String soundFile) {
        android.util.Log.i(TAG, "loadShortSound loading " + soundFile);
        int resID = context.getResources().getIdentifier(soundFile, "raw", context.getPackageName());
        int soundID = 0;
        try {
            soundID = sp.load(context, resID, 1);
        } catch(Exception e) {
            final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            android.util.Log.e(TAG, "loadShortSound error for soundName: " + soundFile + " with exception: " + sw.toString());
        }
        android.util.Log.i(TAG, "loadShortSound loading " + soundFile + " with ID " + soundID);
        return soundID;
    }

    public void playShortSound(int soundID) {
        if (soundID == 0) {
            android.util.Log.e(TAG, "playShortSound - Sound not loaded");
        } else {
            android.util.Log.d(TAG, "playShortSound - Playing sound ID: " + soundID);
            // Full left and right volume, priority 0, no loop, normal playback rate.
            sp.play(soundID, 1, 1, 0, 0, 1);
        }
    }

    public void playMusic(String music) {
        android.util.Log.i(TAG, "playMusic playing " + music);

        int resID = context.getResources().getIdentifier(music, "raw", context.getPackageName());
        android.util.Log.i(TAG, "playMusic resID " + resID);
        // Each call stops a running fade, releases the previous player and creates a new one.
        // create() returns an already prepared player, so start() can follow directly.
        stopFader();
        if (mp != null) {
            mp.release();
        }
        mp = MediaPlayer.create(context,resID);
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mp.setVolume(volumeNormal, volumeNormal);
            mp.start();
        } catch(Exception e) {
            final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            android.util.Log.e(TAG, "playMusic error for soundName: " + music + " with exception: " + sw.toString());
        }
    }

    public void stopMusic() {
        android.util.Log.i(TAG, "stopMusic called");
        mp.stop();
    }

    public void stopFadeMusic() {
        if (mp != null && mp.isPlaying()) {
            // A fade already running is replaced by this one.
            stopFader();
            faderCurrentStep = 0;
            // A daemon Timer, so the fade steps run on a background thread and do not keep the
            // process alive.
            faderTimer = new Timer(true);
            TimerTask stopFade = new TimerTask() {
                @Override
                public void run() {
                    // With 60 steps the volume at step s is 0.8 * (60 - s) / 60, so it is 0.4 at
                    // step 30 and 0 at step 60. The next tick finds the step count past 60 and
                    // stops the player, about 2 seconds after the fade began.
                    float totalSteps = faderDurationSeconds * faderVolumeAlterationsPerSecond;
                    if (faderCurrentStep > totalSteps) {
                        mp.setVolume(0f, 0f);
                        mp.stop();
                        if (faderTimer != null) {
                            faderTimer.cancel();
                            if (faderTimer != null) {
                                faderTimer.purge();
                            }
                            faderTimer = null;
                            android.util.Log.i(TAG, "stopFade finished");
                        } else {
                            android.util.Log.i(TAG, "stopFade already finished");
                        }
                        return;
                    }
                    float newVolume =  ( volumeNormal * (totalSteps - faderCurrentStep)) / totalSteps;
                    mp.setVolume(newVolume, newVolume);
                    faderCurrentStep++;
                }
            };

            android.util.Log.i(TAG, "stopFade starting...");
            faderTimer.scheduleAtFixedRate(stopFade, (long) ((1 / faderVolumeAlterationsPerSecond) * 1000), (long) ((1 / faderVolumeAlterationsPerSecond) * 1000));
        }
    }

    /** Cancels the fade that is running, if any. */
    void stopFader() {
        if (faderTimer != null) {
            faderTimer.cancel();
            faderTimer.purge();
            faderTimer = null;
        }
    }

}
