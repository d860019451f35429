/*
 * Tests the voyel game in two ways. One test plays it through the screens, from the welcome
 * table's Learn button to the saved score and the bravo frame. The other tests call VoyelGameLogic
 * directly to pin down its scoring and how often the learning voyel comes back. The screen test
 * reads state straight off the activity and its logic, the spoken texts through DeviceHost, and
 * the sound pool through Screens.field.
 */
package com.pelvirex.silabario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.media.SoundPool;
import android.view.View;

import com.pelvirex.silabario.libUtils.SKAnimatedImage;
import com.pelvirex.silabario.libUtils.SKButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoyelGameTest {

    SingletonApp app;

    @Before
    public void startDevice() {
        DeviceHost.startDevice();
        app = DeviceHost.app();
    }

    VoyelGameActivity learnVoyel(WelcomeGameActivity welcome, int level) {
        Screens.learnLevel(welcome, level);
        return (VoyelGameActivity) DeviceHost.nextStarted(welcome);
    }

    /**
     * Returns the first button whose tag is the image of the voyel in play, or, when right is
     * false, the first whose tag is not; the error means the deck has no such button.
     */
    static SKButton imageButton(VoyelGameActivity game, boolean right) {
        for (SKButton button : game.imageButtons) {
            if (button.getTag().equals(game.voyelGame.correctImage()) == right) {
                return button;
            }
        }
        throw new AssertionError("no such image in the deck");
    }

    @Test
    public void aVoyelLevelIsPlayedFromTheWelcomeScreenToItsScore() {
        WelcomeGameActivity welcome = (WelcomeGameActivity) DeviceHost.launch();
        // Level 3 deals three images and level 5 deals five.
        assertEquals(3, learnVoyel(welcome, 3).imageButtons.size());

        VoyelGameActivity game = learnVoyel(welcome, 5);
        VoyelGameLogic logic = game.voyelGame;
        assertEquals("u", logic.learningVoyel);
        assertEquals(5, game.imageButtons.size());
        // After the pause, the last thing spoken is the voyel being learned.
        DeviceHost.idle(1500);
        assertEquals("u", DeviceHost.spoken().get(DeviceHost.spoken().size() - 1));

        SKButton wrong = imageButton(game, false);
        // A wrong tap counts no play, plays the error sound from the pool held in app.sp, and
        // speaks the word of the image tapped.
        DeviceHost.tap(wrong);
        assertEquals(0, logic.playedVoyels);
        assertTrue(shadowOf((SoundPool) Screens.field(app.sp, "sp")).wasResourcePlayed(R.raw.sound_error));
        assertTrue(DeviceHost.spoken().contains(logic.wordImage((String) wrong.getTag())));
        // Lets the feedback end before the next tap.
        DeviceHost.idle(2000);

        // Each right tap counts exactly one play, until playedVoyelsMax is reached.
        while (logic.playedVoyels < logic.playedVoyelsMax) {
            int played = logic.playedVoyels;
            DeviceHost.tap(imageButton(game, true));
            assertEquals(played + 1, logic.playedVoyels);
            DeviceHost.idle(2000);
        }

        // Found after a miss first (0.5), then 19 first-try hits: 19.5 * 100 / 20
        assertEquals(98, app.score.getScore("u"));
        // The level number is cached as text, and WelcomeGameLogic reads it back as the start
        // level.
        assertEquals("5", app.localCache.getCacheValue("LastLevel"));
        assertEquals(View.VISIBLE, game.bravoFrame.getVisibility());
        assertEquals(1f, game.bravoFrame.getScaleX(), 0f);
        View applause = game.bravoFrame.getChildAt(game.bravoFrame.getChildCount() - 1);
        assertTrue(applause instanceof SKAnimatedImage);
        assertEquals("every frame of the applause", 3, ((AnimationDrawable) applause.getBackground()).getNumberOfFrames());
        // The welcome table, drawn again, shows the new score.
        assertTrue(Screens.draw(welcome.tableLevels).texts.contains("98%"));
    }

    VoyelGameLogic roundOn(String voyel, int level) {
        // Both values must be in place before the logic is built from the app.
        app.syllableTitleToLearn = voyel;
        app.levelToLearn = level;
        return new VoyelGameLogic(app);
    }

    @Test
    public void aFirstTryHitScoresOneAndAHitAfterMissesScoresHalf() {
        VoyelGameLogic round = roundOn("u", 5);
        String rightImage = round.correctImage();
        assertTrue(round.isVoyelInRightImage(rightImage));
        assertEquals(1f, round.learningNbSuccess, 0f);
        assertEquals(0f, round.learningNbFailures, 0f);

        String voyel = round.currentPlayVoyel;
        // Takes the first dealt image, or the second if the first is the right one, so every tap
        // with it is a miss.
        String wrongImage = round.playingSounds.get(0).equals(round.correctImage()) ? round.playingSounds.get(1) : round.playingSounds.get(0);
        // The first miss costs nothing, the second costs one failure and the third costs none,
        // while the voyel stays the same.
        round.isVoyelInRightImage(wrongImage);
        assertEquals("a miss keeps the voyel", voyel, round.currentPlayVoyel);
        assertEquals(0f, round.learningNbFailures, 0f);
        round.isVoyelInRightImage(wrongImage);
        assertEquals("the second miss counts one failure", 1f, round.learningNbFailures, 0f);
        round.isVoyelInRightImage(wrongImage);
        assertEquals("a third miss adds nothing", 1f, round.learningNbFailures, 0f);
        // A hit after misses adds half a success and half a failure: 1 + 0.5 each, and 1.5 * 100 /
        // 20 = 7.5 as the score.
        assertTrue(round.isVoyelInRightImage(round.correctImage()));
        assertEquals(1.5f, round.learningNbSuccess, 0f);
        assertEquals(1.5f, round.learningNbFailures, 0f);
        assertEquals(2, round.playedVoyels);
        assertEquals(1.5f * 100 / 20, round.playingScore, 0.001f);
    }

    @Test
    public void theLearningVoyelComesMoreOftenAfterTwoFirstTryHitsAndLessAfterAMiss() {
        VoyelGameLogic round = roundOn("u", 5);
        String learningImage = round.correctImage();
        String otherImage = round.playingSounds.get(0).equals(learningImage) ? round.playingSounds.get(1) : round.playingSounds.get(0);

        round.isVoyelInRightImage(learningImage);
        assertEquals(2, round.learningVoyelOutOfFrequency);
        // Puts the learning voyel back in play, so the same image is right again.
        round.currentPlayVoyel = "u";
        round.isVoyelInRightImage(learningImage);
        assertEquals(3, round.learningVoyelOutOfFrequency);

        round.currentPlayVoyel = "u";
        // A miss lowers the frequency by one, but never below 2.
        round.isVoyelInRightImage(otherImage);
        assertEquals(2, round.learningVoyelOutOfFrequency);
        round.isVoyelInRightImage(otherImage);
        assertEquals("never below 2", 2, round.learningVoyelOutOfFrequency);
    }
}
