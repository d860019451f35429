/*
 * Decides, when constructed from an Activity, whether to ask the user to rate the app, and if so
 * shows the question dialog at once. A run of early returns checks the usage count, the stored
 * answer, the days since the last prompt and network access. The test flag in Parameters skips all
 * four checks. Answers and the prompt date are kept in the app's local cache, so later instances
 * read what earlier ones wrote, and the accept button opens the app's store page.
 */
package com.pelvirex.silabario.libUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.pelvirex.silabario.Parameters;
import com.pelvirex.silabario.SingletonApp;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ReviewHelper {
    String TAG = "ReviewHelper";

    Activity context;
    SingletonApp app;
    Parameters parameters = new Parameters();

    AlertDialog.Builder builder;
    AlertDialog dialog;

    public ReviewHelper(Activity _context) {
        app = (SingletonApp) _context.getApplicationContext();
        context = _context;

        // Review query: varies with user app use frequency - appScoresDifferentCount
        int scoresDiffCount =  app.score.getScoresDifferentCount();
        Log.d(TAG, "ReviewHelper - scoresDiffCount: " + scoresDiffCount);
        // The prompt is only considered when the count of different scores is one of the listed
        // values, so it can appear at those usage points rather than on every launch.
        if(parameters.ReviewHelper_scoresDiffForPopup.indexOf(scoresDiffCount) < 0
                && !parameters.ReviewHelper_forcePopupTest) return;
        String reviewAccessed = app.localCache.getCacheValue(parameters.ReviewHelper_reviewAccessedKey);
        Log.d(TAG, "ReviewHelper - reviewAccessed: " + reviewAccessed);
        // Only a stored "true", written by the accept button, stops future prompts; a stored
        // "false" from the decline button, or no value at all, lets the later checks run.
        if(reviewAccessed != null && !reviewAccessed.equals("") &&
                reviewAccessed.equals("true") && !parameters.ReviewHelper_forcePopupTest) return;

        String reviewLastDatePopup = app.localCache.getCacheValue(parameters.ReviewHelper_reviewLastPopupDateKey);
        Log.d(TAG, "ReviewHelper - reviewLastDatePopup: " + reviewLastDatePopup);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // This default also stays when the stored date cannot be parsed, and since 10 is above the
        // 6-day limit below, the prompt is not held back in either case.
        long daysDiff = 10;  // our nominal value if not found (on first run)
        Date dateCurrent = new Date();
        if(reviewLastDatePopup != null && !reviewLastDatePopup.equals("")) {
            try {
                Date dateLast = sdf.parse(reviewLastDatePopup);
                // Milliseconds between now and midnight of the stored day, divided by one day and
                // truncated. A prompt stored six days earlier and checked in the afternoon still
                // gives 6 and is skipped, while seven days gives 7 and passes.
                daysDiff = Math.abs(dateCurrent.getTime() - dateLast.getTime()) / (24 * 60 * 60 * 1000);
                Log.i(TAG, "ReviewHelper - daysDiff: " + daysDiff);
            } catch (Exception e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                String exceptionAsString = sw.toString();
                Log.e(TAG, "Exception: " + exceptionAsString);
            }
        }
        if(daysDiff <= 6 && !parameters.ReviewHelper_forcePopupTest) return;

        // Without a network nothing is shown and no date is stored, so the next instance that
        // passes the earlier checks tries again.
        if (!isNetworkAvailable() && !parameters.ReviewHelper_forcePopupTest) {
            Log.i(TAG, "ReviewHelper - Internet connection FAILED");
        } else {
            Log.i(TAG, "ReviewHelper - Internet connection OK");
            String dateCurrentSring = sdf.format(dateCurrent);
            Log.d(TAG, "ReviewHelper - dateCurrentSring: '" + dateCurrentSring + "'");

            builder = new AlertDialog.Builder(context);
            builder.setTitle(app.lg.gTxt("reviewQueryTitle"));
            builder.setMessage(app.lg.gTxt("reviewQueryText"));

            builder.setNegativeButton(app.lg.gTxt("reviewQueryAnswer"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    app.localCache.setCacheValue(parameters.ReviewHelper_reviewAccessedKey, "true");
                    Log.i(TAG, "Review query accepted");

                    Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // To count with Play Market backstack, After pressing back button,
                    // to taken back to our application, we need to add following flags to intent.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                            | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        context.startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                    }

                }
            });
            builder.setPositiveButton(app.lg.gTxt("noThanksTxt"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Recording "false" still lets the prompt return after more than six days,
                    // once the usage count is again a listed value.
                    app.localCache.setCacheValue(parameters.ReviewHelper_reviewAccessedKey, "false");
                    Log.i(TAG, "Review query NoThanks");

                }
            });
            try {
                Log.i(TAG, "ReviewHelper - Presenting reviewQuery popup...");
                dialog = builder.create();
                dialog.show();
                // The date is stored only after show returns; if creating or showing the dialog
                // throws, it is not updated and the next prompt is not delayed.
                app.localCache.setCacheValue(parameters.ReviewHelper_reviewLastPopupDateKey, dateCurrentSring);
            } catch (Exception e) {
                Log.i(TAG, "ReviewHelper - Unable to present reviewQuery popup");
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                String exceptionAsString = sw.toString();
                Log.e(TAG, "Exception: " + exceptionAsString);
            }
        }
    }

    public boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // A null active network counts as unavailable, and any exception, such as a missing
            // service, also yields false.
            boolean isAvailable = activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
            Log.i(TAG, "Network available? " + String.valueOf(isAvailable));
            return isAvailable;
        } catch(Exception e) {
            return false ;
        }
    }
}
