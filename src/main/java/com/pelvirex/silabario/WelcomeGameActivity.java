/*
 * Builds the welcome screen in code and turns touches on it into a chosen level and a game
 * activity to start. onCreate first constructs WelcomeGameLogic, which refills app.gameLevels from
 * a raw CSV and settles app.levelToLearn. The layout that follows reads both: the level table's
 * width comes from the level count, and its starting offset comes from the level. A horizontally
 * draggable level table puts one column at screen centre. The learn button, or a short tap on that
 * centre column, reads which column sits at centre, stores its level and syllable in the app
 * object and opens the activity for that level's game type. Three letter-case buttons act as a
 * radio group over app.letterCase. A review prompt is posted four seconds after the window
 * attaches.
 */
package com.pelvirex.silabario;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvirex.silabario.libUtils.ImageHelper;
import com.pelvirex.silabario.libUtils.ReviewHelper;
import com.pelvirex.silabario.libUtils.SKButton;
import com.pelvirex.silabario.libUtils.SKTableView;

import java.util.concurrent.TimeUnit;

public class WelcomeGameActivity extends AppCompatActivity {

    // Game colors:
    private int orangeColor = Color.rgb(255,251,2);
    private int greenColor = Color.rgb(36,190,0);
    private int blueColor = Color.rgb(2,120,252);
    private int violetColor = Color.rgb(165,0,190);
    private int redColor = Color.rgb(255,0,0);
    private int brownColor = Color.rgb(152,100,50);
    private int blackColor = Color.rgb(0,0,0);
    
    /**
     * Constructing this loads app.gameLevels and sets app.levelToLearn, which the table layout in
     * onCreate reads.
     */
    private WelcomeGameLogic welcomeGame;
    String TAG = "WelcomeGameActivity";
    /**
     * Supplies the logo and title image file names.
     */
    Parameters p = new Parameters();
    SingletonApp app;
    /**
     * Shared by the table's touch listener and learnButtonAction, which both turn its X offset
     * into a level number.
     */
    SKTableView tableLevels;
    /**
     * One eighth of the screen width, so eight level columns fit across the screen.
     */
    int tableColumnWidth;
    /**
     * Offset from the finger's raw X to the table's left edge at ACTION_DOWN. Adding it back on
     * each move keeps the grabbed point under the finger.
     */
    float dragX;
    /**
     * Captured so the delayed review Runnable can reach the activity, since "this" inside the
     * Runnable is the Runnable itself.
     */
    Activity currentActivity;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        currentActivity = this;

        // Full screen only
        requestWindowFeature(Window.FEATURE_NO_TITLE); // remove title bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // remove notification bar
        // The no-title feature must be requested before content is set, so setContentView comes
        // after the window setup.
        setContentView(R.layout.activity_main);
        RelativeLayout mainLayout = findViewById(R.id.rl);

        // app is the global instance of the class SingletonApp
        app = (SingletonApp) getApplicationContext();
        Context ctx = getApplicationContext();

        // Initialise welcomeGame with the level to learn
        welcomeGame = new WelcomeGameLogic(app.levelToLearn,ctx);
        
        // Get screen widths and heights in px
        DisplayMetrics dimensions = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dimensions);
        app.screenWidth=dimensions.widthPixels;
        app.screenHeight=dimensions.heightPixels;
        // Integer division happens before the round, so the result is truncated. For example,
        // 1920x1080 gives 240 px columns and 270 px rows.
        tableColumnWidth = Math.round(app.screenWidth/8);
        int tableRowHeight = Math.round(app.screenHeight/4);
        float scalingFactor = ctx.getResources().getDisplayMetrics().scaledDensity;
        Log.i(TAG,"Screen width: "+app.screenWidth+"px "+" Screen height: "+app.screenHeight+"px");
        
        // A twentieth of the screen height, used as the margin unit for most placements (54 px on
        // a 1080 px tall screen).
        int Yofs=app.screenHeight/20;

        // App logo (top-right)
        ImageView imageAppLogo = new ImageView(this);
        int iWidth = 10*2*Yofs;
        int iHeight = 2*Yofs;
        // The box asked for is 20 Yofs by 2 Yofs. Placement below uses the sWidth and sHeight the
        // helper reports rather than the requested box.
        ImageHelper appLogoImage = new ImageHelper(p.imageAppLogoFileName,iWidth,iHeight,ctx);
        imageAppLogo.setImageBitmap(appLogoImage.scaledBitmap);
        mainLayout.addView(imageAppLogo);
        imageAppLogo.setY(Math.round(Yofs));
        // Right-aligns the logo with a margin of Yofs from the screen edge.
        imageAppLogo.setX(Math.round(app.screenWidth-Yofs-appLogoImage.sWidth));
        Log.d(TAG,"EduLogo image width: "+imageAppLogo.getDrawable().getIntrinsicWidth()+"px  Height: "+imageAppLogo.getDrawable().getIntrinsicHeight());

        // App Version label (below the top-right logo)
        TextView versionLabel = new TextView(this);
        String versionLabelText = "v"+app.appVersionName;
        versionLabel.setText(versionLabelText);
        versionLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(0.9*Yofs));
        versionLabel.setTypeface(app.appFontTypeFace);
        versionLabel.setTextColor(Color.LTGRAY);
        mainLayout.addView(versionLabel);
        // Measuring here gives the label a measured width before any layout pass. The
        // right-alignment below needs that width.
        versionLabel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Log.i(TAG,"versionLabel width: "+versionLabel.getMeasuredWidth()+"px "+" Height: "+versionLabel.getMeasuredHeight()+"px "+" ");
        // Sits just under the logo, slightly above the logo's bottom margin.
        versionLabel.setY(Math.round(0.9*Yofs+appLogoImage.sHeight));
        versionLabel.setX(Math.round(app.screenWidth-1.15*Yofs-versionLabel.getMeasuredWidth()));
        
        // App title
        ImageView imageTitle = new ImageView(this);
        ImageHelper titleImage = new ImageHelper(p.imageAppTitleFileName,app.screenHeight*20,Math.round(app.screenHeight/4),ctx);
        imageTitle.setImageBitmap(titleImage.scaledBitmap);
        mainLayout.addView(imageTitle);

        // Starts from vertical centre, then shifts up by 0.3 of the screen height. For example, a
        // 1080 px screen and a 270 px tall title give 540 - 135 - 324 = 81.
        imageTitle.setY(Math.round(app.screenHeight/2-titleImage.sHeight/2-0.3*app.screenHeight));
        // Centred horizontally, then nudged left by a twentieth of the title's own width.
        imageTitle.setX(app.screenWidth/2-titleImage.sWidth/2-titleImage.sWidth/20);

        Log.d(TAG,"Title image width: "+imageTitle.getDrawable().getIntrinsicWidth()+"px  Height: "+imageTitle.getDrawable().getIntrinsicHeight());

        int xSize = Math.round(app.screenWidth/7); // optionsButton
        int ySize = Math.round(app.screenHeight/10); // optionsButton
        int fontSize = Math.round(app.screenHeight/200); // optionsButton
        int undSize = Math.round(app.screenHeight/150); // optionsButton


        // Options Button
        final SKButton optionsButton = new SKButton(app.lg.gTxt("buttonOptions"),"buttonOptions", xSize, ySize,fontSize, undSize, ctx);
        mainLayout.addView(optionsButton);
        // Bottom-right corner with a Yofs margin; the offsets match the xSize and ySize used to
        // build the button.
        optionsButton.setX(Math.round(app.screenWidth-Yofs-Math.round(app.screenWidth/7)));
        optionsButton.setY(Math.round(app.screenHeight-Yofs-Math.round(app.screenHeight/10)));

        // ACTION_DOWN only shows the pressed state; the action runs on ACTION_UP. Returning true
        // claims the gesture, so ACTION_UP reaches this listener. A disabled or non-clickable
        // button ignores both.
        optionsButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (optionsButton.isClickable() && optionsButton.isEnabled()) {
                        optionsButton.pressed();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (optionsButton.isClickable() && optionsButton.isEnabled()) {
                        optionsButtonAction();
                        optionsButton.unpressed();
                    }
                }
                return true;
            }
        });


        // Button Learn
        final SKButton learnButton = new SKButton(ctx,Math.round(2*tableColumnWidth),Math.round(tableRowHeight/2),Math.round(app.screenHeight/100), Math.round(app.screenHeight/100));
        mainLayout.addView(learnButton);
        // Two columns wide and offset by one column from centre, so the button is centred
        // horizontally.
        learnButton.setX(Math.round(app.screenWidth/2-tableColumnWidth));
        // The button's bottom edge sits Yofs above five sixths of the screen height.
        learnButton.setY(Math.round(5*app.screenHeight/6-Yofs-Math.round(tableRowHeight/2)));

        learnButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (learnButton.isClickable() && learnButton.isEnabled()) {
                        learnButton.pressed();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (learnButton.isClickable() && learnButton.isEnabled()) {
                        learnButtonAction();
                        learnButton.unpressed();
                    }
                }
                return true;
            }
        });
        

        // Horizontal scrolling of the levels table

        mainLayout.setClipChildren(false);
        // The negative right margin set next widens the layout by the whole table width. This lets
        // the table be laid out and drawn past the right screen edge.
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
        // Expand right limit to fit as many columns as there are
        layoutParams2.setMargins(0,0,-app.gameLevels.size()*tableColumnWidth, 0);
        mainLayout.setLayoutParams(layoutParams2);

        // For example, 10 levels with 240 px columns give a 2400 px table.
        final int tableWidth = app.gameLevels.size() * tableColumnWidth;

        // Table Levels View
        mainLayout.addView(tableLevels = new SKTableView(app.gameLevels, tableRowHeight,tableColumnWidth,ctx));


        // The table's left edge may not pass screen centre, and its right edge may not go left of
        // centre. This way both the first and last columns can reach the middle.
        final int tableLimitLeft = app.screenWidth / 2 ;
        final int tableMaxRight = -tableWidth + app.screenWidth / 2 ;

        // Set initial position

        tableLevels.setX(Math.round(app.screenWidth /2 - tableColumnWidth/2 - tableColumnWidth * (app.levelToLearn - 1)));
        // The X set above puts the middle of column levelToLearn at screen centre. For example,
        // width 1920, column 240 and level 3 give 960 - 120 - 480 = 360, so column 3 spans 840 to
        // 1080. This Y on a 1080 px screen is 540 + 216 - 54 - 270 = 432.
        tableLevels.setY(Math.round(app.screenHeight/2+app.screenHeight/5-Yofs-tableRowHeight));

        tableLevels.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        dragX = tableLevels.getX() - event.getRawX();
                        // Start time, used at ACTION_UP to tell a tap from a drag.
                        tableLevels.lastTouchBeganTimestamp = System.nanoTime();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // The new left edge, with a quarter-column slack on each side, must stay
                        // inside both limits. Otherwise the move is ignored and the table stays
                        // put rather than being clamped. With centre 960 and 240 px columns, X
                        // must stay below 900 and above tableMaxRight + 60.
                        if (event.getRawX() + dragX + tableColumnWidth/4 < tableLimitLeft && event.getRawX() + dragX - tableColumnWidth/4 > tableMaxRight)
                            tableLevels.setX(event.getRawX() + dragX);
                        break;
                        
                    case MotionEvent.ACTION_UP:
                        tableLevels.lastTouchEndedTimestamp = System.nanoTime();
                        // Elapsed time between the last ACTION_DOWN and this ACTION_UP, in
                        // milliseconds.
                        long touchDuration = TimeUnit.NANOSECONDS.toMillis(tableLevels.lastTouchEndedTimestamp - tableLevels.lastTouchBeganTimestamp);
                        // Take a tap as a button press but not a drag and drop
                        double levelCursor = Math.floor(-(tableLevels.getX()-app.screenWidth/2)/tableColumnWidth)+1;
                        // levelCursor is the column under screen centre; levelTouch is the column
                        // under the finger. For example, table X 360 and centre 960 give floor(600
                        // / 240) + 1 = 3. A finger lifted at 1000 gives floor(640 / 240) + 1 = 3
                        // as well.
                        double levelTouch = Math.floor((event.getRawX()-tableLevels.getX())/tableColumnWidth)+1;

                        Log.d(TAG, "levelCursor: " + levelCursor+ "  - levelTouch: " + levelTouch);
                        // A release over the centre column within 500 ms counts as pressing learn.
                        // Longer presses and releases over other columns are treated as drags
                        // only.
                        if (levelCursor == levelTouch && touchDuration<500)
                            learnButtonAction();
                        break;
                }
                return true;
            }
        });

        int xUndSize = Math.round(app.screenHeight/10);
        int yUndSize = Math.round(app.screenHeight/200);
        int xfontSize = Math.round(app.screenHeight/150);


        // Button Case Upper
        final SKButton caseUpperButton = new SKButton("im_case_upper",app.p.blueColor,xUndSize, yUndSize,xfontSize, ctx);
        // Button Case Lower

        final SKButton caseLowerButton = new SKButton("im_case_lower",app.p.blueColor,xUndSize, yUndSize,xfontSize, ctx);
        // Button Case Cursive

        final SKButton caseCursiveButton = new SKButton("im_case_cursive",app.p.blueColor,xUndSize, yUndSize,xfontSize, ctx);

        mainLayout.addView(caseUpperButton);
        // Case buttons step right by a tenth of the screen height plus half a Yofs each time.
        caseUpperButton.setX(Math.round(Yofs));
        caseUpperButton.setY(Math.round(app.screenHeight-Yofs-Math.round(app.screenHeight/10)));

        // The pressed case button disables itself and enables the other two, so the disabled one
        // marks the current case. Its own listener then ignores touches. The table is invalidated
        // so it redraws in the new case.
        caseUpperButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (caseUpperButton.isClickable() && caseUpperButton.isEnabled()) {
                        caseUpperButton.pressed();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (caseUpperButton.isClickable() && caseUpperButton.isEnabled()) {

                        Log.i(TAG,"caseUpperButtonAction...");
                        caseUpperButton.disable();
                        caseLowerButton.enable();
                        caseCursiveButton.enable();

                        app.letterCase = "upper";
                        tableLevels.invalidate();

                        caseUpperButton.unpressed();
                    }
                }
                return true;
            }
        });

        mainLayout.addView(caseLowerButton);
        caseLowerButton.setX(Math.round(Yofs*1.5+app.screenHeight/10));
        caseLowerButton.setY(Math.round(app.screenHeight-Yofs-Math.round(app.screenHeight/10)));

        caseLowerButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (caseLowerButton.isClickable() && caseLowerButton.isEnabled()) {
                        caseLowerButton.pressed();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (caseLowerButton.isClickable() && caseLowerButton.isEnabled()) {

                        Log.i(TAG,"caseLowerButtonAction...");
                        caseLowerButton.disable();
                        caseUpperButton.enable();
                        caseCursiveButton.enable();

                        app.letterCase = "lower";
                        tableLevels.invalidate();

                        caseLowerButton.unpressed();
                    }
                }
                return true;
            }
        });

        mainLayout.addView(caseCursiveButton);
        caseCursiveButton.setX(Math.round(Yofs*2+app.screenHeight*2/10));
        caseCursiveButton.setY(Math.round(app.screenHeight-Yofs-Math.round(app.screenHeight/10)));

        caseCursiveButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (caseCursiveButton.isClickable() && caseCursiveButton.isEnabled()) {
                        caseCursiveButton.pressed();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (caseCursiveButton.isClickable() && caseCursiveButton.isEnabled()) {

                        Log.i(TAG,"caseCursiveButtonAction...");
                        caseCursiveButton.disable();
                        caseUpperButton.enable();
                        caseLowerButton.enable();

                        app.letterCase = "cursive";
                        tableLevels.invalidate();

                        caseCursiveButton.unpressed();
                    }
                }
                return true;
            }
        });

        // Initialise letterCase with last value from cache (or with "lower" if value does not exist in cache)
        String cachedLetterCase = app.localCache.getCacheValue("letterCase");
        // A missing or empty cached value falls back to "lower".
        if ( cachedLetterCase == null || cachedLetterCase.equals("") ) app.letterCase = "lower";
        else app.letterCase = cachedLetterCase;
        // Disables the button for the current case. A cached value other than the three known
        // names leaves all three enabled.
        if (app.letterCase.equals("upper")) caseUpperButton.disable();
        if (app.letterCase.equals("lower")) caseLowerButton.disable();
        if (app.letterCase.equals("cursive")) caseCursiveButton.disable();

    } // onCreate

    /**
     * Opens the options screen on top of this one; this activity is not finished.
     */
    void optionsButtonAction() {
        Log.i(TAG,"optionsButtonAction start");
        Intent optionsIntent = new Intent(WelcomeGameActivity.this, OptionsGameActivity.class);
        startActivity(optionsIntent);
    }

    void learnButtonAction() {
        Log.d(TAG,"learnButtonAction start");
        // Same arithmetic as levelCursor in the table listener: the column under screen centre,
        // counted from 1. For example, X 360, centre 960 and column 240 give floor(2.5 + 1) = 3.
        int clickedLevel = (int) Math.floor((app.screenWidth/2 - tableLevels.getX())/tableColumnWidth+1);
        // In case clickedLevel is greater than levels available
        if (clickedLevel > app.gameLevels.size())  {
            Log.e(TAG,"Found level too high ("+clickedLevel+"). Reducing to gameLevels max size ("+app.gameLevels.size()+").");
            clickedLevel = app.gameLevels.size();
        }
        // In case clickedLevel is lower than levels available
        if (clickedLevel < 1)  {
            Log.e(TAG,"Found level too low ("+clickedLevel+"). Increasing to gameLevels min size ("+1+").");
            clickedLevel = 1;
        }
        // Element 1 of each level row is the syllable and element 2 is the game type, as stored by
        // WelcomeGameLogic.
        app.syllableTitleToLearn = app.gameLevels.get(clickedLevel-1)[1];
        // The next time onCreate runs, this nonzero value is passed to WelcomeGameLogic. It then
        // takes precedence over the cached last level.
        app.levelToLearn = clickedLevel;

        Log.i(TAG,"learnButtonAction chosen level: "+clickedLevel+"  - syllable: "+app.gameLevels.get(clickedLevel-1)[1]+"  - gameType: '"+app.gameLevels.get(clickedLevel-1)[2]+"'");

        // Only "VoyelGame" and "WordGame" start an activity; any other game type leaves the screen
        // unchanged.
        if (app.gameLevels.get(clickedLevel-1)[2].equals("VoyelGame")) {
            Log.i(TAG,"Presenting VoyelGame activity...");
            Intent myIntent = new Intent(WelcomeGameActivity.this, VoyelGameActivity.class);
            startActivity(myIntent);
        }
        else if (app.gameLevels.get(clickedLevel-1)[2].equals("WordGame")) {
            Log.i(TAG,"Presenting WordGame activity...");
            Intent myIntent = new Intent(WelcomeGameActivity.this, WordGameActivity.class);
            startActivity(myIntent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG,"onResume");
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d(TAG,"onAttachedToWindow");

        // Ask User for Review after 4 seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs on the thread that posted it, 4000 ms after each attach of the window, and
                // constructs a ReviewHelper with the captured activity.
                new ReviewHelper(currentActivity);
            }
        }, 4000);

    }

    
    @Override
    public void onStop() {
        super.onStop();
    }

}
