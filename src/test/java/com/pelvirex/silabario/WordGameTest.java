/*
 * Plays word levels through the screens: a level is chosen on the welcome table, and syllable
 * buttons are tapped into the holder in a right or wrong order. placeSyllables finds each button
 * by the logic's syllable for the button's position, then waits out the check and the next word,
 * so tests read the logic's counters and spoken texts afterwards. Other tests check where the
 * holder answers taps below a bar, the geometry of a button's sound icon, and that past the ad
 * thresholds a game waits behind the parental gate and the ad.
 */
package com.pelvirex.silabario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.graphics.drawable.LayerDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.pelvirex.silabario.libUtils.SKButton;
import com.pelvirex.silabario.libUtils.SKHolderView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WordGameTest {

    SingletonApp app;
    WelcomeGameActivity welcome;

    @Before
    public void openWelcomeScreen() {
        DeviceHost.startDevice();
        app = DeviceHost.app();
        welcome = (WelcomeGameActivity) DeviceHost.launch();
    }

    WordGameActivity learnLevel(int level) {
        Screens.learnLevel(welcome, level);
        return (WordGameActivity) DeviceHost.nextStarted(welcome);
    }

    /** Taps, in the given order, buttons out of the holder that carry these syllables. */
    static void placeSyllables(WordGameActivity game, List<String> tSyllables) {
        // The logic sits in a field of the activity, read by reflection.
        WordGameLogic logic = Screens.field(game, "wordGame");
        // Buttons already tapped are skipped, so a syllable that occurs twice takes two buttons.
        List<String> placed = new ArrayList<>();
        for (String tSyllable : tSyllables) {
            for (String name : game.buttonsOnScreen) {
                SKButton button = game.layout.findViewWithTag(name);
                // A button qualifies if it is not tapped yet, not in the holder, and the logic's
                // syllable at its gPositionID is the one wanted; a syllable no button carries is
                // passed over.
                if (!placed.contains(name) && game.holder.placeHoldersContent.indexOf(name) < 0
                        && logic.playingTsyllables.get(button.gPositionID).equals(tSyllable)) {
                    DeviceHost.tap(button);
                    placed.add(name);
                    break;
                }
            }
        }
        // The check, its spoken feedback and the next word take about fifteen seconds
        DeviceHost.idle(20000);
    }

    @Test
    public void aWordLevelIsPlayedFromTheWelcomeScreenToItsScore() {
        // Level 6 teaches ma, with six syllable buttons.
        WordGameActivity game = learnLevel(6);
        WordGameLogic logic = Screens.field(game, "wordGame");
        assertEquals("ma", logic.learningSyllableTitle);
        assertEquals(6, game.buttonsOnScreen.size());
        DeviceHost.idle(2500);
        assertTrue(DeviceHost.spoken().contains(logic.getPhoneticFromTword(logic.playingTword)));

        // A wrong order is a failure and the word stays
        String firstWord = logic.playingTword;
        List<String> reversed = new ArrayList<>(logic.getTsyllablesFromTword(firstWord));
        Collections.reverse(reversed);
        placeSyllables(game, reversed);
        // One try is counted, the same word is asked again, and three words are still to go.
        assertEquals(1, logic.tentativesCurrentPlayingWord);
        assertEquals(firstWord, logic.playingTword);
        assertEquals(3, logic.playingTwordsRemaining);

        // The right order finishes each word
        for (int remaining = 2; remaining >= 0; remaining--) {
            placeSyllables(game, logic.getTsyllablesFromTword(logic.playingTword));
            assertEquals(remaining, logic.playingTwordsRemaining);
        }

        // One failure on a two-syllable word out of six syllables: (2 * 0.666 + 4) * 100 / 6
        assertEquals(89, app.score.getScore("ma"));
        assertEquals("6", app.localCache.getCacheValue("LastLevel"));
        assertTrue(Screens.draw(welcome.tableLevels).texts.contains("89%"));
    }

    @Test
    public void theHolderSpeaksItsPictureAndItsSlotsWhenTheScreenStartsBelowABar() {
        WordGameActivity game = learnLevel(6);
        WordGameLogic logic = Screens.field(game, "wordGame");
        DeviceHost.idle(2500);
        // After a failure the holder shows its sound icons
        List<String> reversed = new ArrayList<>(logic.getTsyllablesFromTword(logic.playingTword));
        Collections.reverse(reversed);
        placeSyllables(game, reversed);
        // A bar of 60 px above the game's layout, as a status bar puts it
        View content = (View) game.layout.getParent();
        content.setPadding(0, 60, 0, 0);
        DeviceHost.idle(100);
        SKHolderView holder = game.holder;
        Screens.draw(holder);
        View screen = game.getWindow().getDecorView();
        int[] origin = new int[2];
        holder.getLocationOnScreen(origin);
        // The holder's screen position includes the bar, so the taps below add the holder's origin
        // to its own bounds.
        assertEquals(60 + Math.round(holder.getY()), origin[1]);

        // Near the lower edges of each slot, then of the picture, on the screen
        for (int i = 0; i < 2; i++) {
            int[][] slot = holder.placeHoldersBounds.get(i);
            DeviceHost.tap(screen, origin[0] + (slot[0][0] + slot[1][0]) / 2f, origin[1] + slot[1][1] - 5);
            assertEquals(logic.getPhoneticFromTsyllable(logic.getTsyllablesFromTword(logic.playingTword).get(i)),
                    DeviceHost.spoken().get(DeviceHost.spoken().size() - 1));
        }
        // The picture is tapped the same way and answers with the whole word.
        DeviceHost.tap(screen, origin[0] + holder.gImageBounds[1][0] / 2f, origin[1] + holder.gImageBounds[1][1] - 5);
        assertEquals(logic.getPhoneticFromTword(logic.playingTword), DeviceHost.spoken().get(DeviceHost.spoken().size() - 1));
    }

    @Test
    public void aButtonDraggedWithItsSoundIconKeepsTheIconSquareInTheBordersCorner() {
        WordGameActivity game = learnLevel(6);
        DeviceHost.idle(2500);
        // Gives every button its sound icon, which the pressed background shows.
        game.enablePhoneticAllButtons();
        SKButton button = game.layout.findViewWithTag(game.buttonsOnScreen.get(0));
        DeviceHost.touch(button, MotionEvent.ACTION_DOWN, button.getX() + 1, button.getY() + 1);

        LayerDrawable pressed = (LayerDrawable) button.getBackground();
        // Setting the bounds to the button's size lays out the layers before they are measured.
        pressed.setBounds(0, 0, button.gWidth, button.gHeight);
        Rect border = pressed.getDrawable(1).getBounds();
        Rect icon = pressed.getDrawable(2).getBounds();
        // The icon is 14% of the button height, within a pixel: a 100 px button gets a 14 px icon.
        assertEquals(Math.round(button.gHeight * 0.14), icon.width(), 1);
        assertEquals(icon.width(), icon.height());
        assertEquals("as far from the border's top as from its right", border.right - icon.right, icon.top - border.top);
    }

    @Test
    public void pastTheAdThresholdsTheWordGameStartsBehindTheParentalGateAndTheAd() {
        // Full scores on the first four levels pass the ad thresholds.
        for (String level : new String[]{"a", "e", "i", "o"}) {
            app.score.setScore(level, 100);
        }
        // The first game after the thresholds finds no ad loaded yet and has one loaded
        WordGameActivity first = learnLevel(7);
        DeviceHost.idle(2500);
        // Only the game started after this one finds an ad ready.
        DeviceHost.tap(first.layout.findViewWithTag("backButton"));
        assertTrue(first.isFinishing());

        WordGameActivity game = learnLevel(7);
        WordGameLogic logic = Screens.field(game, "wordGame");
        String firstWord = logic.getPhoneticFromTword(logic.playingTword);
        int spokenBefore = DeviceHost.spoken().size();
        // Nothing is spoken while the parental gate waits for an answer.
        DeviceHost.idle(3000);
        assertEquals(spokenBefore, DeviceHost.spoken().size());

        Screens.answerParentalGate(true);
        // The notice before the ad stays eight seconds, then the ad opens and closes
        DeviceHost.idle(8500);
        DeviceHost.idle(2500);
        // After the gate, the notice and the ad, the first word is the first thing spoken.
        assertEquals(firstWord, DeviceHost.spoken().get(spokenBefore));
    }
}
