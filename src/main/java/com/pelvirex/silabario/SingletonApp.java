/*
 * Sets up the app-wide state and helpers once per process, and supplies small shared utilities. On
 * creation it stores itself in the static `context` field, reads the package's version name, code
 * and label, builds each helper with the application context, and loads two typefaces from the
 * `fonts/` assets folder. Screens reach this shared state (the level and syllable to learn, the
 * letter case choice) by casting `getApplicationContext()`, as `VoyelGameLogic` does. The
 * utilities pick a level color by counting TEST levels passed, apply the chosen letter case and
 * typeface, and strip accents through a lazily built character map.
 */
package com.pelvirex.silabario;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.util.Log;

import com.pelvirex.silabario.libUtils.AdHelper;
import com.pelvirex.silabario.libUtils.LangHelper;
import com.pelvirex.silabario.libUtils.LocalCacheHelper;
import com.pelvirex.silabario.libUtils.SKSoundHelper;
import com.pelvirex.silabario.libUtils.ScoreHelper;
import com.pelvirex.silabario.libUtils.SpeakHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SingletonApp extends Application {
    public SpeakHelper spk;
    public SKSoundHelper sp;
    public LocalCacheHelper localCache;
    public ScoreHelper score;
    public LangHelper lg;
    public AdHelper adHelper;

    public String syllableTitleToLearn = "";
    public int levelToLearn = 0; // level to learn

    public Parameters p = new Parameters();
    List<String[]> gameLevels = new ArrayList<>();

    public int screenWidth;
    public int screenHeight;

    public boolean isButtonsSuspended = false;

    /**
     * Static handle to the running application, set in `onCreate`; it is null until then.
     */
    public static SingletonApp context;

    public String appVersionName;
    public int appVersionCode;
    public String appName;

    public String letterCase = "lower"; // "lower", "upper" or "cursive"

    public Typeface appFontTypeFace;
    public Typeface cursiveFontTypeFace;

    String TAG = "SingletonApp";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "### APPLICATION START !!!   Environment: " + p.ENV);

        context = this;

        // Global identification at execution
        PackageManager pm = getPackageManager();
        String packageName = context.getPackageName();

        // These defaults are logged if the lookup fails. Because `getAppLable` runs after both
        // version lookups in the same try, a failure there leaves `appName` null.
        appVersionName = "N/A";
        appVersionCode = 0;
        try {
            appVersionName = pm.getPackageInfo(packageName, 0).versionName;
            appVersionCode = pm.getPackageInfo(packageName, 0).versionCode;
            appName = getAppLable(context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Log.i(TAG, "Application: " + appName + " - versionName: " + appVersionName + " - versionCode: " + appVersionCode);

        spk = new SpeakHelper(context.getApplicationContext());

        sp = new SKSoundHelper(context.getApplicationContext());

        localCache = new LocalCacheHelper(context.getApplicationContext());

        score = new ScoreHelper(context.getApplicationContext());

        adHelper = new AdHelper(context.getApplicationContext());

        lg = new LangHelper(context.getApplicationContext());

        appFontTypeFace = Typeface.createFromAsset(getAssets(), "fonts/" + p.appFont);

        cursiveFontTypeFace = Typeface.createFromAsset(getAssets(), "fonts/" + p.cursiveFont);
    }

    /**
     * Counts levels whose second column starts with "TEST" among the levels before the current one
     * (1-based), then maps that count to a color. Example: with `currentLevelToLearn` 5 and a TEST
     * entry at indexes 1 and 3, the loop checks indexes 0 to 3, the count reaches 2, and
     * `p.colorLevels.get(2)` names the color.
     */
    public int getLevelColor(int currentLevelToLearn, List<String[]> allLevels) {
        int iLevels = 0;
        int levelColorIndex = 0;
        int levelToLearnToTest = Math.min(currentLevelToLearn, allLevels.size()); // test currentLevelToLearn until (number of levels traversed minus 1)

        // Each TEST level passed moves to the next color
        for (iLevels = 1; iLevels < levelToLearnToTest; iLevels++) {
            String[] level = allLevels.get(iLevels-1);

            if (level[1].startsWith("TEST")) {
                levelColorIndex++;
                // The count is capped at the last entry, so every TEST level after that keeps the
                // final color.
                if (levelColorIndex >= p.colorLevels.size())
                    levelColorIndex = p.colorLevels.size() - 1;
            }
        }

        // Color names are matched to the `Parameters` fields; a name not listed here falls back to
        // black.
        switch (p.colorLevels.get(levelColorIndex)) {
            case "redColor":
                return p.redColor;
            case "blueColor":
                return p.blueColor;
            case "greenColor":
                return p.greenColor;
            case "orangeColor":
                return p.orangeColor;
            case "yellowColor":
                return p.yellowColor;
            case "fushiaColor":
                return p.fushiaColor;
            case "cyanColor":
                return p.cyanColor;
            case "brownColor":
                return p.brownColor;
            case "violetColor":
                return p.violetColor;
            case "greyColor":
                return p.greyColor;
            default:
                return p.blackColor;
        }
    }

    /**
     * Only "upper" changes the result to capitals; both "lower" and "cursive" produce lower case,
     * because cursive differs only in typeface.
     */
    public String properCase(String s) {
        if (letterCase.equals("upper"))
            return s.toUpperCase(); // caps
        else
            return s.toLowerCase();
    }

    /**
     * Pairs with `properCase`: the cursive font is used only when `letterCase` is "cursive".
     */
    public Typeface properTypeface() {
        if (letterCase.equals("cursive"))
            return cursiveFontTypeFace;
        else
            return appFontTypeFace;
    }

    /**
     * Returns "Unknown" instead of throwing when the package cannot be found.
     */
    public String getAppLable(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            ai = null;
        }
        final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "Unknown");
        return applicationName;
    }


    /**
     * Shared by all callers and filled on the first call to `removeAccents`.
     */
    private static Map<Character, Character> MAP_NORM;
    public static String removeAccents(String text) {
        // An empty map is rebuilt as well, not only a null one.
        if (MAP_NORM == null || MAP_NORM.size() == 0) {
            MAP_NORM = new HashMap<>();

            MAP_NORM.put('À', 'A');
            MAP_NORM.put('Á', 'A');
            MAP_NORM.put('Â', 'A');
            MAP_NORM.put('Ã', 'A');
            MAP_NORM.put('Ä', 'A');

            MAP_NORM.put('È', 'E');
            MAP_NORM.put('É', 'E');
            MAP_NORM.put('Ê', 'E');
            MAP_NORM.put('Ë', 'E');

            MAP_NORM.put('Í', 'I');
            MAP_NORM.put('Ì', 'I');
            MAP_NORM.put('Î', 'I');
            MAP_NORM.put('Ï', 'I');

            MAP_NORM.put('Ù', 'U');
            MAP_NORM.put('Ú', 'U');
            MAP_NORM.put('Û', 'U');
            MAP_NORM.put('Ü', 'U');

            MAP_NORM.put('Ò', 'O');
            MAP_NORM.put('Ó', 'O');
            MAP_NORM.put('Ô', 'O');
            MAP_NORM.put('Õ', 'O');
            MAP_NORM.put('Ö', 'O');

            MAP_NORM.put('Ñ', 'N');
            MAP_NORM.put('Ç', 'C');

            // Ordinal indicators, the section sign and superscript digits also map to plain
            // letters and digits.
            MAP_NORM.put('ª', 'A');
            MAP_NORM.put('º', 'O');
            MAP_NORM.put('§', 'S');
            MAP_NORM.put('³', '3');
            MAP_NORM.put('²', '2');
            MAP_NORM.put('¹', '1');

            MAP_NORM.put('à', 'a');
            MAP_NORM.put('á', 'a');
            MAP_NORM.put('â', 'a');
            MAP_NORM.put('ã', 'a');
            MAP_NORM.put('ä', 'a');

            MAP_NORM.put('è', 'e');
            MAP_NORM.put('é', 'e');
            MAP_NORM.put('ê', 'e');
            MAP_NORM.put('ë', 'e');

            MAP_NORM.put('í', 'i');
            MAP_NORM.put('ì', 'i');
            MAP_NORM.put('î', 'i');
            MAP_NORM.put('ï', 'i');

            MAP_NORM.put('ù', 'u');
            MAP_NORM.put('ú', 'u');
            MAP_NORM.put('û', 'u');
            MAP_NORM.put('ü', 'u');

            MAP_NORM.put('ò', 'o');
            MAP_NORM.put('ó', 'o');
            MAP_NORM.put('ô', 'o');
            MAP_NORM.put('õ', 'o');
            MAP_NORM.put('ö', 'o');

            MAP_NORM.put('ñ', 'n');
            MAP_NORM.put('ç', 'c');
        }

        // This check comes after the map is built, so a null first call still fills the map.
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text);

        // Characters are replaced one for one, so the length never changes; any character missing
        // from the map is kept. Example: "Niño" becomes "Nino".
        for (int i = 0; i < text.length(); ++i) {
            Character c = MAP_NORM.get(sb.charAt(i));
            if (c != null) {
                sb.setCharAt(i, c);
            }
        }

        return sb.toString();
    }
}
