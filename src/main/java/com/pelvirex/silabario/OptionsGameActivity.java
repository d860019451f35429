/*
 * Builds the options screen in code on a full-screen layout: a logo at the top right, a back
 * button that closes the screen, and three stacked label buttons. Each label button runs its
 * Runnable when the finger lifts. Each Runnable opens a new ParentalGateHelper for one action: the
 * remove-ads purchase, which gets the screen's MyIAP; the suggestions; or the score reset, which
 * gets the text shown once it is done. All positions derive from the screen size held by
 * SingletonApp.
 */
package com.pelvirex.silabario;

import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvirex.silabario.libUtils.IAP.MyIAP;
import com.pelvirex.silabario.libUtils.ImageHelper;
import com.pelvirex.silabario.libUtils.ParentalGateHelper;
import com.pelvirex.silabario.libUtils.SKButton;

/**
 * Options screen: removing the ads by a purchase, sending suggestions and resetting the scores,
 * each behind a parental gate.
 */
public class OptionsGameActivity extends AppCompatActivity {

    Context context;
    RelativeLayout layout;
    SingletonApp app;
    Parameters p = new Parameters();
    /**
     * Created in onCreate with this activity, because the billing flow is opened over an Activity;
     * it is handed to the remove-ads gate.
     */
    MyIAP myIAP;
    /**
     * A twentieth of the screen height; the logo and the back button sit one margin from the
     * edges.
     */
    int marginSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        layout = findViewById(R.id.rl);

        app = ((SingletonApp) this.getApplicationContext());
        context = getApplicationContext();
        myIAP = new MyIAP(this);

        // Example: on a 1280 by 800 screen the margin is 40, so the logo is fitted into 800 by 80
        // pixels and placed 40 pixels below the top.
        marginSize = Math.round(app.screenHeight / 20);

        // App logo (top-right)
        ImageView eduLogo = new ImageView(this);
        // The logo is scaled to fit 20 by 2 margins, and its scaled width sWidth then sets X so
        // that its right edge ends one margin from the right of the screen.
        ImageHelper eduLogoImg = new ImageHelper(p.imageAppLogoFileName, marginSize * 20, marginSize * 2, context);
        eduLogo.setImageBitmap(eduLogoImg.scaledBitmap);
        layout.addView(eduLogo);
        eduLogo.setY(marginSize);
        eduLogo.setX(app.screenWidth - marginSize - eduLogoImg.sWidth);

        // Back button (top-left)
        final SKButton backButton = new SKButton(Math.round(app.screenHeight / 30), Math.round(app.screenHeight / 150), p.blueColor, Math.round(app.screenHeight / 120), context);
        layout.addView(backButton);
        backButton.setX(marginSize);
        backButton.setY(marginSize);
        // The listener returns true for every event, so the button keeps receiving the gesture
        // through ACTION_UP. The screen closes only when the finger lifts, and only while the
        // button is clickable and enabled.
        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (backButton.isClickable() && backButton.isEnabled()) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        backButton.pressed();
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        backButton.unpressed();
                        finish();
                    }
                }
                return true;
            }
        });

        // Read once here and captured by the three Runnables below, so all three gates show the
        // same title, text and cancel label.
        final String gateTitle = app.lg.gTxt("parentalGateTitle");
        final String gateText = app.lg.gTxt("parentalGateText");
        final String gateCancel = app.lg.gTxt("CancelTxt");

        // The row numbers 0, 1 and 2 set the vertical order, and each Runnable builds a fresh gate
        // helper owned by this activity.
        addOptionButton("buttonRemoveAds", 0, new Runnable() {
            @Override
            public void run() {
                new ParentalGateHelper(OptionsGameActivity.this).forRemoveAdsPurchase(gateTitle, gateText, gateCancel, myIAP);
            }
        });
        addOptionButton("buttonSuggestions", 1, new Runnable() {
            @Override
            public void run() {
                new ParentalGateHelper(OptionsGameActivity.this).forSuggestions(gateTitle, gateText, gateCancel);
            }
        });
        // Only the reset gate also gets the confirmation text to show after the scores are
        // cleared.
        addOptionButton("buttonInitScores", 2, new Runnable() {
            @Override
            public void run() {
                new ParentalGateHelper(OptionsGameActivity.this).forInitScores(gateTitle, gateText, gateCancel, app.lg.gTxt("initScoresDoneText"));
            }
        });
    }

    /**
     * A label button whose text has the key buttonName in the text CSV, in a centred column: row
     * 0 at a third of the screen height, each next row 1.5 button heights lower.
     */
    void addOptionButton(String buttonName, int row, final Runnable action) {
        // Example on 1280 by 800 with integer screen sizes: the button is 426 by 100, X is 640 -
        // 213 = 427, and row 2 sits at 266 + 2 * 100 * 1.5 = 566.
        int buttonWidth = Math.round(app.screenWidth / 3);
        int buttonHeight = Math.round(app.screenHeight / 8);
        final SKButton button = new SKButton(app.lg.gTxt(buttonName), buttonName, buttonWidth, buttonHeight,
                Math.round(app.screenHeight / 200), Math.round(app.screenHeight / 150), context);
        layout.addView(button);
        button.setX(Math.round(app.screenWidth / 2 - buttonWidth / 2));
        button.setY(Math.round(app.screenHeight / 3 + row * buttonHeight * 1.5f));
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch while the button is not clickable or not enabled is still consumed, but
                // it does nothing.
                if (button.isClickable() && button.isEnabled()) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        button.pressed();
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        button.unpressed();
                        action.run();
                    }
                }
                return true;
            }
        });
    }
}
