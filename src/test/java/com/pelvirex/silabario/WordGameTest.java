package com.pelvirex.silabario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelvirex.silabario.libUtils.SKButton;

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
        WordGameLogic logic = Screens.field(game, "wordGame");
        List<String> placed = new ArrayList<>();
        for (String tSyllable : tSyllables) {
            for (String name : game.buttonsOnScreen) {
                SKButton button = game.layout.findViewWithTag(name);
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
    public void pastTheAdThresholdsTheWordGameStartsBehindTheParentalGateAndTheAd() {
        for (String level : new String[]{"a", "e", "i", "o"}) {
            app.score.setScore(level, 100);
        }
        // The first game after the thresholds finds no ad loaded yet and has one loaded
        WordGameActivity first = learnLevel(7);
        DeviceHost.idle(2500);
        DeviceHost.tap(first.layout.findViewWithTag("backButton"));
        assertTrue(first.isFinishing());

        WordGameActivity game = learnLevel(7);
        WordGameLogic logic = Screens.field(game, "wordGame");
        String firstWord = logic.getPhoneticFromTword(logic.playingTword);
        int spokenBefore = DeviceHost.spoken().size();
        DeviceHost.idle(3000);
        assertEquals(spokenBefore, DeviceHost.spoken().size());

        Screens.answerParentalGate(true);
        // The notice before the ad stays eight seconds, then the ad opens and closes
        DeviceHost.idle(8500);
        DeviceHost.idle(2500);
        assertEquals(firstWord, DeviceHost.spoken().get(spokenBefore));
    }
}
