/*
 * Checks game rules on the running application under Robolectric: the word notation, how a word
 * level is filled, the score credit per failure, the level colours, two empty views and the
 * applause thresholds. wordLevel writes the title and level into the shared SingletonApp before
 * building WordGameLogic, so the logic takes its level from those two fields.
 */
package com.pelvirex.silabario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;

import com.pelvirex.silabario.libUtils.SKBravo;
import com.pelvirex.silabario.libUtils.SKHolderView;
import com.pelvirex.silabario.libUtils.SKTableView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    /**
     * The test application, shared by every test of the class.
     */
    SingletonApp app = DeviceHost.app();

    WordGameLogic wordLevel(String title, int level) {
        app.syllableTitleToLearn = title;
        app.levelToLearn = level;
        return new WordGameLogic(app);
    }

    @Test
    public void theWordNotationGivesSyllablesPhoneticsSuffixAndPictureName() {
        WordGameLogic logic = wordLevel("ma", 6);
        // The asserts show the notation: "-" separates syllables, "(...)" gives a syllable's
        // phonetic, "#" starts the suffix, and "[...]" holds the phonetic of the whole word. A
        // syllable without parentheses is its own phonetic, and a word without "#" has an empty
        // suffix.
        String tWord = "PA(pha)-RA#MÁS(mas)[parámas]";
        assertEquals(Arrays.asList("PA(pha)", "RA"), logic.getTsyllablesFromTword(tWord));
        assertEquals("PA", logic.getSyllableFromTsyllable("PA(pha)"));
        assertEquals("pha", logic.getPhoneticFromTsyllable("PA(pha)"));
        assertEquals("RA", logic.getPhoneticFromTsyllable("RA"));
        assertEquals("MÁS", logic.getSuffixWordFromTword(tWord));
        assertEquals("mas", logic.getSuffixPhoneticFromTword(tWord));
        assertEquals("*L", logic.getSuffixWordFromTword("BA(ba)#*L"));
        assertEquals("*L", logic.getSuffixPhoneticFromTword("BA(ba)#*L"));
        assertEquals("PARAMÁS", logic.getWordFromTword(tWord));
        assertEquals("parámas", logic.getPhoneticFromTword(tWord));
        assertEquals("mamá", logic.getPhoneticFromTword("ma-má"));
        assertEquals("", logic.getSuffixWordFromTword("ma-má"));
        assertEquals("mama", SingletonApp.removeAccents(logic.getWordFromTword("ma-má")));
        assertEquals("NINO", SingletonApp.removeAccents("NIÑO"));
    }

    @Test
    public void aLevelHoldsAllSyllablesOfItsWordsAndNeverEndsOnTwoWordsWithTheSameFirstSyllable() {
        // Repeated twenty times, so the ordering rule is checked on many builds of the level;
        // round 0 also uses an unknown title.
        for (int round = 0; round < 20; round++) {
            // An unknown title falls back to the first level, "ma"
            WordGameLogic logic = wordLevel(round == 0 ? "zz" : "ma", 6);
            List<String> sorted = new ArrayList<>(logic.playingTsyllables);
            sorted.sort(null);
            // Level "ma" at 6 gives three words whose syllables, once sorted, are the six listed
            // here.
            assertEquals(Arrays.asList("ca", "ma", "ma", "ma", "má", "no"), sorted);
            assertEquals(3, logic.playingTwordsRemaining);
            // The first syllables of the last two words must differ.
            int last = logic.levelTwords.size() - 1;
            assertNotEquals(logic.getTsyllablesFromTword(logic.levelTwords.get(last)).get(0),
                    logic.getTsyllablesFromTword(logic.levelTwords.get(last - 1)).get(0));
        }
    }

    @Test
    public void eachFailureOnAWordTakesAThirdOfItsSyllablesFromTheScore() {
        WordGameLogic logic = wordLevel("pa", 7);
        // credit[n] holds what setupNextWord adds to learningNbSuccess after n failures on a word.
        double[] credit = new double[4];
        for (int failures = 0; failures <= 3; failures++) {
            double before = logic.learningNbSuccess;
            logic.tentativesCurrentPlayingWord = failures;
            logic.setupNextWord();
            credit[failures] = logic.learningNbSuccess - before;
            assertEquals(0, logic.tentativesCurrentPlayingWord);
        }
        // For a word worth 2 syllables, zero to three failures give 2, 1.332, 0.666 and 0.
        assertEquals(2, credit[0], 1e-9);
        assertEquals(2 * 0.666, credit[1], 1e-9);
        assertEquals(2 * 0.333, credit[2], 1e-9);
        assertEquals(0, credit[3], 1e-9);
        assertEquals("remaining stops at zero", 0, logic.playingTwordsRemaining);
        // The score is the credit as a percentage of the level's six syllables: (2 + 1.332 +
        // 0.666) * 100 / 6 = 66.63.
        assertEquals((float) ((2 + 2 * 0.666 + 2 * 0.333) * 100 / 6), logic.playingScore, 1e-4f);
    }

    @Test
    public void eachTestLevelPassedGivesTheLaterLevelsTheNextColour() {
        // The colour index rises by one after each TEST level: levels 1 and 2 are blue, 3 is green
        // and 5 is violet, and 99, past the list, stays violet.
        List<String[]> levels = Arrays.asList(new String[]{"1", "ma"}, new String[]{"2", "TEST 1"}, new String[]{"3", "pa"},
                new String[]{"4", "TEST 2"}, new String[]{"5", "la"});
        assertEquals(app.p.blueColor, app.getLevelColor(1, levels));
        assertEquals("the TEST level keeps the colour of its levels", app.p.blueColor, app.getLevelColor(2, levels));
        assertEquals(app.p.greenColor, app.getLevelColor(3, levels));
        assertEquals(app.p.violetColor, app.getLevelColor(5, levels));
        assertEquals("past the end of the list", app.p.violetColor, app.getLevelColor(99, levels));
    }

    @Test
    public void theTableAndTheHolderMadeByALayoutAreEmptyViews() {
        // Each view is measured and laid out at 200 by 100, then drawn through Screens.draw;
        // neither text nor bitmap appears.
        for (View view : new View[]{new SKTableView(app), new SKHolderView(app)}) {
            view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 200, 100);
            Screens.Drawn drawn = Screens.draw(view);
            assertEquals(0, drawn.texts.size() + drawn.bitmaps);
        }
    }

    @Test
    public void theBravoApplauseGrowsAt70And90() {
        SKBravo bravo = new SKBravo(app.p.blueColor, "ma", "0", 1280, 800, app);
        // 69.9 gives the short applause, 70 the medium and 90 the long, so each threshold is
        // inclusive.
        assertEquals("sound_applause_short", bravo.bravoSound(69.9f));
        assertEquals("sound_applause_medium", bravo.bravoSound(70));
        assertEquals("sound_applause_long", bravo.bravoSound(90));
    }
}
