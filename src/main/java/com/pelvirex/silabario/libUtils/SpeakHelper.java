/*
 * Wraps the Android TextToSpeech service so that syllables and words of the learning language can
 * be read aloud. The constructor starts the engine asynchronously, and it ranks the installed
 * engines by likely quality. When the engine reports that it is ready, the init listener tries
 * each ranked engine in turn. An engine is kept once its package is installed, it accepts the
 * target locale and it plays a short silence; otherwise the listener falls back to the system
 * default engine. The listener then fixes the speech rates and pitch for French or Spanish.
 * speakText rewrites some French syllables into spellings the engine pronounces as intended, then
 * queues them.
 */
package com.pelvirex.silabario.libUtils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.util.Log;

import com.pelvirex.silabario.Parameters;
import com.pelvirex.silabario.SingletonApp;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SpeakHelper {

    /**
     * Source of the learning language code read in init; speakLang copies its app_learningLang.
     */
    Parameters p = new Parameters();
    TextToSpeech ttsEngine;
    String TAG = "SpeakHelper";
    /**
     * The three rates are only given values in onInit, and only when speakLang is "fr" or "es";
     * speakText picks one of them by the speed name.
     */
    float slowSpeechRate;
    float normalSpeechRate;
    float fastSpeechRate;
    /**
     * Stays 1 (the engine's normal pitch) except for Spanish, where onInit lowers it to 0.85;
     * speakText applies it before every utterance.
     */
    float pitch = 1;
    String speakLang;
    /**
     * Engines as reported by the service; the second list is the same engines reordered by
     * sortAvailableEngines, and onInit tries them in that order.
     */
    List<TextToSpeech.EngineInfo> availableEngines;
    List<TextToSpeech.EngineInfo> sortedAvailableEngines;
    String defaultEngine;
    /**
     * Package name of the engine finally chosen in onInit; checkTTSengineWarning inspects it, and
     * it stays null until onInit succeeds.
     */
    String currentEngine;
    SingletonApp app;
    String defaultVoice;
    Set<Voice> availableVoices;

    //Listener that is called once the TextToSpeech engine has been initialized
    private boolean isLoaded = false;
    /**
     * Runs once the service binds and reports a status, possibly after the constructor has
     * returned; it uses sortedAvailableEngines, speakLang and app, which init assigns.
     */
    private TextToSpeech.OnInitListener onInitListener = new TextToSpeech.OnInitListener() {
        @Override
        public void onInit(int status) {

            Log.d(TAG, "TextToSpeech onInitListener status: " + status);

            // On ERROR, isLoaded stays false, so every later speakText call only logs an error and
            // says nothing.
            if (status == TextToSpeech.ERROR) {
                Log.e(TAG, "error: Initialization Failed!");

            } else {

                // Set before engine selection, so speakText is allowed even if every ranked engine
                // then fails and the default engine is used.
                isLoaded = true;

                //Check engine
                int i;
                // Stops at the first engine for which setEngine returns true; if none does, i ends
                // equal to the list size, and that value selects the fallback below.
                for (i = 0; i < sortedAvailableEngines.size(); i++) {
                    if (setEngine(sortedAvailableEngines.get(i))) {
                        break;
                    }
                }

                //Active default engine if no other suitable engine is found
                if (i >= sortedAvailableEngines.size()) {
                    // Fallback path: the default engine is used and its locale is set, but the
                    // result of setLocale is ignored here, so the default engine is kept even if
                    // it lacks the language.
                    defaultEngine = ttsEngine.getDefaultEngine();
                    currentEngine = defaultEngine;
                    Log.i(TAG, "No engine set up successfully. Back to default engine: '" + defaultEngine + "'");
                    ttsEngine.setEngineByPackageName(defaultEngine);
                    setLocale(defaultEngine);
                } else {
                    // i still indexes the engine that succeeded, because the loop broke before
                    // incrementing.
                    currentEngine = sortedAvailableEngines.get(i).name;
                    Log.i(TAG, "Engine '" + currentEngine + "' set up successfully.");
                }

                //Engine features
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        // Voice listing exists only from API 21; any exception is logged and
                        // leaves availableVoices unset rather than aborting initialisation.
                        availableVoices = ttsEngine.getVoices(); //Since SDK 21: API 21: Android 5.0 Lollipop
                        Log.i(TAG, "TextToSpeech available voices: " + availableVoices.toString());
                    } catch (Exception e) {
                        StringWriter sw = new StringWriter();
                        e.printStackTrace(new PrintWriter(sw));
                        Log.e(TAG, "TextToSpeech onInitListener getVoices error: " + sw.toString());
                    }
                }

                //Set pitch and rate
                if (speakLang.equals("fr")) {
                    // French and Spanish share the same rates (0.5, 0.7, 1.0, where 1.0 is the
                    // engine's normal speed); the normal rate is applied at once as the starting
                    // rate.
                    slowSpeechRate = (float) 0.5;
                    normalSpeechRate = (float) 0.7;
                    fastSpeechRate = (float) 1;
                    ttsEngine.setSpeechRate(normalSpeechRate);
                }
                if (speakLang.equals("es")) {
                    slowSpeechRate = (float) 0.5;
                    normalSpeechRate = (float) 0.7;
                    fastSpeechRate = (float) 1;
                    // Only Spanish lowers the pitch; French keeps the default of 1.
                    pitch = (float) 0.85;
                    ttsEngine.setSpeechRate(normalSpeechRate);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        // getVoice can return null or throw on some engines; either way the catch
                        // records "Unavailable" so the log line below still has a value.
                        defaultVoice = ttsEngine.getVoice().getName();
                    } catch (Exception e) {
                        defaultVoice = "Unavailable";
                        StringWriter sw = new StringWriter();
                        e.printStackTrace(new PrintWriter(sw));
                        Log.e(TAG, "TextToSpeech onInitListener getVoice (default voice) error: " + sw.toString());
                    }

                }
                Log.i(TAG, "TextToSpeech engine initialized voice: " + defaultVoice);
            }
        }
    };

    //Constructor
    public SpeakHelper(Context context) {
        // The engine is not usable when the constructor returns; readiness is signalled later
        // through onInitListener and isLoaded.
        init(context);
    }

    private void init(Context context) {
        try {
            //Instantiate the TextToSpeech object and define the onInitListener
            //Which mean that text to speech engine is being initialized
            ttsEngine = new TextToSpeech(context.getApplicationContext(), onInitListener);

            //Get the list of available engines
            availableEngines = ttsEngine.getEngines();
            // getEngines is called right after construction, before onInit has run, so the ranking
            // is based on the engines the service lists at that moment.
            Log.i(TAG, "TextToSpeech available engines: " + availableEngines.toString());
            sortedAvailableEngines = sortAvailableEngines(availableEngines);
            Log.i(TAG, "TextToSpeech sorted available engines: " + sortedAvailableEngines.toString());

            //Setting the Language depending on the user's choice
            speakLang = p.app_learningLang; //Language used to speak and use the SpeakHelper
            // The application object is needed later for its package manager in setEngine and its
            // text lookup in checkTTSengineWarning; any exception in init is only printed, leaving
            // fields null.
            app = (SingletonApp) context.getApplicationContext();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Display a warning about pico engine
    public void checkTTSengineWarning(Activity activity) {
        //If the actual engine is pico, print a warning
        if (currentEngine != null && currentEngine.indexOf("pico") > 0) {
            // indexOf(...) > 0 matches only when "pico" appears after the first character of the
            // engine name, as in a package name with a prefix; a null engine (onInit not yet done)
            // shows nothing.
            Log.i(TAG, "TextToSpeech bad engine warning");
            // The warning text is looked up by key through the application's language helper, then
            // shown in a popup on the given activity.
            String warning = app.lg.gTxt("ttsEngineWarning");
            PopupHelper popupMessage = new PopupHelper(warning, 10, activity);
            popupMessage.showPopup();
        }
    }

    //Return false if package not installed, else return true if package is installed
    public static boolean isPackageInstalled(PackageManager packageManager, String packageName) {
        // getPackageInfo throws NameNotFoundException for an unknown package, which is turned into
        // false; other exceptions propagate to the caller.
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //Give a new list of available engines sorted by likely quality
    private List<TextToSpeech.EngineInfo> sortAvailableEngines(List<TextToSpeech.EngineInfo> availableEngines) {
        // Builds the order "google" engines first, unknown engines in the middle and "pico"
        // engines last. For example, [pico, other, google] gives [pico], then [other, pico], then
        // [google, other, pico].
        List<TextToSpeech.EngineInfo> sortedAvailableEngines = new ArrayList<>();
        for (int i = 0; i < availableEngines.size(); i++) {
            TextToSpeech.EngineInfo engine = availableEngines.get(i);
            // Each google engine is inserted at the front, so among several google engines the one
            // listed last comes first.
            if (engine.name.contains("google")) {
                //Best Engine
                sortedAvailableEngines.add(0, engine);
            } else if (engine.name.contains("pico")) {
                //Worse Engine
                sortedAvailableEngines.add(engine);
            } else {
                //Not Pico but unknown engine
                if (sortedAvailableEngines.size() == 0) {
                    // The branches place an unknown engine after a lone google entry, before a
                    // lone pico entry, and otherwise just before a trailing pico entry or at the
                    // end.
                    sortedAvailableEngines.add(engine);
                } else if (sortedAvailableEngines.size() == 1 && sortedAvailableEngines.get(0).name.contains("google")) {
                    sortedAvailableEngines.add(engine);
                } else if (sortedAvailableEngines.size() == 1 && sortedAvailableEngines.get(0).name.contains("pico")) {
                    sortedAvailableEngines.add(0, engine);
                } else if (sortedAvailableEngines.size() == 1) {
                    sortedAvailableEngines.add(engine);
                } else if (sortedAvailableEngines.get(sortedAvailableEngines.size() - 1).name.contains("pico")) {
                    // Inserting at size - 1 puts the engine just before the last element, keeping
                    // a trailing pico engine last; a pico entry deeper in the list is not moved.
                    sortedAvailableEngines.add(sortedAvailableEngines.size() - 1, engine);
                } else {
                    sortedAvailableEngines.add(engine);
                }
            }
        }
        return sortedAvailableEngines;
    }

    //Try to set up engine for the TTS Engine
    private boolean setEngine(TextToSpeech.EngineInfo engine) {

        //Check the package is installed
        Log.i(TAG, "Try setting up engine: " + engine.name);
        try {
            // The engine name is the package name, so an engine whose package is missing is
            // rejected before switching to it.
            if (!isPackageInstalled(app.getPackageManager(), engine.name)) {
                Log.e(TAG, "Package not installed for engine: " + engine.name);
                return false;
            }

            //Current engine
            ttsEngine.setEngineByPackageName(engine.name);

            //Check locale
            if (!setLocale(engine.name)) {
                // A locale the engine cannot speak (missing data or not supported) rejects the
                // engine, so onInit moves on to the next one.
                return false;
            }

            //Little test
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Queues 10 ms of silence as a smoke test; an exception from it is caught below
                // and counts as failure.
                ttsEngine.playSilentUtterance(10, TextToSpeech.QUEUE_ADD, null);
            } else {
                ttsEngine.playSilence(10, TextToSpeech.QUEUE_ADD, null);
            }

        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, "Error setting up engine: " + sw.toString());
            return false;
        }
        Log.i(TAG, "Successfully configured and tested engine: " + engine.name);
        return true;
    }

    //Check if locale is available
    private boolean setLocale(String engineName) {
        //Locales
        try {
            //Logs
            Log.d(TAG, "available Locales: " + Locale.getAvailableLocales().toString());
            // Any language other than "fr", "en" or "es" keeps this US English default.
            Locale locale = Locale.US;
            String deviceLanguage = Resources.getSystem().getConfiguration().locale.getLanguage();
            String deviceCountry = Resources.getSystem().getConfiguration().locale.getCountry();
            Log.d(TAG, "deviceLanguage: " + deviceLanguage + " - deviceCountry: " + deviceCountry);

            //Current locale = user locale choice
            if (speakLang.equals("fr")) {
                locale = Locale.FRANCE;
            } else if (speakLang.equals("en")) {
                locale = Locale.US;
            } else if (speakLang.equals("es")) {
                // Spanish follows the device country: es_ES on a device set to Spain, otherwise
                // es_US.
                if (deviceCountry.equals("ES")) {
                    locale = new Locale("es", "ES");
                } else {
                    locale = new Locale("es", "US");
                }
            }

            //Set language
            int result = ttsEngine.setLanguage(locale);
            // Other setLanguage results, such as available or country-available, count as success.
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e(TAG, "Error: The locale '" + locale + "' for language  '" + speakLang + "' is not supported by engine '" + engineName + "'");
                return false;
            }
            Log.i(TAG, "Locale '" + locale + "' for language  '" + speakLang + "' supported by engine '" + engineName + "'");
            return true;

        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Log.e(TAG, "Error setting up locale: " + sw.toString());
            return false;
        }
    }

    //Speak words //QUEUE_ADD parameter means adding this utterance at the end of the queue of utterance.
    public void speakText(String text) {
        // Uses the "normal" rate.
        speakText(text, "normal");
    }

    public void speakText(String text, String speedChoice) {

        // Lowercasing means capitalised syllables also match the table below, e.g. "Pa" becomes
        // "pa" and then "pas".
        text = text.toLowerCase();
        if (speakLang.equals("fr")) {
            // These checks run in sequence on the already rewritten text, so order matters: "ve"
            // becomes "veu" and then "veux", and "bri" becomes "brie", which the final "rie" rule
            // then leaves alone.
            if (text.equals("é")) {
                text = "et";
            }
            if (text.equals("è")) {
                text = "ai";
            }
            if (text.equals("ê")) {
                text = "ai";
            }
            if (text.equals("pê")) {
                text = "paix";
            }
            if (text.equals("an")) {
                text = "en";
            }
            if (text.equals("am")) {
                text = "en";
            }
            if (text.equals("lan")) {
                text = "lent";
            }
            if (text.equals("jam")) {
                text = "gent";
            }
            if (text.equals("tam")) {
                text = "tant";
            }
            if (text.equals("fan")) {
                text = "fend";
            }
            if (text.equals("ven")) {
                text = "vent";
            }
            if (text.equals("men")) {
                text = "ment";
            }
            if (text.equals("tem")) {
                text = "tant";
            }
            if (text.equals("im")) {
                text = "un";
            }
            if (text.equals("tim")) {
                text = "tint";
            }
            if (text.equals("din")) {
                text = "dain";
            }
            if (text.equals("min")) {
                text = "main";
            }
            if (text.equals("don")) {
                text = "dont";
            }
            if (text.equals("fo")) {
                text = "fau";
            }
            if (text.equals("fu")) {
                text = "fut";
            }
            if (text.equals("vo")) {
                text = "vau";
            }
            if (text.equals("pa")) {
                text = "pas";
            }
            if (text.equals("pe")) {
                text = "peu";
            }
            if (text.equals("ca")) {
                text = "cas";
            }
            if (text.equals("cu")) {
                text = "cul";
            }
            if (text.equals("che")) {
                text = "cheu";
            }
            if (text.equals("fe")) {
                text = "feu";
            }
            if (text.equals("ti")) {
                text = "ty";
            }
            if (text.equals("ju")) {
                text = "jus";
            }
            if (text.equals("ja")) {
                text = "jas";
            }
            if (text.equals("ga")) {
                text = "gars";
            }
            if (text.equals("gue")) {
                text = "gueu";
            }
            if (text.equals("rê")) {
                text = "rai";
            }
            if (text.equals("ve")) {
                text = "veu";
            }
            if (text.equals("be")) {
                text = "beu";
            }
            if (text.equals("fê")) {
                text = "fais";
            }
            if (text.equals("ssu")) {
                text = "su";
            }
            if (text.equals("tte")) {
                text = "te";
            }
            if (text.equals("lon")) {
                text = "long";
            }
            if (text.equals("ron")) {
                text = "rond";
            }
            if (text.equals("pom")) {
                text = "pont";
            }
            if (text.equals("noi")) {
                text = "noix";
            }
            if (text.equals("poi")) {
                text = "pois";
            }
            if (text.equals("mier")) {
                text = "miet";
            }
            if (text.equals("pier")) {
                text = "pied";
            }
            if (text.equals("rei")) {
                text = "raie";
            }
            if (text.equals("pei")) {
                text = "paix";
            }
            if (text.equals("nei")) {
                text = "nait";
            }
            if (text.equals("deau")) {
                text = "dos";
            }
            if (text.equals("ble")) {
                text = "bleu";
            }
            if (text.equals("re")) {
                text = "reux";
            }
            if (text.equals("gle")) {
                text = "gleu";
            }
            if (text.equals("flû")) {
                text = "flux";
            }
            if (text.equals("tre")) {
                text = "treu";
            }
            if (text.equals("cre")) {
                text = "creux";
            }
            if (text.equals("bre")) {
                text = "breu";
            }
            if (text.equals("vre")) {
                text = "vreu";
            }
            if (text.equals("gre")) {
                text = "greu";
            }
            if (text.equals("fre")) {
                text = "freu";
            }
            if (text.equals("geon")) {
                text = "jonc";
            }
            if (text.equals("gi")) {
                text = "j";
            }
            if (text.equals("ge")) {
                text = "je";
            }
            if (text.equals("sin")) {
                text = "sain";
            }
            if (text.equals("cen")) {
                text = "cent";
            }
            if (text.equals("gla")) {
                text = "glas";
            }
            if (text.equals("gar")) {
                text = "gare";
            }
            if (text.equals("çon")) {
                text = "son";
            }
            if (text.equals("fran")) {
                text = "franc";
            }
            if (text.equals("ko")) {
                text = "co";
            }
            if (text.equals("bri")) {
                text = "brie";
            }
            if (text.equals("geur")) {
                text = "jeur";
            }
            if (text.equals("dau")) {
                text = "do";
            }
            if (text.equals("veu")) {
                text = "veux";
            }
            if (text.equals("pho")) {
                text = "fau";
            }
            if (text.equals("pha")) {
                text = "fa";
            }
            if (text.equals("phin")) {
                text = "fin";
            }
            if (text.equals("sti")) {
                text = "styh";
            }
            if (text.equals("hi")) {
                text = "i";
            }
            if (text.equals("vi")) {
                text = "vie";
            }
            if (text.equals("tail")) {
                text = "taille";
            }
            if (text.equals("vail")) {
                text = "vaille";
            }
            // Strips the trailing "e" of a final "rie", e.g. "prairie" becomes "prairi";
            // lastIndexOf makes it act on the last occurrence only.
            if ((text.endsWith("rie")) && !(text.equals("brie"))) {
                text = text.substring(0, text.lastIndexOf("rie")) + "ri";
            }
        }
        // Before onInit succeeds the request is dropped and only logged; it is not stored for
        // later.
        if (isLoaded) { //If the engine is properly loaded
            // Any unrecognised speed name falls back to the normal rate.
            switch (speedChoice) {
                case "normal":
                    ttsEngine.setSpeechRate(normalSpeechRate);
                    break;
                case "slow":
                    ttsEngine.setSpeechRate(slowSpeechRate);
                    break;
                case "fast":
                    ttsEngine.setSpeechRate(fastSpeechRate);
                    break;
                default:
                    ttsEngine.setSpeechRate(normalSpeechRate);
                    break;
            }
            // Rate and pitch are set again on every call because they apply to utterances queued
            // after the setter.
            ttsEngine.setPitch(pitch);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // QUEUE_ADD appends to any utterance still playing, so rapid calls play one after
                // another; flush discards them.
                ttsEngine.speak(text, TextToSpeech.QUEUE_ADD, null, null);
            } else {
                ttsEngine.speak(text, TextToSpeech.QUEUE_ADD, null);
            }
            Log.i(TAG, "speakText - text: " + text + " - speed: " + speedChoice);
        } else {
            Log.e(TAG, "Error: TTS Not Initialized");
        }
    }


    public boolean isSpeaking() {
        // Forwards to the engine, so it reports whether anything queued through speakText is still
        // playing.
        return ttsEngine.isSpeaking();
    }

    public void flush() {
        // stop interrupts the current utterance and discards everything queued with QUEUE_ADD.
        ttsEngine.stop();
    }
}
