/*
 * Guards adult-only actions behind a multiplication question shown in a non-cancelable list
 * dialog: three numeric answers, one of them the product, plus a cancel item. Four entry points
 * build the dialog from the shared firstNumber, secondNumber and results, and route the tapped
 * index to a matching action method. They cover a remove-ads purchase, a suggestions email, a
 * score reset and a popup before ads. A correct answer runs the guarded action; a wrong one draws
 * fresh numbers with initNumbers and shows the same dialog again, until the right answer or cancel
 * is chosen. initNumbers must have run before a dialog is built, and the constructor does this.
 */
package com.pelvirex.silabario.libUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.pelvirex.silabario.SingletonApp;
import com.pelvirex.silabario.libUtils.IAP.MyIAP;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParentalGateHelper {

    Activity context;
    SingletonApp app;
    /**
     * Answer choices in display order; index i here is list item i in the dialog, and exactly one
     * entry equals firstNumber * secondNumber.
     */
    List<Integer> results = new ArrayList<>();
    int firstNumber;
    int secondNumber;
    int currentLevel;
    String TAG = "ParentalGateHelper";

    public ParentalGateHelper(Activity context) {
        this.context = context;
        // The application context is cast to SingletonApp to reach its cache, scores and
        // parameters.
        app = (SingletonApp) context.getApplicationContext();
        initNumbers();
    }

    /**
     * Called from the constructor and after each wrong answer; it replaces results with a new list
     * each time.
     */
    void initNumbers() {
        Random random = new Random();
        firstNumber = random.nextInt(4) + 2; // between 2 and 5
        secondNumber = random.nextInt(3) + 3; // between 3 and 5


        results = new ArrayList<>();
        // The product ranges from 6 (2 x 3) to 25 (5 x 5) and is the first entry before shuffling.
        results.add(firstNumber * secondNumber);
        // Adds two wrong answers from 1 to 24; a value already in the list is drawn again, so all
        // three choices differ. e.g. 4 x 3 gives 12, then draws of 12 (rejected), 7 and 19 give
        // [12, 7, 19].
        while (results.size() < 3) {
            int r = random.nextInt(24) + 1;//random number between 1 and 24
            if (! (results.indexOf(r) != -1) ) {
                results.add(r);
            }
        }
        // Shuffles so the correct answer is not always the first item.
        results = randomizeList(results);
        Log.i(TAG, "Parental gate - results: " + results.toString());
    }

    public void forRemoveAdsPurchase(final String strMessage1, final String strMessage2, final String strMessage3, final MyIAP currentMyIAP) {
        // e.g. strMessage2 "Answer" with 4 and 3 gives "Answer:   4 x 3 = ?", which follows
        // strMessage1 in the title.
        String strMessage = strMessage2 + ":   " + firstNumber + " x " + secondNumber + " = ?";

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(strMessage1 + " - " + strMessage);
        // Items 0 to 2 show the answers in results order and item 3 shows strMessage3 as the
        // cancel choice, so which maps directly onto a results index.
        builder.setItems(new CharSequence[]
                        {
                                String.valueOf(results.get(0)),
                                String.valueOf(results.get(1)),
                                String.valueOf(results.get(2)),
                                strMessage3
                        },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        switch (which) {
                            case 0:
                                forRemoveAdsPurchaseAction(0, strMessage1, strMessage2, strMessage3, currentMyIAP);
                                break;
                            case 1:
                                forRemoveAdsPurchaseAction(1, strMessage1, strMessage2, strMessage3, currentMyIAP);
                                break;
                            case 2:
                                forRemoveAdsPurchaseAction(2, strMessage1, strMessage2, strMessage3, currentMyIAP);
                                break;
                            // Cancel only logs; tapping an item closes the dialog, so the purchase
                            // is not started.
                            case 3:
                                Log.i(TAG, "Parental gate - Cancel pressed");
                                break;
                        }
                    }
                });

        //Show dialog
        Log.i(TAG, "Parental gate - Presenting popup...");
        Dialog dialog = builder.create();
        // With both flags off, back presses and outside taps do not dismiss the dialog; only
        // choosing an item does.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        try {
            // If show throws, the error is logged and no dialog appears, so the guarded action
            // does not run.
            dialog.show();
        } catch (Exception ex) {
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            String err = sw.toString();
            Log.e(TAG, "Exception: " + err);
        }
    }

    /**
     * Receives all the original message strings so that a wrong answer can rebuild the identical
     * dialog.
     */
    void forRemoveAdsPurchaseAction(int index, String strMessage1, String strMessage2, String strMessage3, MyIAP currentMyIAP) {

        // results holds Integer, so the comparison with the int product unboxes and compares
        // values.
        if (results.get(index) == firstNumber * secondNumber) {
            Log.i(TAG, "Parental gate - Passed");
            // Only a correct answer reaches the purchase flow of the given MyIAP.
            currentMyIAP.purchaseProduct();
        } else {
            Log.i(TAG, "Parental gate - Wrong response");
            // A wrong answer draws a new question before re-showing, so retrying the same index is
            // not enough.
            initNumbers();
            forRemoveAdsPurchase(strMessage1, strMessage2, strMessage3, currentMyIAP);
        }
    }


    /**
     * Same dialog as forRemoveAdsPurchase; a correct answer opens a feedback email instead of a
     * purchase.
     */
    public void forSuggestions(final String strMessage1, final String strMessage2, final String strMessage3) {
        String strMessage = strMessage2 + ":   " + firstNumber + " x " + secondNumber + " = ?";

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(strMessage1 + " - " + strMessage);
        builder.setItems(new CharSequence[]
                        {
                                String.valueOf(results.get(0)),
                                String.valueOf(results.get(1)),
                                String.valueOf(results.get(2)),
                                strMessage3
                        },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        switch (which) {
                            case 0:
                                forSuggestionsAction(0, strMessage1, strMessage2, strMessage3);
                                break;
                            case 1:
                                forSuggestionsAction(1, strMessage1, strMessage2, strMessage3);
                                break;
                            case 2:
                                forSuggestionsAction(2, strMessage1, strMessage2, strMessage3);
                                break;
                            case 3:
                                Log.i(TAG, "Parental gate - Cancel pressed");
                                break;
                        }
                    }
                });

        //Show dialog
        Log.i(TAG, "Parental gate - Presenting popup...");
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        try {
            dialog.show();
        } catch (Exception ex) {
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            String err = sw.toString();
            Log.e(TAG, "Exception: " + err);
        }
    }

    /**
     * Checks the answer; on success it builds a send intent and launches it through a chooser.
     */
    void forSuggestionsAction(int index, String strMessage1, String strMessage2, String strMessage3) {

        if (results.get(index) == firstNumber * secondNumber) {
            Log.i(TAG, "Parental gate - Passed");

            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type targets email apps in the chooser.
            sendIntent.setType("message/rfc822");
            sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app-mail.example"});
            // The subject comes from the app's parameters; the body is a single newline.
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, app.p.OptionsGameScene_SuggestionEmailSubject);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "\n");
            DiagnosticHelper diag = new DiagnosticHelper(context);
            // Without a file the intent carries no EXTRA_STREAM and no read-permission flag.
            File file = diag.createDiagnosticFile();
            if (file != null) {
                // The diagnostic file is attached only if it was created, through the app's
                // FileProvider: a file:// URI may not leave the app.
                sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
                // The flag lets the receiving app read the content URI of the attachment.
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            try {
                Log.i(TAG, "Launching email client...");
                // The catch covers any failure to start it, e.g. no app that can handle the send intent.
                context.startActivity(Intent.createChooser(sendIntent, "Choose an Email client :"));
            } catch (Exception ex) {
                // A failure is logged and the gate is not shown again.
                Log.e(TAG, "The email client could not be started: " + ex);
            }

        } else {
            Log.i(TAG, "Parental gate - Wrong response");
            initNumbers();
            // Retries with a fresh question, as in forRemoveAdsPurchaseAction.
            forSuggestions(strMessage1, strMessage2, strMessage3);
        }
    }


    /**
     * Guards a score reset; strMessage4 is the text of the popup shown after a successful reset.
     */
    public void forInitScores(final String strMessage1, final String strMessage2, final String strMessage3, final String strMessage4) {
        String strMessage = strMessage2 + ":   " + firstNumber + " x " + secondNumber + " = ?";

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(strMessage1 + " - " + strMessage);
        builder.setItems(new CharSequence[]
                        {
                                String.valueOf(results.get(0)),
                                String.valueOf(results.get(1)),
                                String.valueOf(results.get(2)),
                                strMessage3
                        },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        switch (which) {
                            case 0:
                                forInitScoresAction(0, strMessage1, strMessage2, strMessage3, strMessage4);
                                break;
                            case 1:
                                forInitScoresAction(1, strMessage1, strMessage2, strMessage3, strMessage4);
                                break;
                            case 2:
                                forInitScoresAction(2, strMessage1, strMessage2, strMessage3, strMessage4);
                                break;
                            case 3:
                                Log.i(TAG, "Parental gate - Cancel pressed");
                                break;
                        }
                    }
                });

        //Show dialog
        Log.i(TAG, "Parental gate - Presenting popup...");
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        try {
            dialog.show();
        } catch (Exception ex) {
            StringWriter sw = new StringWriter();
            ex.printStackTrace(new PrintWriter(sw));
            String err = sw.toString();
            Log.e(TAG, "Exception: " + err);
        }
    }

    /**
     * strMessage4 is only used after a correct answer, as the popup text.
     */
    void forInitScoresAction(int index, String strMessage1, String strMessage2,
                             String strMessage3, final String strMessage4) {

        if (results.get(index) == firstNumber * secondNumber) {
            Log.i(TAG, "Parental gate - Passed");
            // The reset happens at once on a correct answer; the popup with strMessage4 only
            // reports it.
            app.score.resetAllScores();
            PopupHelper ph = new PopupHelper(strMessage4, 3, context);
            ph.showPopup();
        } else {
            Log.i(TAG, "Parental gate - Wrong response");
            initNumbers();
            forInitScores(strMessage1, strMessage2, strMessage3, strMessage4);
        }
    }

    public void forAds(final String strMessage1, final String strMessage2, final String strMessage3, final String strMessage4) {
        // Shows the gate only while the cached removeAds value is not "purchased"; after a
        // purchase the method does nothing. A missing key reads as "", so the gate shows.
        if (!app.localCache.getCacheValue("removeAds").equals("purchased")) {
            String strMessage = strMessage2 + ":   " + firstNumber + " x " + secondNumber + " = ?";

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(strMessage1 + " - " + strMessage);
            builder.setItems(new CharSequence[] {
                            String.valueOf(results.get(0)),
                            String.valueOf(results.get(1)),
                            String.valueOf(results.get(2)),
                            strMessage3
                    },
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The 'which' argument contains the index position
                            // of the selected item
                            switch (which) {
                                case 0:
                                    forAdsAction(0, strMessage1, strMessage2, strMessage3, strMessage4);
                                    break;
                                case 1:
                                    forAdsAction(1, strMessage1, strMessage2, strMessage3, strMessage4);
                                    break;
                                case 2:
                                    forAdsAction(2, strMessage1, strMessage2, strMessage3, strMessage4);
                                    break;
                                case 3:
                                    Log.i(TAG, "Parental gate - Cancel pressed");
                                    // Unlike the other gates, cancel here finishes the calling
                                    // activity.
                                    context.finish();
                                    break;
                            }
                        }
                    });

            //Show dialog
            Log.i(TAG, "Parental gate - Presenting popup...");
            Dialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            try {
                dialog.show();
            } catch (Exception ex) {
                StringWriter sw = new StringWriter();
                ex.printStackTrace(new PrintWriter(sw));
                String err = sw.toString();
                Log.e(TAG, "Exception: " + err);
            }
        }
    }

    void forAdsAction(int index, String strMessage1, String strMessage2, String strMessage3, final String strMessage4) {

        if (results.get(index) == firstNumber * secondNumber) {
            Log.i(TAG, "Parental gate - Passed");
            // A correct answer shows strMessage4 through PopupHelper.showPopupBeforeAd.
            PopupHelper ph = new PopupHelper(strMessage4, 8, context);
            ph.showPopupBeforeAd();
        } else {
            Log.i(TAG, "Parental gate - Wrong response");
            initNumbers();
            // A wrong answer re-enters forAds, which checks the removeAds cache again before
            // showing.
            forAds(strMessage1, strMessage2, strMessage3, strMessage4);
        }
    }

    /**
     * Builds a shuffled copy by repeatedly moving a randomly chosen element to the output. The
     * input list is emptied as a side effect, so callers must not reuse it. e.g. [12, 7, 19] could
     * become [19, 12, 7].
     */
    public List<Integer> randomizeList(List<Integer> listTempInput) {
        List<Integer> listTempOutput = new ArrayList<>();
        int y = 0;
        Random random = new Random();
        while (listTempInput.size() > 0) {
            y = random.nextInt(listTempInput.size());
            listTempOutput.add(listTempInput.get(y));
            // remove(int) removes by position, not by value, since y is an int.
            listTempInput.remove(y);
        }
        return listTempOutput;
    }
}
