/*
 * Runs one round of the vowel game. VoyelGameLogic supplies the row's images and the vowel to
 * find; this activity lays out the buttons, speaks through app.spk and plays sounds through
 * app.sp. Control alternates between the touch listeners and the main-thread handler: each spoken
 * prompt makes the row clickable, and each touch makes it unclickable until the next prompt. The
 * round ends in endRound after a right answer once playedVoyels reaches playedVoyelsMax. The back
 * button clears pending handler steps and calls stopFadeMusic and spk.flush before finishing.
 */
package com.pelvirex.silabario;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvirex.silabario.libUtils.ImageHelper;
import com.pelvirex.silabario.libUtils.SKBravo;
import com.pelvirex.silabario.libUtils.SKButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Vowel game screen: the current vowel is spoken and the player touches its image in a row of
 * image buttons (the deck of VoyelGameLogic). After playedVoyelsMax vowels the score is shown and
 * saved.
 */
public class VoyelGameActivity extends AppCompatActivity {

    Context context;
    VoyelGameLogic voyelGame;
    SKBravo bravoFrame;
    RelativeLayout layout;
    SingletonApp app;
    String TAG = "VoyelGameActivity";
    Parameters p = new Parameters();
    /**
     * soundErrorId is the id that loadShortSound returns in onCreate; it is replayed on every
     * wrong touch.
     */
    int marginSize, soundErrorId;
    /**
     * Filled in onCreate in the order of playingSounds; setImageButtonsClickable walks the whole
     * list.
     */
    List<SKButton> imageButtons = new ArrayList<>();
    /**
     * Runs the delayed steps (the next vowel); the back button removes what is still queued.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        layout = findViewById(R.id.rl);

        app = ((SingletonApp) this.getApplicationContext());
        context = getApplicationContext();

        marginSize = Math.round(app.screenHeight / 20);
        // The level's colour under the TEST-level rule, shared by the back button, the image
        // borders and the bravo frame.
        int levelColor = app.getLevelColor(app.levelToLearn, app.gameLevels);

        voyelGame = new VoyelGameLogic(context);

        // App logo (top-right)
        ImageView eduLogo = new ImageView(this);
        ImageHelper eduLogoImg = new ImageHelper(p.imageAppLogoFileName, marginSize * 20, marginSize * 2, context);
        eduLogo.setImageBitmap(eduLogoImg.scaledBitmap);
        layout.addView(eduLogo);
        eduLogo.setY(marginSize);
        eduLogo.setX(app.screenWidth - marginSize - eduLogoImg.sWidth);

        // Back button (top-left)
        final SKButton backButton = new SKButton(Math.round(app.screenHeight / 30), Math.round(app.screenHeight / 150), levelColor, Math.round(app.screenHeight / 120), context);
        layout.addView(backButton);
        backButton.setX(marginSize);
        backButton.setY(marginSize);
        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (backButton.isClickable() && backButton.isEnabled()) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        backButton.pressed();
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        backButton.unpressed();
                        // Queued prompts are removed first, so speakCurrentVoyelRunnable cannot
                        // speak or re-enable the row after finish.
                        handler.removeCallbacksAndMessages(null);
                        app.sp.stopFadeMusic();
                        app.spk.flush();
                        finish();
                    }
                }
                return true;
            }
        });

        // Image buttons in one centred row at mid-height, each at most a third of the screen high
        int nbImages = voyelGame.playingSounds.size();
        int spacing = marginSize;
        // The width is the free width split among the images, capped at a third of the screen
        // height. Example: 4 images on 1280 by 800 with a margin of 40 give (1280 - 200) / 4 =
        // 270, capped at 266. The row is then 4 * 266 + 3 * 40 = 1184 wide, starts at (1280 -
        // 1184) / 2 = 48, and its top is 400 - 133 = 267.
        int buttonWidth = Math.min((app.screenWidth - spacing * (nbImages + 1)) / nbImages, app.screenHeight / 3);
        int rowX = (app.screenWidth - nbImages * buttonWidth - (nbImages - 1) * spacing) / 2;
        for (int i = 0; i < nbImages; i++) {
            final SKButton imageButton = new SKButton(voyelGame.playingSounds.get(i), levelColor, buttonWidth,
                    Math.round(app.screenHeight / 130), Math.round(buttonWidth / 20), context);
            layout.addView(imageButton);
            imageButton.setX(rowX + i * (buttonWidth + spacing));
            imageButton.setY(app.screenHeight / 2 - buttonWidth / 2);
            // The row starts unclickable; the first prompt, posted one second later, enables it.
            imageButton.setClickable(false);
            imageButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (imageButton.isClickable() && imageButton.isEnabled()) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            imageButton.pressed();
                        } else if (event.getAction() == MotionEvent.ACTION_UP) {
                            imageButton.unpressed();
                            imageButtonAction((String) imageButton.getTag());
                        }
                    }
                    return true;
                }
            });
            imageButtons.add(imageButton);
        }

        // Bravo frame, scaled to zero until the round ends
        bravoFrame = new SKBravo(levelColor, app.lg.gTxt("Syllable") + ": " + voyelGame.learningVoyel,
                app.lg.gTxt("Score") + ": 0", app.screenWidth, app.screenHeight, context);
        layout.addView(bravoFrame);
        // Measuring with 0, 0 uses an unspecified spec, so the frame reports its own size before
        // layout and can be centred right away.
        bravoFrame.measure(0, 0);
        bravoFrame.setX(Math.round((app.screenWidth / 2) - (bravoFrame.getMeasuredWidth() / 2)));
        bravoFrame.setY(Math.round((app.screenHeight / 2) - (bravoFrame.getMeasuredHeight() / 2)));
        // Scaled to zero rather than hidden, so endRound only has to animate the scale back to 1.
        bravoFrame.setScaleX(0);
        bravoFrame.setScaleY(0);

        soundErrorId = app.sp.loadShortSound("sound_error");

        // The first prompt waits one second after the screen is built.
        handler.postDelayed(speakCurrentVoyelRunnable, 1000);
    }

    /**
     * Right image: its word is spoken, then the next vowel. Wrong image: the error sound and the
     * touched image's word, then the same vowel again.
     */
    void imageButtonAction(String imageName) {
        // Disabled before anything is spoken, so further touches during the answer are ignored
        // until the next prompt re-enables the row.
        setImageButtonsClickable(false);
        String word = voyelGame.wordImage(imageName);
        if (voyelGame.isVoyelInRightImage(imageName)) {
            app.spk.speakText(word, "normal");
            // The round ends on the answer that brings the count to the maximum. No prompt is
            // posted after it, so the row stays unclickable under the bravo frame.
            if (voyelGame.playedVoyels >= voyelGame.playedVoyelsMax) {
                endRound();
                return;
            }
        } else {
            app.sp.playShortSound(soundErrorId);
            app.spk.speakText(word, "normal");
        }
        // Both a wrong answer and a non-final right one lead here; the prompt speaks whatever
        // image correctImage gives at that time.
        handler.postDelayed(speakCurrentVoyelRunnable, 1500);
    }

    /**
     * Saves the score as a finished word-game level does and shows the bravo frame.
     */
    void endRound() {
        // playingScore is rounded for storage and display, while the unrounded value selects the
        // applause sound below.
        int score = Math.round(voyelGame.playingScore);
        app.score.setScore(voyelGame.learningVoyel, score);
        Log.i(TAG, "Level completed - Voyel: " + voyelGame.learningVoyel + " - Score: " + score);
        // LastLevel and letterCase are stored as text in the local cache alongside the score.
        app.localCache.setCacheValue("LastLevel", String.valueOf(voyelGame.learningLevel));
        app.localCache.setCacheValue("letterCase", app.letterCase);

        bravoFrame.updateScore(score);
        bravoFrame.bringToTop();
        app.sp.playMusic(bravoFrame.bravoSound(voyelGame.playingScore));
        // Grows from scale 0 to 1 over actionsSpeed * 2, which is 1000 ms with the shown setting.
        ObjectAnimator.ofPropertyValuesHolder(bravoFrame, PropertyValuesHolder.ofFloat("scaleX", 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1f)).setDuration(p.actionsSpeed * 2).start();
    }

    void setImageButtonsClickable(boolean clickable) {
        for (SKButton imageButton : imageButtons) {
            imageButton.setClickable(clickable);
        }
    }

    /**
     * Speaks the sound of the current correct image, then makes the row clickable. Posted from
     * onCreate and after each non-final answer.
     */
    Runnable speakCurrentVoyelRunnable = new Runnable() {
        @Override
        public void run() {
            app.spk.speakText(voyelGame.soundVoyelImage(voyelGame.correctImage()), "normal");
            setImageButtonsClickable(true);
        }
    };
}
