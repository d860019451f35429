/*
 * Loads a CSV raw resource of localized strings into a map from a text key to its three
 * translations, and returns the translation for the current language. The current language is held
 * as an index into a fixed list of French, English and Spanish. Each CSV row's columns 1 to 3 must
 * follow that same order, since the index picks the column. Setting the language also stores its
 * code in the app's local cache.
 */
package com.pelvirex.silabario.libUtils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.pelvirex.silabario.Parameters;
import com.pelvirex.silabario.SingletonApp;
import com.opencsv.CSVReader;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LangHelper {

    /**
     * Order fixes the index: 0 is French, 1 English, 2 Spanish; the text columns and the fallback
     * index 1 depend on it.
     */
    List<String> langList = Arrays.asList("fr", "en", "es");
    int langCurrentIndex;
    Map<String, List<String>> langText = new HashMap<>();
    Context context;
    String TAG = "LangHelper";
    SingletonApp app;
    Parameters p = new Parameters();

    public LangHelper(Context context) {
        langCurrentIndex = 0;
        this.context = context;
        // app must be set before setLangCurrent, which writes through app.localCache.
        app = (SingletonApp) context.getApplicationContext();
        //Language for learning app (i.e. Spanish)
        setLangCurrent(p.app_learningLang);

        //Parse CSV containing text to localize and get raw file index
        List<String[]> myEntries = new ArrayList<String[]>();
        int rawFileIndex = context.getResources().getIdentifier(
                app.p.LangHelper_TextCsvFile, "raw", context.getPackageName());
        try (CSVReader reader = new CSVReader(
                    new InputStreamReader(context.getResources().openRawResource(rawFileIndex)))) {
            // If reading fails the list stays empty, so no keys load and every gTxt call returns
            // an empty string.
            myEntries = reader.readAll();
        } catch (IOException e) {
            Log.e(TAG, "ERROR: Could not read file with exception: " + e.getStackTrace());
        }
        // Starts at 1 to skip the header row; a later row with the same key replaces an earlier
        // one.
        for (int i=1; i<myEntries.size(); i++) {
            //Logic assumes that columns 1, 2 & 3 are always populated
            List<String> strList = Arrays.asList(myEntries.get(i)[1],
                    myEntries.get(i)[2], myEntries.get(i)[3] );
            langText.put(myEntries.get(i)[0], strList);
        }
    }

    public String getDeviceLang() {
        String currentDevicePhoneLang = Resources.getSystem().getConfiguration().locale.getLanguage();
        if (langList.indexOf(currentDevicePhoneLang) >= 0) {
            //All good, language is supported
            return currentDevicePhoneLang;
        } else {
            //Language not supported, defaulting to English
            return "en";
        }
    }

    public String getLangCurrent() {
        return langList.get(langCurrentIndex);
    }

    public void setLangCurrent(String lang) {
        langCurrentIndex = langList.indexOf(lang);
        //Language not supported, defaulting to English
        if (langCurrentIndex < 0) {
            // e.g. "de" gives indexOf -1, so the index becomes 1 and "en" is cached.
            langCurrentIndex = 1;
            app.localCache.setCacheValue(p.LangHelper_appCurrentLangCacheKey, langList.get(1));
        } else {
            app.localCache.setCacheValue(p.LangHelper_appCurrentLangCacheKey, lang);
        }
    }

    public String gTxt(String textToLoadInLocalLanguage) {
        if (langText.get(textToLoadInLocalLanguage) != null) {
            return langText.get(textToLoadInLocalLanguage).get(langCurrentIndex);
        } else {
            Log.e(TAG, "langText.get(textKey) is null");
            return "";
        }
    }
}
