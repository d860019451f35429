package com.pelvirex.silabario.libUtils;

import android.content.Context;
import android.util.Log;

import com.pelvirex.silabario.Parameters;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONObject;

/**
 * Keeps a score per syllable label as a JSON object in the local cache. It also keeps two
 * counters: total score writes and distinct labels ever scored.
 */
public class ScoreHelper {


    Context context;
    LocalCacheHelper localCache;

    JSONObject scoresDic = new JSONObject();
    String scoresJSONstring = "";

    String scoreSetCountString = "";
    int scoreSetCount = 0;
    String scoreSetDiffCountString = "";
    int scoreSetDiffCount = 0;



    Parameters p = new Parameters();

    String TAG = "ScoreHelper";

    public ScoreHelper(Context current_activity_context) {

        // Store the context in the class
        this.context = current_activity_context;
        this.localCache = new LocalCacheHelper(this.context);

        String value = this.localCache.getCacheValue(p.ScoreHelper_scoreKey);

        this.scoresJSONstring = value;

        // If there isn't anything in cache, we should create an empty JSON
        if (value.equals("")) {

            // Save the empty JSON dictionary
            this.initScore();

        // Otherwise create a JSON dictionary out of the cache values
        } else {
            try {

                // If parsing fails, scoresDic stays empty. The unparseable string remains in the
                // cache until the next write.
                this.scoresDic = new JSONObject(value);
            } catch (Exception e) {

                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                Log.e(TAG ,"Exception: " + sw.toString());

            }
        }

        // Get the score set count string
        String value2 = this.localCache.getCacheValue(p.ScoreHelper_scoreSetCountKey, true);
        this.scoreSetCountString = value2;

        // If there isn't anything in cache, set the count to zero
        if (value2.equals("")) {

            this.scoreSetCount = 0;

            // Otherwise parse the cached count
        } else {

            try {
                this.scoreSetCount = Integer.parseInt(value2.trim());

            } catch (NumberFormatException nfe) {

                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                nfe.printStackTrace(pw);
                Log.e(TAG ,"NumberFormatException: " + sw.toString());
                // An unparseable count restarts counting from zero.
                this.scoreSetCount = 0;

            }
        }


        // Get the score DIFFERENT set count string
        String value3 = this.localCache.getCacheValue(p.ScoreHelper_scoreSetDiffCountKey, true);
        this.scoreSetDiffCountString = value3;

        // If there isn't anything in cache, set the count to zero
        if (value3.equals("")) {

            this.scoreSetDiffCount = 0;

            // Otherwise parse the cached count
        } else {

            try {
                // On failure this count keeps its initial value of 0.
                this.scoreSetDiffCount = Integer.parseInt(value3.trim());
            } catch (NumberFormatException e) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                Log.e(TAG ,"Exception: " + sw.toString());
            }
        }




    }

    /**
     * Returns 0 when the label is missing or its value cannot be read as an int.
     */
    public  int getScore(String silabaLabel) {

        int score;

        try {

            score = this.scoresDic.getInt(silabaLabel);

        } catch (Exception e) {

            score = 0;
        }

        return score;

    }

    public  int getScoreSetCount() {

        return this.scoreSetCount;

    }

    public  int getScoresDifferentCount() {

        return this.scoreSetDiffCount;

    }
    /**
     * Returns the live object, not a copy, so changes to it affect this helper. They are only
     * persisted by the next setScore or reset.
     */
    public JSONObject getAllScores() {

        return this.scoresDic;

    }

    /**
     * Clears only the scores. Both counters keep their values.
     */
    public void resetAllScores() {

        this.scoresDic = new JSONObject();
        this.scoresJSONstring = scoresDic.toString();

        // Save all scores to cache
        this.localCache.setCacheValue(p.ScoreHelper_scoreKey, this.scoresJSONstring);

    }

    public void setScore(String silabaLabel, int newScore) {

        // A missing entry means this label gets its first score
        try {

            // This must run before the put below. Afterwards the label would exist, and a first
            // score would never be counted as a new label.
            this.scoresDic.getInt(silabaLabel);

        } catch (Exception e) {

            Log.e(TAG, e.getMessage());

            this.scoreSetDiffCount = this.scoreSetDiffCount + 1;
            this.scoreSetDiffCountString = String.valueOf(this.scoreSetDiffCount);

            // Save scoreSetDiffCount to cache
            this.localCache.setCacheValue(this.p.ScoreHelper_scoreSetDiffCountKey, this.scoreSetDiffCountString, true);

            Log.i(TAG, "scoreSetDiffCount: " + this.scoreSetDiffCountString);
        }

        try {

            this.scoresDic.put(silabaLabel, newScore);
            this.scoresJSONstring = scoresDic.toString();

            // Save all scores to cache
            this.localCache.setCacheValue(this.p.ScoreHelper_scoreKey, this.scoresJSONstring);
            Log.i(TAG, "setScore - scoresJSONstring: " + this.scoresJSONstring);

            // Counts every write, including overwrites. For example, scoring "ma" twice adds 1 to
            // the distinct count and 2 to this count.
            this.scoreSetCount = this.scoreSetCount + 1;
            this.scoreSetCountString = String.valueOf(this.scoreSetCount);

            // Save scoreSetCount to cache
            this.localCache.setCacheValue(this.p.ScoreHelper_scoreSetCountKey, this.scoreSetCountString, true);
            Log.i(TAG, "setScore - scoreSetCount: " + this.scoreSetCountString);


        } catch (Exception e) {

            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Writes the current empty object to the cache as "{}".
     */
    void initScore() {

        this.scoresJSONstring = scoresDic.toString();

        // Save all scores to cache
        this.localCache.setCacheValue(this.p.ScoreHelper_scoreKey, this.scoresJSONstring);
    }

}
