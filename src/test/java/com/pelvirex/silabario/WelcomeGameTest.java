/*
 * Checks the welcome screen: what launching it sets up in SingletonApp, and the level table as
 * drawn in each letter case. It also checks that relaunching adds no level twice, and how
 * WelcomeGameLogic picks the level to learn from its argument or the cached last level.
 */
package com.pelvirex.silabario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WelcomeGameTest {

    SingletonApp app;

    @Before
    public void startDevice() {
        DeviceHost.startDevice();
        app = DeviceHost.app();
    }

    /**
     * Each level entry keeps its title at index 1.
     */
    static List<String> levelTitles(SingletonApp app) {
        List<String> titles = new ArrayList<>();
        for (String[] level : app.gameLevels) {
            titles.add(level[1]);
        }
        return titles;
    }

    @Test
    public void launcherShowsTheLevelTableAndCaseButtonsSwitchTheLetterCase() {
        WelcomeGameActivity welcome = (WelcomeGameActivity) DeviceHost.launch();

        // Launching fills the app's spk, sp, score and adHelper fields.
        assertNotNull(app.spk);
        assertNotNull(app.sp);
        assertNotNull(app.score);
        assertNotNull(app.adHelper);
        assertEquals(Arrays.asList("a", "e", "i", "o", "u", "ma", "pa", "TEST 1"), levelTitles(app));

        Screens.Drawn table = Screens.draw(welcome.tableLevels);
        // The TEST 1 level is not drawn as its title: the table shows test and the number 8
        // instead, with one bitmap in all.
        assertEquals("one diploma for the one TEST level", 1, table.bitmaps);
        assertTrue(table.texts.containsAll(Arrays.asList("a", "ma", "pa", "test", "8")));
        assertFalse(table.texts.contains("TEST 1"));

        // Each case button sets app.letterCase, and the table is drawn again in that case.
        DeviceHost.tap(welcome.findViewById(R.id.rl).findViewWithTag("im_case_upper"));
        assertEquals("upper", app.letterCase);
        table = Screens.draw(welcome.tableLevels);
        assertTrue(table.texts.containsAll(Arrays.asList("MA", "TEST")));

        DeviceHost.tap(welcome.findViewById(R.id.rl).findViewWithTag("im_case_cursive"));
        assertEquals("cursive", app.letterCase);
        // The button of the case in use is disabled, so a second tap changes nothing
        DeviceHost.tap(welcome.findViewById(R.id.rl).findViewWithTag("im_case_cursive"));
        assertEquals("cursive", app.letterCase);
    }

    @Test
    public void reopeningTheWelcomeScreenInTheSameProcessListsEachLevelOnce() {
        // A second launch in the same process must not append the levels again, so eight stay.
        DeviceHost.launch().finish();
        DeviceHost.launch();

        assertEquals(8, app.gameLevels.size());
    }

    @Test
    public void theLastLevelPlayedIsTheStartLevelAndABadCachedValueFallsBackToOne() {
        app.localCache.setCacheValue("LastLevel", "7");
        // With 0, the start level comes from the LastLevel cache value; text that is not a number
        // gives level 1.
        new WelcomeGameLogic(0, app);
        assertEquals(7, app.levelToLearn);

        app.localCache.setCacheValue("LastLevel", "seven");
        new WelcomeGameLogic(0, app);
        assertEquals(1, app.levelToLearn);

        // A non-zero argument is taken as given, even with a bad cached value.
        new WelcomeGameLogic(3, app);
        assertEquals(3, app.levelToLearn);
    }
}
