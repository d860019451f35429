package com.pelvirex.silabario;

import android.content.Context;
import android.util.Log;

import com.opencsv.CSVReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the level list from a CSV raw resource into app.gameLevels and sets app.levelToLearn,
 * either from the argument or from the cached last level.
 */
public class WelcomeGameLogic {

    SingletonApp app;
    String TAG = "WelcomeGameLogic";

    public WelcomeGameLogic(int levelToLearn, Context ctx) {

        List<String[]> csvList = new ArrayList<String[]>();
        app = (SingletonApp) ctx.getApplicationContext();
        int resourceID = ctx.getResources().getIdentifier(app.p.WelcomeGame_ListCsvFile, "raw", ctx.getPackageName());
        // If reading fails with an IOException, csvList stays empty and no levels are added.
        try (CSVReader csvReader = new CSVReader(new InputStreamReader(ctx.getResources().openRawResource(resourceID)))) {
            csvList = csvReader.readAll();
        } catch (IOException e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Log.e(TAG, "ERROR: Could not read file with exception: " + errors.toString());
        }

        Log.d(TAG, "csvList.size() :" + csvList.size());
        // Levels are loaded afresh each time the welcome screen is created
        app.gameLevels.clear();
        // Load syllable and game type for each level, starting at index 1 (skip header)
        for (int j = 1; j < csvList.size(); j++) {
            // The level number is the CSV row index. Skipped empty rows are not renumbered, so
            // later levels keep their row numbers.
            //Ensure that the syllable exists (as some spreadsheet rows below could be empty)
            if (csvList.get(j)[0].toString().length() > 0) {
                String[] tmpSyllableKey = {String.valueOf(j), csvList.get(j)[0], csvList.get(j)[1]};
                app.gameLevels.add(tmpSyllableKey);
            }
        }
        // If levelToLearn == 0 then we use the cached last level.
        // If the cached last level has disappeared from the cache, we set last level as 1.
        // When levelToLearn is set, it overrides the cache
        if (levelToLearn == 0) {
            // A non-numeric cached value falls back to level 1. The parsed number is not
            // range-checked here.
            String cachedLastLevel = app.localCache.getCacheValue("LastLevel");
            Log.d(TAG, "cachedLastLevel: " + cachedLastLevel);
            if (!cachedLastLevel.equals("")) {
                // Try to launch with the last level played. If that fails, load first level.
                try { app.levelToLearn = Integer.valueOf(cachedLastLevel); }
                catch (NumberFormatException e) {
                    StringWriter errors = new StringWriter();
                    e.printStackTrace(new PrintWriter(errors));
                    Log.e(TAG, "Exception: " + errors.toString());
                    app.levelToLearn = 1;
                }
            }
            else {
                app.levelToLearn = 1;
            }
        }
        else
            app.levelToLearn = levelToLearn;
    }
}
