/*
 * Runs a word-building screen. Syllable buttons sit in a grid at the bottom of the screen, and the
 * player taps or drags them into the slots of a holder view to rebuild the current word, whose
 * phonetic text is handed to app.spk. Each placement writes a button name into the holder's
 * placeHoldersContent list. Once every slot is filled, analyzeAndProcessResult compares the slots
 * with the word's syllables and queues feedback, a switch to the next word, or the final score
 * frame. Speech, sounds, colour changes and clickability changes are wrapped in zero-duration
 * animators, so they can be chained with real movements inside AnimatorSets started through
 * animRun. Buttons are made unclickable while a sequence plays and clickable again by a step at
 * its end, so the touch listeners and the animation chains share that state.
 */
package com.pelvirex.silabario;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvirex.silabario.libUtils.ImageHelper;
import com.pelvirex.silabario.libUtils.ParentalGateHelper;
import com.pelvirex.silabario.libUtils.SKBravo;
import com.pelvirex.silabario.libUtils.SKButton;
import com.pelvirex.silabario.libUtils.SKHolderView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class WordGameActivity extends AppCompatActivity {

    //region VARIABLES
    Context context;
    private WordGameLogic wordGame;
    ImageView eduLogo;
    SKBravo bravoFrame;
    SKHolderView holder;
    SKHolderView newHolder;
    RelativeLayout layout;
    TextView remainingLabel;
    SingletonApp app;
    String TAG = "WordGameActivity";
    Parameters p = new Parameters();
    /**
     * Layout metrics in pixels. All of them come from the screen height in onCreate, except
     * buttonWidth, which splits the screen width into six columns. soundErrorId keeps the id
     * returned by loadShortSound.
     */
    int marginSize, marginSizeHoriz, marginSizeVert, buttonSpacingHoriz, buttonSpacingVert, buttonHeight, buttonWidth, strokeSize, soundErrorId;
    double scalingFactorButtonLabel;
    /**
     * Names of the syllable buttons still in play. Every loop here looks buttons up with these
     * names as view tags, and the names of a correctly solved word are removed from the list.
     */
    public List<String> buttonsOnScreen = new ArrayList<>();
    /**
     * Offset from the finger's raw screen position to the dragged button's top-left corner. It is
     * set on ACTION_DOWN and shared by every syllable button's listener.
     */
    float dragX, dragY;
    /**
     * AnimatorSets started through animRun, kept so cancelAllAnimators can stop them. Finished
     * sets are pruned at each animRun call.
     */
    List<AnimatorSet> currentAnimations = new ArrayList<>();
    /**
     * Step list built up across syllableButtonSendToHolderAction, syllableButtonAction and
     * analyzeAndProcessResult, then played as one sequence. A caller must create a new list before
     * analyzeAndProcessResult appends to it.
     */
    ArrayList <Animator> actionsSequence;
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both window calls come before setContentView, because requestWindowFeature must be
        // called before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //region SETUP
        setContentView(R.layout.activity_main);

        layout = findViewById(R.id.rl);

        // The cast requires the application class to be SingletonApp. Screen size, fonts, letter
        // case and the other shared helpers used below all come from it.
        app = ((SingletonApp) this.getApplicationContext());
        context = getApplicationContext();

        // With a screen height of 800 px this gives margins of 40, a button spacing of 20 and a
        // stroke of about 6. With a width of 1280, the six columns give a button width of about
        // (1280 - 120) / 6 = 193.
        marginSize = Math.round(app.screenHeight/20);
        marginSizeHoriz = Math.round(app.screenHeight/20);
        marginSizeVert = Math.round(app.screenHeight/20);
        buttonSpacingHoriz = Math.round(app.screenHeight/40);
        buttonSpacingVert = Math.round(app.screenHeight/40);
        buttonWidth = Math.round((app.screenWidth - (buttonSpacingHoriz*6))/6);
        strokeSize = Math.round(app.screenHeight/130);

        // This colour is shared by the back button, every syllable button and the bravo frame.
        int levelColor = app.getLevelColor(app.levelToLearn, app.gameLevels);
        //endregion

        wordGame = new WordGameLogic(context);

        //region ADD EDU LOGO
        eduLogo = new ImageView(this);
        // The logo is built with a target of 20 margins by 2 margins. Its scaled width sWidth
        // right-aligns it, and its scaled height sHeight places the counter label just below it.
        ImageHelper eduLogoImg = new ImageHelper(p.imageAppLogoFileName, marginSize*20, marginSize*2, context);
        eduLogo.setImageBitmap(eduLogoImg.scaledBitmap);

        this.layout.addView(eduLogo);
        eduLogo.setY(Math.round(marginSize));
        eduLogo.setX(Math.round(app.screenWidth - marginSize - eduLogoImg.sWidth));
        Log.d(TAG, "EduLogo image width: " + eduLogo.getDrawable().getIntrinsicWidth() + "px  Height: " + eduLogo.getDrawable().getIntrinsicHeight());
        //endregion

        //region ADD REMAINING LABEL
        remainingLabel = new TextView(this);
        // The counter starts at playingTwordsRemaining and is refreshed by holderSwitch and
        // updateRemainingLabel.
        remainingLabel.setText(String.valueOf(wordGame.playingTwordsRemaining));
        remainingLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(app.screenHeight/15));
        remainingLabel.setTextColor(p.blueColor);
        remainingLabel.setTypeface(app.appFontTypeFace);

        layout.addView(remainingLabel);
        // Measuring with two zero specs (UNSPECIFIED) gives the label's natural size now, before
        // any layout pass, so getMeasuredWidth is non-zero when the label is right-aligned below.
        remainingLabel.measure(0, 0); //must call measure..
        remainingLabel.setX(Math.round(app.screenWidth - (marginSize*1.4) - remainingLabel.getMeasuredWidth()));
        remainingLabel.setY(Math.round(marginSize*1 + eduLogoImg.sHeight));
        //endregion

        //region ADD BACK BUTTON
        final SKButton backButton = new SKButton(Math.round(app.screenHeight /30), Math.round(app.screenHeight /150), levelColor, Math.round(app.screenHeight /120), context);

        this.layout.addView(backButton);
        backButton.setX(Math.round(marginSize));
        backButton.setY(Math.round(marginSize));

        backButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Every event returns true, so the button keeps receiving the gesture through
                // ACTION_UP. Presses do nothing while the button is unclickable or disabled.
                int eventAction = motionEvent.getAction();
                switch (eventAction) {
                    case MotionEvent.ACTION_DOWN:
                        // finger touches the screen
                        if (backButton.isClickable() == true && backButton.isEnabled() == true) {
                            backButton.pressed();
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // finger leaves the screen
                        if (backButton.isClickable() == true && backButton.isEnabled() == true) {
                            backButton.unpressed();

                            // Tracked animations are cancelled before finish(), so queued steps
                            // such as speech or button updates do not start while the screen
                            // closes.
                            cancelAllAnimators(); //stops all animations

                            app.sp.stopFadeMusic();
                            app.spk.flush();

                            finish();

                        }
                        break;
                }
                return true;
            }
        });
        //endregion

        Log.i(TAG, "playingTsyllables : " + wordGame.playingTsyllables.toString());
        Log.i(TAG, "levelTwords : " + wordGame.levelTwords.toString());

        //define buttonSize based on amount of buttons
        if (wordGame.playingTsyllables.size() <= 6) {
            buttonHeight = buttonWidth;
        }
        else {
            buttonHeight = Math.round((app.screenHeight - (marginSizeVert*5))/4);
            if (buttonHeight > buttonWidth) { buttonHeight = buttonWidth; }
        }

        //region ADD SYLLABLE BUTTONS ..............
        String drawButtonText;
        double minScaleF1;
        // The huge start value guarantees the first button's factor wins the min below. The loop
        // then leaves the smallest factor, so every label is drawn at one common size.
        scalingFactorButtonLabel = 999999999; //start with a huge number

        //calc factor from each button
        for (int buttonCount = 0; buttonCount < wordGame.playingTsyllables.size(); buttonCount++) {

            // Each label is measured at a 50 px reference size. The factor computed below scales
            // that reference to fit the button.
            TextPaint textPaint1 = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
            textPaint1.setTypeface(app.properTypeface());
            drawButtonText = app.properCase(wordGame.getSyllableFromTsyllable(wordGame.playingTsyllables.get(buttonCount)));
            //reference size of 50 px
            textPaint1.setTextSize(50);
            float textWidth1 = textPaint1.measureText(drawButtonText);
            Rect bounds1 = new Rect();
            // The height comes from the first character only, so each label needs at least one
            // character or getTextBounds throws.
            textPaint1.getTextBounds(drawButtonText, 0, 1, bounds1);
            float textHeight = bounds1.height();

            // Text may fill 66% of the button height and 91% of its width. Cursive labels get 75%
            // and 80%, and single-character cursive labels get 60% for both.
            double heightSpaceButtonProportion = 0.66;
            if (app.letterCase.equals("cursive")) {
                heightSpaceButtonProportion = 0.75;
                if (drawButtonText.length() == 1) { heightSpaceButtonProportion = 0.6; }
            }

            double widthSpaceButtonProportion = 0.91;
            if (app.letterCase.equals("cursive")) {
                widthSpaceButtonProportion = 0.8;
                if (drawButtonText.length() == 1) { widthSpaceButtonProportion = 0.6; }
            }

            // The tighter of the two limits wins. For example, with width and height 193, a label
            // 100 px wide and 36 px tall at 50 px gives min(0.91*193/100, 0.66*193/36) = min(1.76,
            // 3.54) = 1.76, a font of about 88 px.
            minScaleF1 = Math.min(((widthSpaceButtonProportion*buttonWidth)/textWidth1), ((heightSpaceButtonProportion*buttonHeight)/textHeight));

            scalingFactorButtonLabel = Math.min(minScaleF1, scalingFactorButtonLabel);
        }

        //use 'o' as reference of empty space to iterate design by baseline
        final TextPaint referenceTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        referenceTextPaint.setTypeface(app.properTypeface());
        referenceTextPaint.setTextSize((float) (50*scalingFactorButtonLabel));
        Rect buttonTextBounds = new Rect();
        referenceTextPaint.getTextBounds(app.properCase("o"), 0, 1, buttonTextBounds);
        int buttonLetterSpace = buttonTextBounds.height();

        for (int buttonCount = 0; buttonCount < wordGame.playingTsyllables.size(); buttonCount++) {

            final int buttonIndex = buttonCount;

            // The home cell in the grid. positionButtonHoriz and positionButtonVert compute the
            // same cell again whenever a button is sent back.
            final int buttonX = positionButtonHoriz(buttonCount);
            final int buttonY = positionButtonVert(buttonCount);

            // buttonCount is passed in and comes back as gPositionID. Later code uses gPositionID
            // to index playingTsyllables and to recompute the home cell.
            final SKButton buttonSyllable = new SKButton(buttonWidth, buttonHeight, buttonSpacingHoriz, app.properCase(wordGame.playingTsyllables.get(buttonCount)),
                    scalingFactorButtonLabel, buttonLetterSpace, strokeSize, Math.round(buttonWidth/20), levelColor, app.p.blueColor, buttonCount,
                    wordGame, this, context);

            layout.addView(buttonSyllable);
            buttonSyllable.setX(Math.round(buttonX));
            buttonSyllable.setY(Math.round(buttonY));

            //region --------- ANIMATORS ---------
            buttonSyllable.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View v, MotionEvent event) {

                    // Touches do nothing while the button is suspended, disabled or sliding toward
                    // the holder. Returning true for every event keeps the gesture coming to this
                    // listener.
                    if (buttonSyllable.isClickable() == true && buttonSyllable.isEnabled() == true && buttonSyllable.isButtonMoving == false) {

                        int eventaction = event.getAction();
                        switch (eventaction) {
                            case MotionEvent.ACTION_DOWN:
                                // finger touches the screen

                                buttonSyllable.lastTouchBeganTimestamp = System.nanoTime();

                                buttonSyllable.pressedDragButton();

                                // Brought to the front so the dragged button is drawn above the
                                // other buttons and the holder.
                                v.bringToFront();

                                //the drag is to better position the button (if finger is not in the exact center of button)
                                dragX = buttonSyllable.getX() - event.getRawX() - (buttonSyllable.gShadowOffset/2);
                                dragY = buttonSyllable.getY() - event.getRawY() - (buttonSyllable.gShadowOffset/2);

                                // When the button shows its sound icon, touching it plays the
                                // syllable's phonetic text. The ACTION_UP branch then skips the
                                // tap move.
                                if (buttonSyllable.isSoundIconDisplayed) {
                                    String phonetic = wordGame.getPhoneticFromTsyllable(wordGame.playingTsyllables.get(buttonIndex));
                                    app.spk.speakText(phonetic, "normal");
                                }

                                break;
                            case MotionEvent.ACTION_MOVE: {
                                // finger moves on the screen
                                //move button, keeping it inside the screen

                                if (event.getRawX() + dragX + buttonWidth < app.screenWidth && event.getRawX() + dragX > 0) {
                                    v.setX(event.getRawX() + dragX);
                                }

                                if (event.getRawY() + dragY + buttonHeight < app.screenHeight && event.getRawY() + dragY > 0){
                                    v.setY(event.getRawY() + dragY);
                                }

                                break;
                            }
                            case MotionEvent.ACTION_UP:
                                // finger leaves the screen
                                buttonSyllable.unpressedDragButton();

                                buttonSyllable.lastTouchEndedTimestamp = System.nanoTime();

                                // Presses longer than 300 ms count as drags and snap to the slot
                                // under the button's centre. Shorter presses count as taps and go
                                // to the first free slot, unless the sound icon is shown. For
                                // example, 450 ms goes to syllableButtonAction and 120 ms to
                                // syllableButtonSendToHolderAction.
                                long timeInterval = TimeUnit.NANOSECONDS.toMillis(buttonSyllable.lastTouchEndedTimestamp - buttonSyllable.lastTouchBeganTimestamp);

                                Log.d(TAG, "timeInterval: " + timeInterval);

                                if (timeInterval > 300) {
                                    syllableButtonAction(buttonSyllable);
                                }
                                else {
                                    if (buttonSyllable.isSoundIconDisplayed == false) {
                                        syllableButtonSendToHolderAction(buttonSyllable);
                                    }
                                }

                                break;

                            case MotionEvent.ACTION_POINTER_UP:
                                // A second finger lifting restores the unpressed look without
                                // ending the drag.
                                buttonSyllable.unpressedDragButton();

                        }
                    }

                    return true;
                }
            });
            //endregion
        }

        Log.i(TAG, "Added syllable buttons");

        // .............................................................

        //region ADD HOLDER
        holder = new SKHolderView(buttonWidth, buttonHeight, strokeSize, scalingFactorButtonLabel, marginSizeHoriz,
                marginSizeVert, wordGame, context);

        layout.addView(holder);
        holder.setX(holder.gOverallPosX);
        // The holder is centred vertically on one third of the screen height, at the x it reports
        // as gOverallPosX.
        holder.setY(Math.round((1*app.screenHeight/3) - (holder.gOverallHeight/2)));
        //endregion

        //region ADD BRAVO FRAME
        String bravoFrameTitle = app.lg.gTxt("Syllable") + ": " + wordGame.learningSyllableTitle;
        // Titles starting with TEST are shown as they are, without the translated "Syllable"
        // prefix.
        if (wordGame.learningSyllableTitle.startsWith("TEST")) {
            bravoFrameTitle = wordGame.learningSyllableTitle;
        }

        bravoFrame = new SKBravo(levelColor, bravoFrameTitle, app.lg.gTxt("Score") + ": " + "0))", app.screenWidth, app.screenHeight, context);
        layout.addView(bravoFrame);
        bravoFrame.measure(0, 0); //must call measure..
        Log.d(TAG, "bravoFrame width: " + bravoFrame.getMeasuredWidth() + "px  Height: " + bravoFrame.getMeasuredHeight() + "px");
        bravoFrame.setX(Math.round((app.screenWidth/2) - (bravoFrame.getMeasuredWidth()/2)));
        bravoFrame.setY(Math.round((app.screenHeight/2) - (bravoFrame.getMeasuredHeight()/2)));

        // A zero-duration scale to 0 hides the centred bravo frame until the last word is solved
        // and it is scaled back to 1.
        AnimatorSet bravoInitScale = animSequence(ObjectAnimator.ofPropertyValuesHolder(
                bravoFrame, PropertyValuesHolder.ofFloat("scaleX", 0), PropertyValuesHolder.ofFloat("scaleY", 0)).setDuration(0));

        animRun(bravoInitScale);
        //endregion

        Animator speakWord = animSpeak(wordGame.getPhoneticFromTword(wordGame.playingTword), "normal");
        Animator resumeAllButtons = animRunCode(resumeAllButtonsRunnable);
        AnimatorSet speakFirstWord = animSequence(waitAnimator(1000), resumeAllButtons, waitAnimator(1000), speakWord);

        // Loaded once here, so every failed attempt can replay the same id.
        soundErrorId = app.sp.loadShortSound("sound_error"); //for error sound

        // When an ad is due and available, the intro sequence is handed to adHelper to run after
        // the ad closes, and the parental gate is shown. Otherwise the intro starts at once.
        if (app.adHelper.isAdRequired() && app.adHelper.isAdAvailable()) {
            app.adHelper.actionWhenAdClosedAction = speakFirstWord;
            new ParentalGateHelper(this).forAds(app.lg.gTxt("parentalGateTitle"), app.lg.gTxt("parentalGateText"), app.lg.gTxt("CancelTxt"), app.lg.gTxt("tapAdText"));
        }
        else {
            animRun(speakFirstWord);
        }

    }

    /**
     * Handles a short tap by moving the button into the first empty holder slot. If the button
     * already sits in the holder, syllableButtonAction re-snaps it to the slot under its centre
     * instead.
     */
    void syllableButtonSendToHolderAction(SKButton buttonSyllable) {

        Log.d(TAG, "syllableButtonSendToHolderAction");
        Log.d(TAG, "placeHoldersContent: " + holder.placeHoldersContent.toString() + "  - buttonName: " + buttonSyllable.buttonName);


        if (holder.placeHoldersContent.indexOf(buttonSyllable.buttonName) < 0) {

            Log.d(TAG, "placeHoldersContent: " + holder.placeHoldersContent.toString());

            int freePlaceHolderIndex = 0;

            // The scan stops at the last index, so the emptiness check below is still needed. With
            // every slot filled, the scan ends on an occupied slot and the tap does nothing. For
            // example, contents ["a", "", "c"] give index 1.
            while (freePlaceHolderIndex < (holder.placeHoldersContent.size() - 1) && !holder.placeHoldersContent.get(freePlaceHolderIndex).equals("")) {
                freePlaceHolderIndex += 1;
            }

            if (holder.placeHoldersContent.get(freePlaceHolderIndex).equals("")) {
                // A fresh list is needed because analyzeAndProcessResult may append to it below.
                actionsSequence = new ArrayList<>();

                // Slot bounds hold two corners relative to the holder: [0] is top-left and [1] is
                // bottom-right. The button lands on the top-left corner.
                final int buttonX = Math.round(holder.getX()) + holder.placeHoldersBounds.get(freePlaceHolderIndex)[0][0];
                final int buttonY = Math.round(holder.getY()) + holder.placeHoldersBounds.get(freePlaceHolderIndex)[0][1];

                ObjectAnimator moveButton = ObjectAnimator.ofPropertyValuesHolder(buttonSyllable,
                        PropertyValuesHolder.ofFloat("x", buttonX),
                        PropertyValuesHolder.ofFloat("y", buttonY)).setDuration(1000);

                // While isButtonMoving is true, the touch listener ignores this button for the
                // whole 1000 ms slide.
                moveButton.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        buttonSyllable.isButtonMoving = true;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        buttonSyllable.isButtonMoving = false;
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });

                actionsSequence.add(moveButton);

                // The slot is marked taken before the slide plays, so a quick tap on another
                // button already finds the next slot.
                holder.placeHoldersContent.set(freePlaceHolderIndex, buttonSyllable.buttonName);

                boolean allPlaceHoldersFilled = true;
                for (int phIndex = 0; phIndex < holder.placeHoldersContent.size(); phIndex++) {
                    if (holder.placeHoldersContent.get(phIndex).equals("")) {
                        allPlaceHoldersFilled = false;
                    }
                }

                // On the last free slot, buttons are suspended at once. The move and a 1 s pause
                // come first, then analyzeAndProcessResult appends its steps and plays the whole
                // list. Otherwise only the move is played.
                if (allPlaceHoldersFilled) {
                    suspendAllButtons();
                    actionsSequence.add(waitAnimator(1000));
                    analyzeAndProcessResult();
                }
                else {
                    animRun(animSequence(actionsSequence));
                }
            }
        }
        else {
            syllableButtonAction(buttonSyllable);
        }
    }

    /**
     * Handles a drag release. It first frees any slot holding this button, then snaps the button
     * to the slot that contains its centre point.
     */
    void syllableButtonAction(SKButton buttonSyllable) {

        Log.d(TAG, "syllableButtonAction");

        final int buttonX = Math.round(buttonSyllable.getX());
        final int buttonY = Math.round(buttonSyllable.getY());

        //remove button from previous place (if filled)
        for (int phIndex1 = 0; phIndex1 < holder.placeHoldersContent.size(); phIndex1++) {
            if (holder.placeHoldersContent.get(phIndex1).equals(buttonSyllable.buttonName)) {
                holder.placeHoldersContent.set(phIndex1, "");
            }
        }

        //move button to filled place in holder
        for (int phIndex = 0; phIndex < holder.placeHoldersBounds.size(); phIndex++) {

            // A slot matches when the button's centre lies strictly inside the slot rectangle,
            // offset by the holder position. For example, with the holder at x 100, a slot
            // spanning 20..213 and a 193 px button at x 150, the centre at about 246 lies inside
            // 120..313.
            if ((buttonX + buttonSyllable.gWidth/2) > (holder.getX() + holder.placeHoldersBounds.get(phIndex)[0][0]) &&
                    (buttonY + buttonSyllable.gHeight/2) > (holder.getY() + holder.placeHoldersBounds.get(phIndex)[0][1]) &&
                    (buttonX + buttonSyllable.gWidth/2) < (holder.getX() + holder.placeHoldersBounds.get(phIndex)[1][0]) &&
                    (buttonY + buttonSyllable.gHeight/2) < (holder.getY() + holder.placeHoldersBounds.get(phIndex)[1][1])) {

                // Buttons stay unclickable until the step after the 500 ms move.
                suspendAllButtons();

                final int newX = Math.round(holder.getX()) + holder.placeHoldersBounds.get(phIndex)[0][0];
                final int newY = Math.round(holder.getY()) + holder.placeHoldersBounds.get(phIndex)[0][1];

                ObjectAnimator moveButton = ObjectAnimator.ofPropertyValuesHolder(buttonSyllable,
                        PropertyValuesHolder.ofFloat("x", newX),
                        PropertyValuesHolder.ofFloat("y", newY)).setDuration(500);

                boolean allPlaceHoldersFilled = true;

                // If another button already fills the slot, that button is animated back to its
                // home cell. The slot ends up holding only the dropped button.
                if (!holder.placeHoldersContent.get(phIndex).equals("") && !holder.placeHoldersContent.get(phIndex).equals(buttonSyllable.buttonName)) {
                    //place filled: send to initial position
                    String sendBackButtonName = holder.placeHoldersContent.get(phIndex);
                    moveBackToInitialPos(sendBackButtonName);

                    holder.placeHoldersContent.set(phIndex, "");
                }

                holder.placeHoldersContent.set(phIndex, buttonSyllable.buttonName);

                for (int phIndex2 = 0; phIndex2 < holder.placeHoldersContent.size(); phIndex2++) {
                    if (holder.placeHoldersContent.get(phIndex2).equals("")) {
                        allPlaceHoldersFilled = false;
                    }
                }

                // Normally the buttons become clickable again after the move. When this drop fills
                // the holder, that step is replaced by one that starts analyzeAndProcessResult on
                // a fresh actionsSequence, so the buttons stay suspended through the evaluation.
                Animator resumeAllButtons = animRunCode(resumeAllButtonsRunnable);

                if (allPlaceHoldersFilled) {
                    actionsSequence = new ArrayList<>();
                    resumeAllButtons = animAnalyzeAndProcessResult();
                }

                AnimatorSet setMoveButton = animSequence(moveButton, resumeAllButtons);

                animRun(setMoveButton);
            }
        }
    }

    /**
     * Checks the filled holder against the current word, then appends feedback steps to
     * actionsSequence and plays them, either here or in a recursive call. The caller must have
     * created actionsSequence, and any steps already in it play first.
     */
    void analyzeAndProcessResult () {

        Log.d(TAG, "analyzeAndProcessResult");
        Log.d(TAG, "placeHoldersContent: " + holder.placeHoldersContent.toString());

        Animator wait1 = waitAnimator(1000);

        // setDuration returns the same animator, so the fade animators owned by the holder and by
        // each button are reused on every round rather than built anew.
        ValueAnimator fadeButtons = holder.fadeAnimator.setDuration(500);
        ValueAnimator backToNormal = holder.unFadeAnimator.setDuration(500);

        //if true, all syllables are in the correct order
        boolean isCorrect = true;

        String playingPhoneticTest = "";

        // Moves the old holder one screen width to the left over 1 s. It is used only after a
        // correct word when more words remain.
        ObjectAnimator slideOut = ObjectAnimator.ofPropertyValuesHolder(
                holder, PropertyValuesHolder.ofFloat("x", holder.getX() - (1 * app.screenWidth)),
                PropertyValuesHolder.ofFloat("y", holder.getY())).setDuration(1000);

        Animator setRemainingLabel = animRunCode(updateRemainingLabelRunnable);

        List<Animator> animActionsBackToNormal = new ArrayList<>();
        animActionsBackToNormal.add(backToNormal);

        List<Animator> animActionsFadeOut = new ArrayList<>();
        animActionsFadeOut.add(fadeButtons);

        List<Boolean> correctSyllable = new ArrayList<>();

        List<Animator> moveCorrectActions = new ArrayList<>();

        List<Animator> animActionsProcessCurrent = new ArrayList<>();

        List<Animator> animActionsSendBack = new ArrayList<>();

        //loop through all place holders and verify if current result is correct for all
        for (int phIndex = 0; phIndex < holder.placeHoldersBounds.size(); phIndex++) {

            // Slot contents are button names that double as view tags, so every slot must be
            // filled when this loop runs.
            SKButton thisButton = layout.findViewWithTag(holder.placeHoldersContent.get(phIndex));

            //color button red or green based on correct

            Animator backToNormalButton = thisButton.unFadeButtonBackgroundAnimator.setDuration(500);
            Animator fadeButton = thisButton.fadeButtonBackgroundAnimator.setDuration(500);

            animActionsFadeOut.add(fadeButton);
            animActionsBackToNormal.add(backToNormalButton);

            // gPositionID indexes playingTsyllables, so the syllable on the button is compared
            // with the syllable at the same position in the word's own list. For example, word
            // syllables [ca, sa] placed as [sa, ca] fail in both slots.
            String buttonSyllableTitle = wordGame.getSyllableFromTsyllable(wordGame.playingTsyllables.get(thisButton.gPositionID));

            String phonetic = wordGame.getPhoneticFromTsyllable(wordGame.playingTsyllables.get(thisButton.gPositionID));
            playingPhoneticTest = playingPhoneticTest + phonetic;

            if (buttonSyllableTitle.equals(wordGame.getSyllableFromTsyllable(wordGame.getTsyllablesFromTword(wordGame.playingTword).get(phIndex)))) {
                correctSyllable.add(true);

                // A correct slot turns green, is read slowly and is followed by a 1.5 s pause. Its
                // queued move shifts the button one screen width left, together with the holder's
                // slide out.
                Animator updateButtonColor = animButtonTextColor(thisButton, app.p.greenColor);

                Animator speakPhonetic = animSpeak(phonetic, "slow");
                AnimatorSet showAndSpeak = animGroup(updateButtonColor, speakPhonetic);
                moveCorrectActions.add(ObjectAnimator.ofPropertyValuesHolder(
                        thisButton, PropertyValuesHolder.ofFloat("x", Math.round(holder.getX()) + holder.placeHoldersBounds.get(phIndex)[0][0] - (app.screenWidth)),
                        PropertyValuesHolder.ofFloat("y", Math.round(holder.getY()) + holder.placeHoldersBounds.get(phIndex)[0][1])).setDuration(1000));


                animActionsProcessCurrent.add(showAndSpeak);
                animActionsProcessCurrent.add(waitAnimator(1500));

            } else {
                correctSyllable.add(false);

                // A wrong slot turns red and is read slowly, followed by a 2 s pause. A move back
                // to its home cell is queued, and the slot is cleared now so it is free for the
                // next round.
                Animator updateButtonColor = animButtonTextColor(thisButton, app.p.redColor);

                Animator speakPhonetic = animSpeak(phonetic, "slow");
                AnimatorSet showAndSpeak = animGroup(updateButtonColor, speakPhonetic);

                int buttonX2 = positionButtonHoriz(thisButton.gPositionID);
                int buttonY2 = positionButtonVert(thisButton.gPositionID);

                //add this button to those to be sent back to initial pos
                animActionsSendBack.add(ObjectAnimator.ofPropertyValuesHolder(
                        thisButton, PropertyValuesHolder.ofFloat("x", buttonX2),
                        PropertyValuesHolder.ofFloat("y", buttonY2)).setDuration(500));

                holder.placeHoldersContent.set(phIndex, "");

                animActionsProcessCurrent.add(showAndSpeak);
                animActionsProcessCurrent.add(waitAnimator(2000));

                isCorrect = false;

            }

            //send button text back to original color
            Animator backToClearWhite = animButtonTextColor(thisButton, app.p.blueColor);

            animActionsProcessCurrent.add(backToClearWhite);
        }

        // Resulting order: fade the holder and all slot buttons together, wait 1 s, then step
        // through the slots one by one.
        Animator phoneticActionsProcessCurrent = animSequence(animActionsProcessCurrent);
        Animator startProcessBack = animGroup(animActionsFadeOut);

        actionsSequence.add(startProcessBack);

        actionsSequence.add(wait1);

        actionsSequence.add(phoneticActionsProcessCurrent);

        // The suffix phonetic is appended so the attempt read back on failure covers the whole
        // word.
        if (wordGame.getSuffixWordFromTword(wordGame.playingTword).equals("")) {
            //playing word has no suffix
        } else {
            //append suffix phonetic to match the complete word phonetic
            playingPhoneticTest = playingPhoneticTest + wordGame.getSuffixPhoneticFromTword(wordGame.playingTword);
        }

        if (isCorrect == true) {

            // The solved word's buttons are removed from buttonsOnScreen, so later loops over the
            // remaining buttons skip them.
            for (int phIndex = 0; phIndex < holder.placeHoldersBounds.size(); phIndex++) {
                int buttonIndex = buttonsOnScreen.indexOf(holder.placeHoldersContent.get(phIndex));
                buttonsOnScreen.remove(buttonIndex);
            }

            // The affirmation and the word are spoken together, followed by a 5 s pause.
            Animator speakAffirmation = animSpeak(app.p.WordGameScene_stringVoiceLike + ", " + wordGame.getPhoneticFromTword(wordGame.playingTword), "normal");

            actionsSequence.add(speakAffirmation);

            actionsSequence.add(waitAnimator(5000));

            // setupNextWord runs before the checks below, so the remaining-words test and the word
            // spoken near the end of this method read the state after this call.
            wordGame.setupNextWord();

            if (wordGame.playingTwordsRemaining == 0) {

                Animator playBravoSound = animPlayMusic(bravoFrame.bravoSound(wordGame.playingScore));

                // The rounded score is stored under the syllable title, and the level and letter
                // case are cached.
                app.score.setScore(wordGame.learningSyllableTitle, Math.round(wordGame.playingScore));
                Log.i(TAG, "Level completed - Syllable: " + wordGame.learningSyllableTitle + " - Score: " + Math.round(wordGame.playingScore) + " - Levels_completed_on_device_total#: " + app.score.getScoreSetCount() + " - Levels_diff_completed_on_device_total#: " + app.score.getScoresDifferentCount() + " - LetterCase: " + app.letterCase);

                app.localCache.setCacheValue("LastLevel", String.valueOf(wordGame.learningLevel));
                app.localCache.setCacheValue("letterCase", app.letterCase);

                // The bravo frame grows to full size over twice actionsSpeed, together with its
                // sound and the counter update.
                ObjectAnimator showBravoFrame = ObjectAnimator.ofPropertyValuesHolder(
                        bravoFrame, PropertyValuesHolder.ofFloat("scaleX", 1f), PropertyValuesHolder.ofFloat("scaleY", 1f)).setDuration(p.actionsSpeed*2);

                bravoFrame.updateScore(Math.round(wordGame.playingScore));
                bravoFrame.bringToTop();

                AnimatorSet showBravoAndPlaySound = animGroup(playBravoSound, showBravoFrame, setRemainingLabel);

                actionsSequence.add(showBravoAndPlaySound);

            }
            else {

                // The next word's holder starts 1.5 screen widths to the right of its final x and
                // slides in as the old one slides out. The correct buttons travel with the old
                // holder and the remaining buttons return home. holderSwitch then points holder at
                // the new view and refreshes the counter.
                newHolder = new SKHolderView(buttonWidth, buttonHeight, strokeSize, scalingFactorButtonLabel, marginSizeHoriz,
                        marginSizeVert, wordGame, context);

                layout.addView(newHolder);
                newHolder.setX((app.screenWidth*3/2) + newHolder.gOverallPosX);
                newHolder.setY(Math.round((1*app.screenHeight/3) - (newHolder.gOverallHeight/2)));

                ObjectAnimator slideIn = ObjectAnimator.ofPropertyValuesHolder(
                        newHolder, PropertyValuesHolder.ofFloat("x", newHolder.gOverallPosX),
                        PropertyValuesHolder.ofFloat("y", newHolder.getY())).setDuration(1000);

                Animator updateAffectedButtons = animRunCode(moveBackAllButtonsRunnable);

                moveCorrectActions.add(slideIn);
                moveCorrectActions.add(slideOut); //old holder slide out
                moveCorrectActions.add(updateAffectedButtons); //update all buttons left in screen

                actionsSequence.add(animGroup(moveCorrectActions));
                actionsSequence.add(animRunCode(holderSwitchRunnable));

            }
        }
        else {
            // Failure sequence: read the attempt back as a question, wait 1.5 s, play the error
            // sound, restore the fade, wait 1 s, then send the wrong buttons home together.
            wordGame.tentativesCurrentPlayingWord += 1;

            Animator speakFail = animSpeak(playingPhoneticTest + " ?", "normal");
            actionsSequence.add(speakFail);

            Animator wait15 = waitAnimator(1500);
            actionsSequence.add(wait15);

            Animator incorrectSound = animPlayShortSound(soundErrorId);
            actionsSequence.add(incorrectSound);

            AnimatorSet backToNormalGroup = animGroup(animActionsBackToNormal);
            actionsSequence.add(backToNormalGroup);

            Animator wait10 = waitAnimator(1000);
            actionsSequence.add(wait10);

            AnimatorSet moveBack = animGroup(animActionsSendBack);
            actionsSequence.add(moveBack);
        }

        // After the first or second miss, the holder shows its sound icon. At any other count it
        // is hidden at once rather than as a queued step.
        if (wordGame.tentativesCurrentPlayingWord == 1 || wordGame.tentativesCurrentPlayingWord == 2) {
            Animator showHolderSoundIcon = animRunCode(holderShowSoundIconRunnable);
            actionsSequence.add(showHolderSoundIcon);
        }
        else {
            //remove all phonetic icons
            holder.hideSoundIcon();
        }

        // On the second miss, every remaining button shows its sound icon, so taps play the
        // syllable instead of moving it. At any other count, the icons are hidden at once.
        if (wordGame.tentativesCurrentPlayingWord == 2) {
            Animator enableButtonPhonetic = animRunCode(enablePhoneticAllButtonsRunnable);
            actionsSequence.add(enableButtonPhonetic);
        }
        else {
            //remove all button phonetic icons
            disablePhoneticAllButtons();
        }

        // Below three misses, the word is played again if one remains, the buttons are made
        // clickable, and the whole list starts.
        if (wordGame.tentativesCurrentPlayingWord < 3) {
            if (wordGame.playingTwordsRemaining >= 1) {
                Animator wait15 = waitAnimator(1500);
                actionsSequence.add(wait15);

                Animator speakWord = animSpeak(wordGame.getPhoneticFromTword(wordGame.playingTword), "normal");
                actionsSequence.add(speakWord);
            }

            //enable all buttons
            Animator enableButton = animRunCode(resumeAllButtonsRunnable);
            actionsSequence.add(enableButton);

            animRun( animSequence(actionsSequence) );
        }
        else {
            //show results and run again

            for (int phIndex = 0; phIndex < correctSyllable.size(); phIndex++) {

                if (correctSyllable.get(phIndex) == false) {
                    //get correct button (syllable)
                    String properTSyllable = wordGame.getTsyllablesFromTword(wordGame.playingTword).get(phIndex);

                    String properButtonName = "";

                    // Only buttons outside the holder are checked. If several of them match, the
                    // last one in buttonsOnScreen wins.
                    for (String buttonName : buttonsOnScreen) {

                        Log.d(TAG, "for loop - buttonName: " + buttonName + "  - placeHoldersContent.indexOf(buttonName): " + holder.placeHoldersContent.indexOf(buttonName));

                        //only analyze buttons not in holder
                        if (holder.placeHoldersContent.indexOf(buttonName) < 0) {

                            SKButton buttonOnScreen = layout.findViewWithTag(buttonName);
                            int posID = buttonOnScreen.gPositionID;
                            String buttonTSyllable = wordGame.playingTsyllables.get(posID);
                            Log.d(TAG, "properTSyllable: " + properTSyllable + "  - buttonTSyllable: " + buttonTSyllable);
                            if (buttonTSyllable.equals(properTSyllable)){
                                Log.d(TAG, "Match!   properButtonName: " + buttonName + "  - buttonName: " + buttonName);
                                properButtonName = buttonName;
                            }

                        }
                    }

                    Log.d(TAG, "properTSyllable: " + properTSyllable + "  - properButtonName: " + properButtonName);

                    //move correct button back into place
                    SKButton buttonCorrect = layout.findViewWithTag(properButtonName);
                    buttonCorrect.bringToFront();

                    final int buttonX = Math.round(holder.getX()) + holder.placeHoldersBounds.get(phIndex)[0][0];
                    final int buttonY = Math.round(holder.getY()) + holder.placeHoldersBounds.get(phIndex)[0][1];

                    ObjectAnimator moveIntoPlace = ObjectAnimator.ofPropertyValuesHolder(
                            buttonCorrect, PropertyValuesHolder.ofFloat("x", buttonX),
                            PropertyValuesHolder.ofFloat("y", buttonY)).setDuration(1000);

                    actionsSequence.add(moveIntoPlace);
                    actionsSequence.add(waitAnimator(1000));

                    // The slot is recorded right away, so the recursive check below sees the
                    // holder as filled.
                    holder.placeHoldersContent.set(phIndex, buttonCorrect.buttonName);

                }

            }

            analyzeAndProcessResult();
        }

    }

    /**
     * Animates the named button back to its grid cell over 500 ms. It is brought to the front
     * first so it passes over the other views.
     */
    void moveBackToInitialPos(String buttonName) {
        SKButton buttonSyllable = layout.findViewWithTag(buttonName);

        buttonSyllable.bringToFront();

        final int buttonX = positionButtonHoriz(buttonSyllable.gPositionID);
        final int buttonY = positionButtonVert(buttonSyllable.gPositionID);

        ObjectAnimator moveToPosition = ObjectAnimator.ofPropertyValuesHolder(
                buttonSyllable, PropertyValuesHolder.ofFloat("x", buttonX),
                PropertyValuesHolder.ofFloat("y", buttonY)).setDuration(500);

        AnimatorSet showButton = animSequence(moveToPosition);

        animRun(showButton);
    }

    void speakCurrentWord() {
        // The word is started only when nothing is being spoken, so repeated calls do not stack
        // speech.
        if (app.spk.isSpeaking() == false) {
            String phoneticTest = wordGame.getPhoneticFromTword(wordGame.playingTword);
            app.spk.speakText(phoneticTest, "normal");
        }
    }

    /**
     * These wrappers let the methods below be queued as animRunCode steps, so each one runs when a
     * sequence reaches it.
     */
    Runnable moveBackAllButtonsRunnable = new Runnable() {
        @Override
        public void run() {
            moveBackAllButtons();
        }
    };

    Runnable holderSwitchRunnable = new Runnable() {
        @Override
        public void run() {
            holderSwitch();
        }
    };

    Runnable disableAllButtonsRunnable = new Runnable() {
        @Override
        public void run() {
            disableAllButtons();
        }
    };

    Runnable enableAllButtonsRunnable = new Runnable() {
        @Override
        public void run() {
            enableAllButtons();
        }
    };

    Runnable suspendAllButtonsRunnable = new Runnable() {
        @Override
        public void run() {
            suspendAllButtons();
        }
    };

    Runnable resumeAllButtonsRunnable = new Runnable() {
        @Override
        public void run() {
            resumeAllButtons();
        }
    };

    Runnable updateRemainingLabelRunnable = new Runnable() {
        @Override
        public void run() {
            updateRemainingLabel();
        }
    };

    Runnable holderShowSoundIconRunnable = new Runnable() {
        @Override
        public void run() {
            holderShowSoundIcon();
        }
    };

    Runnable holderHideSoundIconRunnable = new Runnable() {
        @Override
        public void run() {
            holderHideSoundIcon();
        }
    };

    Runnable enablePhoneticAllButtonsRunnable = new Runnable() {
        @Override
        public void run() {
            enablePhoneticAllButtons();
        }
    };

    Runnable disablePhoneticAllButtonsRunnable = new Runnable() {
        @Override
        public void run() {
            disablePhoneticAllButtons();
        }
    };

    /**
     * Sends each button still in buttonsOnScreen back to its grid cell, each in its own 500 ms
     * set. After a correct word it runs as one step, so the leftover buttons settle while the
     * holders swap.
     */
    void moveBackAllButtons() {
        //go over all buttons to move back
        for (String buttonName : buttonsOnScreen) {

            SKButton buttonToMoveBack = layout.findViewWithTag(buttonName);

            buttonToMoveBack.bringToFront();

            final int buttonX = positionButtonHoriz(buttonToMoveBack.gPositionID);
            final int buttonY = positionButtonVert(buttonToMoveBack.gPositionID);

            ObjectAnimator moveToPosition = ObjectAnimator.ofPropertyValuesHolder(
                    buttonToMoveBack, PropertyValuesHolder.ofFloat("x", buttonX),
                    PropertyValuesHolder.ofFloat("y", buttonY)).setDuration(500);

            AnimatorSet showButton = animSequence(moveToPosition);

            animRun(showButton);

        }
    }

    /**
     * Points holder at the view that just slid in, so later slot lookups use the next word's
     * holder. It also refreshes the counter.
     */
    void holderSwitch() {
        holder = newHolder;

        remainingLabel.setText(String.valueOf(wordGame.playingTwordsRemaining));
    }

    /**
     * The column is index mod 6, computed through the fractional part: index 7 gives 7/6 = 1.167
     * and round(6 * 0.167) = 1. Two buttons use columns 1 and 3, and three use columns 1 to 3.
     * With a spacing of 20 and a width of 193, column 2 gives x = 10 + 40 + 386 = 436.
     */
    int positionButtonHoriz(int index) {
        double row0 = index/6.00F;
        int column = (int) Math.round((6)*(row0-Math.floor(row0)));
        if (wordGame.playingTsyllables.size() == 2) {
            column = (index*2) + 1;
        }
        else if (wordGame.playingTsyllables.size() == 3) {
            column = index + 1;
        }
        int buttonX = Math.round(buttonSpacingHoriz/2 + (buttonSpacingHoriz*column) + (column*buttonWidth));

        return buttonX;
    }

    /**
     * Rows stack upward from the bottom: indexes 0-5 sit on the bottom row and 6-11 on the row
     * above. For example, with a height of 800, a spacing of 20 and a button height of 170, the
     * base is 620 and index 7 gives 620 - 20 - 170 = 430.
     */
    int positionButtonVert(int index){
        double base = (app.screenHeight - (buttonSpacingVert/2) - buttonHeight);
        double row = index/6;
        float row0 = index/6.00F;
        int buttonY = Math.round((float) (base - (Math.floor(row)*buttonSpacingVert) - (Math.floor(row0)*buttonHeight)));

        return buttonY;
    }

    /**
     * A zero-duration animator on the logo whose start delay is the pause. Inside a sequential
     * set, the next step starts only after the delay runs out.
     */
    Animator waitAnimator(long time) {
        //Use for pauses in animation sequence
        ObjectAnimator sleep = ObjectAnimator.ofPropertyValuesHolder(
                eduLogo, PropertyValuesHolder.ofFloat("rotationX", 0F)).setDuration(0);
        sleep.setStartDelay(time);
        return sleep;
    }

    AnimatorSet animSequence(Animator... args){
        // The vararg array is wrapped as a list and handed to playSequentially, so steps run in
        // argument order.
        List<Animator> animsList = Arrays.asList(args);  //gets the variable argument animations sequence
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(animsList);
        return set;
    }

    AnimatorSet animSequence(List <Animator> animsList){
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(animsList);
        return set;
    }

    /**
     * playTogether starts every given animator at once, and the set ends when the longest one
     * finishes.
     */
    AnimatorSet animGroup(Animator... args){
        List<Animator> animsList = Arrays.asList(args);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animsList);
        return set;
    }

    AnimatorSet animGroup(List <Animator> animsList){
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animsList);
        return set;
    }

    /**
     * Prunes finished sets from currentAnimations, records the new set and starts it.
     */
    void animRun(AnimatorSet anim) {

        //List to save index of finished animator to be removed from list
        List<Integer> finishedCurrents = new ArrayList<>();

        //populate list with indexes of animations completed
        for (int i = 0; i < currentAnimations.size(); i++) {
            // Indexes are collected in ascending order and removed from the last one backwards, so
            // earlier indexes stay valid while removing.
            if (currentAnimations.get(i).isRunning() == false) {
                finishedCurrents.add(i);
            }
        }

        //remove from the top of the list backwards all previous animations that have finished
        for (int i2 = finishedCurrents.size() - 1; i2 >= 0; i2 -= 1) {
            // The int cast selects List.remove(int index). Without it, remove(Object) would look
            // for an element equal to that Integer.
            currentAnimations.remove((int) finishedCurrents.get(i2));
        }

        currentAnimations.add(anim);

        anim.start();

    }

    /**
     * Listeners on each tracked set are removed before cancel(), so those sets send no cancel or
     * end callbacks to them.
     */
    void cancelAllAnimators() {
        for (int i = 0; i < currentAnimations.size(); i++) {
            currentAnimations.get(i).removeAllListeners();
            currentAnimations.get(i).cancel();
        }
    }

    //region OTHER ANIMATORS
    public Animator animRunCode(final Runnable func){
        ObjectAnimator noAnimation = ObjectAnimator.ofPropertyValuesHolder(
                eduLogo, PropertyValuesHolder.ofFloat("rotationX", 0F)).setDuration(0);
        noAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                func.run();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        return noAnimation;
    }

    public Animator animSpeak(String text) {
        // Overload that uses the "normal" speed.
        return animSpeak(text, "normal");
    }

    /**
     * Hook step that passes the text and speed to speakText when reached. The sequence does not
     * wait for the speech to end, so the following waits provide the gap.
     */
    public Animator animSpeak(final String textToSpeak, final String speed) {
        ObjectAnimator noAnimation = ObjectAnimator.ofPropertyValuesHolder(
                eduLogo, PropertyValuesHolder.ofFloat("rotationX", 0F)).setDuration(0);
        noAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                app.spk.speakText(textToSpeak, speed);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        return noAnimation;
    }

    /**
     * Hook step that plays the preloaded short sound id when reached.
     */
    public Animator animPlayShortSound(final int soundID) {
        ObjectAnimator noAnimation = ObjectAnimator.ofPropertyValuesHolder(
                eduLogo, PropertyValuesHolder.ofFloat("rotationX", 0F)).setDuration(0);
        noAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                app.sp.playShortSound(soundID);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        return noAnimation;
    }

    /**
     * Hook step that passes the named sound to playMusic when reached.
     */
    public Animator animPlayMusic(final String soundName) {
        ObjectAnimator noAnimation = ObjectAnimator.ofPropertyValuesHolder(
                eduLogo, PropertyValuesHolder.ofFloat("rotationX", 0F)).setDuration(0);
        noAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                app.sp.playMusic(soundName);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        return noAnimation;
    }

    /**
     * Hook step that makes the given button clickable when reached.
     */
    public Animator animButtonClickable(final SKButton objectParam) {
        ObjectAnimator noAnimation = ObjectAnimator.ofPropertyValuesHolder(
                eduLogo, PropertyValuesHolder.ofFloat("rotationX", 0F)).setDuration(0);
        noAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                objectParam.setClickable(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        return noAnimation;
    }

    /**
     * Hook step that sets the button's label colour when reached. Colour changes can be ordered
     * between speech and pauses this way.
     */
    public Animator animButtonTextColor(final SKButton objectParam, final int color) {
        ObjectAnimator noAnimation = ObjectAnimator.ofPropertyValuesHolder(
                eduLogo, PropertyValuesHolder.ofFloat("rotationX", 0F)).setDuration(0);
        noAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                objectParam.updateTextColor(color);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        return noAnimation;
    }
    //endregion

    //region NESTED ANIMATORS FUNCTIONS
    public Animator animAnalyzeAndProcessResult() {
        ObjectAnimator noAnimation = ObjectAnimator.ofPropertyValuesHolder(
                eduLogo, PropertyValuesHolder.ofFloat("rotationX", 0F)).setDuration(0);
        noAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                analyzeAndProcessResult();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        return noAnimation;
    }
    //endregion

    void disableAllButtons() {
        for (String buttonName : buttonsOnScreen) {
            SKButton buttonSyllable = layout.findViewWithTag(buttonName);
            buttonSyllable.disable();
        }
    }

    /**
     * Calls enable on every button still in play.
     */
    void enableAllButtons() {
        for (String buttonName : buttonsOnScreen) {
            SKButton buttonSyllable = layout.findViewWithTag(buttonName);
            buttonSyllable.enable();
        }
    }

    /**
     * Makes the remaining buttons and the view tagged "backButton" unclickable, so their listeners
     * ignore presses until resumeAllButtons. The shared suspended flag is set first.
     */
    void suspendAllButtons() {
        Log.d(TAG, "suspendAllButtons");
        app.isButtonsSuspended = true;

        for (String buttonName : buttonsOnScreen) {
            SKButton buttonSyllable = layout.findViewWithTag(buttonName);
            buttonSyllable.setClickable(false);
        }

        SKButton buttonBack = layout.findViewWithTag("backButton");
        buttonBack.setClickable(false);
    }

    /**
     * Makes the remaining buttons and the back button clickable again. The suspended flag is
     * cleared only after every button is restored.
     */
    void resumeAllButtons() {
        Log.d(TAG, "resumeAllButtons");
        for (String buttonName : buttonsOnScreen) {
            SKButton buttonSyllable = layout.findViewWithTag(buttonName);
            buttonSyllable.setClickable(true);
        }

        SKButton buttonBack = layout.findViewWithTag("backButton");
        buttonBack.setClickable(true);

        app.isButtonsSuspended = false;
    }

    /**
     * Shows the current playingTwordsRemaining value. It is queued next to the bravo frame so the
     * counter changes when the frame appears.
     */
    void updateRemainingLabel() {
        remainingLabel.setText(String.valueOf(wordGame.playingTwordsRemaining));
    }

    /**
     * Shows the current holder's sound icon. It always reads the holder field, so after
     * holderSwitch it targets the new holder.
     */
    void holderShowSoundIcon() {
        holder.showSoundIcon();
    }

    void holderHideSoundIcon() {
        holder.hideSoundIcon();
    }

    /**
     * Shows the sound icon on every remaining button. While it is shown, a short tap plays the
     * syllable instead of sending the button to the holder.
     */
    void enablePhoneticAllButtons() {

        Log.d(TAG, "enablePhoneticAllButtons");

        for (String buttonName : buttonsOnScreen) {
            SKButton buttonSyllable = layout.findViewWithTag(buttonName);
            buttonSyllable.showSoundIcon();
        }
    }

    /**
     * Hides the sound icon on every remaining button, so short taps move them into the holder
     * again.
     */
    void disablePhoneticAllButtons() {

        Log.d(TAG, "disablePhoneticAllButtons");

        for (String buttonName : buttonsOnScreen) {
            SKButton buttonSyllable = layout.findViewWithTag(buttonName);
            buttonSyllable.hideSoundIcon();
        }
    }

}
