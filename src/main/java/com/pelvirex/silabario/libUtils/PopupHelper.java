/*
 * Shows a message dialog that the user cannot close, then closes it automatically after a set
 * number of seconds using a CountDownTimer. The constructor builds the dialog once and keeps it in
 * a field. Each show method displays that dialog and starts its own timer, whose finish callback
 * dismisses it. The ad variant also asks the application's ad helper to show an ad once the dialog
 * is gone.
 */
package com.pelvirex.silabario.libUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;

import com.pelvirex.silabario.SingletonApp;

import java.io.PrintWriter;
import java.io.StringWriter;

public class PopupHelper {
    String TAG = "PopupHelper";
    int timer;

    SingletonApp app;
    AlertDialog.Builder dialog;
    AlertDialog alert;

    public PopupHelper(String msg, int timerInSeconds, Context context) {
        app = (SingletonApp) context.getApplicationContext();
        timer = timerInSeconds;
        dialog =
                new AlertDialog.Builder(context)
                .setMessage(msg);
        alert = dialog.create();
        // With no buttons and both cancel paths turned off, back presses and outside touches leave
        // the dialog open, so the timer is the only thing that closes it.
        alert.setCancelable(false);
        alert.setCanceledOnTouchOutside(false);
    }

    public void showPopup() {
        alert.show();
        // The total is the timer's seconds in milliseconds, so 3 gives 3000 ms. The 1000 ms tick
        // interval only matters for onTick, which does nothing.
        new CountDownTimer(timer * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                // not used
                }
            public void onFinish() {
                try {
                    if (alert != null)
                        if (alert.isShowing())
                            alert.dismiss();
                } catch (Exception e) {
                    Log.i(TAG, "PopupHelper - Unable to dismiss popup");
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    String exceptionAsString = sw.toString();
                    Log.e(TAG, "Exception: " + exceptionAsString);
                }
            }
        }.start();
    }
    public void showPopupBeforeAd() {
        alert.show();
        new CountDownTimer(timer * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                // not used
                }
            public void onFinish() {
                try {
                    if (alert != null)
                        if (alert.isShowing())
                            alert.dismiss();
                    // The ad is reached only if the dismiss succeeded, because an exception from
                    // the dismiss jumps to the catch block and skips it.
                    if (app.adHelper != null)
                        if (app.adHelper.isAdAvailable())
                            app.adHelper.showAds();
                } catch (Exception e) {
                    Log.i(TAG, "PopupHelper - Unable to dismiss popup");
                    StringWriter sw = new StringWriter();
                    e.printStackTrace(new PrintWriter(sw));
                    String exceptionAsString = sw.toString();
                    Log.e(TAG, "Exception: " + exceptionAsString);
                }
            }
        }.start();
    }
}
