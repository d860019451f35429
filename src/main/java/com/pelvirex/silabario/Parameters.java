/*
 * Plain instance fields with fixed values. The screens shown each create their own instance, and
 * SingletonApp holds one as p, so a value changed at run time on one instance is not seen by
 * another. Colours are packed ARGB ints from Color.rgb, fully opaque.
 */
package com.pelvirex.silabario;

import android.graphics.Color;

import java.util.Arrays;
import java.util.List;

/**
 * Settings shared by the screens and helpers: resource names, colours, cache keys and the
 * thresholds of the ad and review prompts.
 */
public class Parameters {

    public String ENV = "PROD";

    // Fonts in assets/fonts
    public String appFont = "appfont.ttf";
    public String cursiveFont = "cursivefont.ttf";

    // Game colours
    public int orangeColor = Color.rgb(255, 251, 2);
    public int greenColor = Color.rgb(36, 190, 0);
    public int blueColor = Color.rgb(2, 120, 252);
    public int violetColor = Color.rgb(165, 0, 190);
    public int redColor = Color.rgb(255, 0, 0);
    public int brownColor = Color.rgb(152, 100, 50);
    public int blackColor = Color.rgb(0, 0, 0);
    public int yellowColor = Color.rgb(255, 204, 0);
    public int fushiaColor = Color.rgb(255, 0, 170);
    public int cyanColor = Color.rgb(0, 180, 200);
    public int greyColor = Color.rgb(128, 128, 128);
    public int whiteColor = Color.rgb(255, 255, 255);
    public int lighGreyColor = Color.rgb(210, 210, 210);

    // Level colours, in order: each TEST level passed moves to the next one
    public List<String> colorLevels = Arrays.asList("blueColor", "greenColor", "violetColor", "redColor",
            "brownColor", "fushiaColor", "cyanColor", "orangeColor", "yellowColor", "greyColor");

    // CSV files in res/raw
    public String WelcomeGame_ListCsvFile = "welcome_game_list";
    public String WordGame_ListCsvFile = "word_game_list";
    public String VoyelGame_ListCsvFile = "voyel_game_list";
    public String LangHelper_TextCsvFile = "lang_text";

    // Drawables
    public String imageAppLogoFileName = "im_app_logo";
    public String imageAppTitleFileName = "im_app_title";
    public String WordGame_imagesPrefix = "im_word_";

    // Ads
    public boolean AdHelper_ForceAdsTest = false;
    public boolean AdHelper_ForceDisablePreloadAdsTestAdMob = false;
    /**
     * Per the helpers test, the sixth score write makes an ad required, even when every write uses
     * the same label.
     */
    public int AdHelper_ShowAdsAfterCompletedAnyLevels = 6;
    public int AdHelper_ShowAdsAfterCompletedDiffLevels = 4;
    public String AdHelper_adMobKey = "ca-app-pub-0000000000000000/0000000000";

    // Review prompt
    public boolean ReviewHelper_forcePopupTest = false;
    /**
     * Set to "true" once the player accepts the review prompt; after that, the prompt no longer
     * appears.
     */
    public String ReviewHelper_reviewAccessedKey = "reviewAccessed";
    /**
     * Stored as yyyy-MM-dd. In the helpers test, a date eight days back allows a new prompt, while
     * a prompt shown the same week blocks the next one.
     */
    public String ReviewHelper_reviewLastPopupDateKey = "reviewLastPopupDate";
    /**
     * Counts of distinct scored labels at which the review is asked; the helpers test gets no
     * prompt at 2 and a prompt at 3.
     */
    public List<Integer> ReviewHelper_scoresDiffForPopup = Arrays.asList(3, 8, 15, 25);

    // Scores
    public String ScoreHelper_scoreKey = "scores";
    public String ScoreHelper_scoreSetCountKey = "scoreSetCount";
    public String ScoreHelper_scoreSetDiffCountKey = "scoreSetDiffCount";

    // Languages
    public String LangHelper_appCurrentLangCacheKey = "appCurrentLang";
    /**
     * With this default, the helpers test reads "Volver" for "buttonBack".
     */
    public String app_learningLang = "es";

    public int crashLogMaxSize = 100000;

    public String OptionsGameScene_SuggestionEmailSubject = "Silabario - sugerencias";

    public String WordGameScene_stringVoiceLike = "muy bien";

    // Base duration of animations, in milliseconds
    public int actionsSpeed = 500;
}
