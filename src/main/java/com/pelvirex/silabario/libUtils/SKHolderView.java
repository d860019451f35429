/*
 * Draws one row for the word being played in a word game: the word's picture on the left, a
 * rounded blue holder with one white slot per syllable (each showing a question mark), and the
 * word's suffix as faint text on the right. init computes every size and position once, from the
 * slot size, the line width and the screen size, and onMeasure reports the resulting overall width
 * and height. onDraw paints that layout and records each slot's rectangle in placeHoldersBounds.
 * The touch listener reads those rectangles to speak a syllable while sound icons are shown, and
 * touching the picture speaks the whole word. fadeAnimator and unFadeAnimator change the holder's
 * alpha and redraw on every frame.
 */
package com.pelvirex.silabario.libUtils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.pelvirex.silabario.SingletonApp;
import com.pelvirex.silabario.WordGameLogic;

import java.util.ArrayList;
import java.util.List;

public class SKHolderView extends View {

    SingletonApp app;
    String TAG = "SKHolderView";

    // Animators
    public ValueAnimator fadeAnimator;
    public ValueAnimator unFadeAnimator;

    // Settings
    Context gContext;
    /**
     * Pixel sizes and positions, all measured from this view's left and top edges and set in init.
     */
    int gHolderWidth, gPosXHolder, gPosXSuffix, gMidLinePosY, gHolderHeight, gHolderPosVert, gHolderPosHoriz, gHolderMargin;
    int gButtonLineWidth, gPlaceHolderWidth, gPlaceHolderHeight, gNbSyllables, gSuffixTextWidth, gOverallWidth;
    double gSyllableScalingFactor, gQuestionScalingFactorLabel;
    int gQuestionTextWidth, gQuestionTextHeight, gTypicalLabelHeight;
    public int gOverallHeight, gOverallPosX;

    String gSuffixString;


    public List< String > placeHoldersContent;
    /**
     * One entry per syllable in the form {{left, top}, {right, bottom}}; init fills them with
     * zeros and each onDraw overwrites them, so a touch before the first draw matches no slot
     * because the bounds tests are strict.
     */
    public List< int[][] > placeHoldersBounds = new ArrayList<>();
    public int tmpPlaceHolderBound[][];
    /**
     * Picture rectangle in the same {{left, top}, {right, bottom}} form, set once in init.
     */
    public int gImageBounds[][];

    ImageHelper gImPrefix;
    ImageHelper gImSoundIcon;
    /**
     * Switched by showSoundIcon and hideSoundIcon; it controls both drawing the icons and whether
     * touching a slot speaks its syllable.
     */
    boolean isSoundIconDisplayed = false;

    Paint gHolderPaint, gPlaceHolderPaint, gImagePaint;

    TextPaint gQuestionTextPaint, gSuffixTextPaint;

    /**
     * bottomY limits the picture height and xOffset reduces the room left for the picture and the
     * suffix.
     */
    public SKHolderView(int placeHolderWidth, int placeHolderHeight, int lineWidth, double syllableScalingFactorLabel, int xOffset, int bottomY, WordGameLogic wordGame, Context context) {
        super(context);
        init(placeHolderWidth, placeHolderHeight, lineWidth, syllableScalingFactorLabel, xOffset, bottomY, wordGame, context);

    }

    public SKHolderView(Context context) {
        super(context);
        // Without a word game, init leaves an empty view that draws nothing.
        init(0,0,0,0,0, 0, null, context);
    }
    public SKHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(0,0,0,0,0, 0, null, context);
    }

    /**
     * With a null wordGame only app is set, so every layout field stays zero and gImPrefix stays
     * null, which onDraw checks before painting.
     */
    private void init(int placeHolderWidth, int placeHolderHeight, int lineWidth, double syllableScalingFactorLabel, int xOffset, int bottomY, WordGameLogic wordGame, Context context) {
        app = ((SingletonApp) context.getApplicationContext());
        if (wordGame == null) {
            return;
        }

        gPlaceHolderWidth = placeHolderWidth * 1;
        gPlaceHolderHeight = placeHolderHeight * 1;
        gButtonLineWidth = lineWidth;
        gNbSyllables = wordGame.getTsyllablesFromTword(wordGame.playingTword).size();
        gSuffixString = app.properCase(wordGame.getSuffixWordFromTword(wordGame.playingTword));

        // Holder metrics
        gHolderMargin = Math.round(gPlaceHolderHeight/20);
        gHolderWidth = gHolderMargin*2 + gNbSyllables*(gPlaceHolderWidth+lineWidth);
        gHolderHeight = gPlaceHolderHeight + gHolderMargin + gHolderMargin + lineWidth;
        gHolderPosHoriz = 0;
        placeHoldersContent = new ArrayList<>();
        for (int i=0; i<gNbSyllables; i++) {
            placeHoldersContent.add("");
            placeHoldersBounds.add(new int[][]{{0, 0}, {0, 0}});
        }
        if (gNbSyllables>2) {
            gHolderPosHoriz   = -(gPlaceHolderWidth+lineWidth+gHolderMargin);
        }

        gImagePaint = new Paint();

        gHolderPaint = new Paint();
        gHolderPaint.setStyle(Paint.Style.FILL);
        gHolderPaint.setStrokeWidth(0);
        gHolderPaint.setAntiAlias(true);
        gHolderPaint.setColor(app.p.blueColor);

        gPlaceHolderPaint = new Paint();
        gPlaceHolderPaint.setStyle(Paint.Style.FILL);
        gPlaceHolderPaint.setAntiAlias(true);
        gPlaceHolderPaint.setColor(app.p.whiteColor);

        gQuestionTextPaint = new TextPaint(TextPaint.LINEAR_TEXT_FLAG | TextPaint.ANTI_ALIAS_FLAG);
        gQuestionTextPaint.setStyle(Paint.Style.FILL);
        gQuestionTextPaint.setTypeface(app.appFontTypeFace);
        gQuestionTextPaint.setColor(app.p.blueColor);

        // The question mark is measured at size 10 and then scaled so its glyph height is a third
        // of the slot height; for example, a glyph 7 px tall in a 100 px slot gives a factor of
        // 33/7, about 4.71, so the text size is about 47.
        gQuestionTextPaint.setTextSize(10f);
        Rect boundsQuestion = new Rect(); // used to calc text height
        gQuestionTextPaint.getTextBounds("?", 0, 1, boundsQuestion);
        // Calc ScalingFactor of the question mark so it fits
        gQuestionScalingFactorLabel  = (gPlaceHolderHeight *0.33/Math.round(boundsQuestion.height()));
        gQuestionTextPaint.setTextSize((float) (gQuestionScalingFactorLabel *10f));
        gQuestionTextWidth = Math.round(gQuestionTextPaint.measureText("?"));
        Rect boundsQuestionAfter = new Rect(); // used to calc text height
        gQuestionTextPaint.getTextBounds("?", 0, 1, boundsQuestionAfter);
        gQuestionTextHeight = Math.round(boundsQuestionAfter.height());

        gSuffixTextPaint = new TextPaint(TextPaint.LINEAR_TEXT_FLAG | TextPaint.ANTI_ALIAS_FLAG);
        gSuffixTextPaint.setTypeface(app.properTypeface());
        // The suffix keeps the blue hue but at 10% of its alpha.
        gSuffixTextPaint.setColor(adjustAlpha(app.p.blueColor, 0.10f));
        gSuffixTextPaint.setTextSize((float) (50 * syllableScalingFactorLabel));
        gSuffixTextWidth = Math.round(gSuffixTextPaint.measureText(gSuffixString));

        // Calc ScalingFactor of suffix so it fits the large box
        int widthMaxSuffix = (app.screenWidth/2) - (gHolderWidth/2)-xOffset - gHolderMargin;
        if (gNbSyllables>2) {
            widthMaxSuffix = (app.screenWidth/2) - gHolderWidth-xOffset + gPlaceHolderWidth;
        }
        Log.d(TAG, "init  - gSuffixTextWidth: " + gSuffixTextWidth+ "  - suffixMaxWidth: "+widthMaxSuffix);
        // An oversized suffix is shrunk in proportion and then measured again; for example, 500 px
        // wide against a room of 354 gives a factor of 0.708 on the base text size.
        if (gSuffixTextWidth > widthMaxSuffix) {
            double suffixScalingFactorMore = (widthMaxSuffix)/(double)gSuffixTextWidth;
            gSuffixTextPaint.setTextSize((float) (50 * syllableScalingFactorLabel * suffixScalingFactorMore));
            gSuffixTextWidth = Math.round(gSuffixTextPaint.measureText(gSuffixString));
            Log.d(TAG, "init  - New gSuffixTextWidth: " + gSuffixTextWidth+ "  - syllableScalingFactor: "+syllableScalingFactorLabel+ "  - syllableScalingFactorMore: "+suffixScalingFactorMore);
        }

        // Figure out the height of a typical label
        Rect boundsTypicalLabel = new Rect(); // used to calc text height
        // The height of a lowercase "o" is used in onDraw to centre the suffix baseline on the mid
        // line.
        gSuffixTextPaint.getTextBounds(app.properCase("o"), 0, 1, boundsTypicalLabel );
        gTypicalLabelHeight = Math.round(boundsTypicalLabel.height());

        // Prepare image, get size
        // Figure out how big images can be so they don't collide with things
        int imageWidthMax = (app.screenWidth/2) - (gHolderWidth/2)-xOffset - gHolderMargin;
        if (gNbSyllables>2) {
            imageWidthMax = (app.screenWidth/2) - (gPlaceHolderWidth+gButtonLineWidth+gHolderMargin)-xOffset;
        }
        // Example: bottomY 100 gives 270; with screen height 1920 the picture may be (640 - 270) *
        // 2 = 740 px tall.
        int bottomPosY = (int) Math.round(bottomY + 1.7*bottomY);
        int imageHeightMax = Math.round((1 * app.screenHeight / 3) - bottomPosY)*2;
        Log.d(TAG, "init  - imageHeightMax: " + imageHeightMax+ "  - bottomY: "+bottomPosY);

        // The picture resource name is the image prefix plus the word with its accents removed.
        String imageName = app.p.WordGame_imagesPrefix + SingletonApp.removeAccents(wordGame.getWordFromTword(wordGame.playingTword));
        Log.d(TAG, "init  - imageWidthMax: " + imageWidthMax+ "  - imageHeightMax: "+imageHeightMax);



        gImPrefix = new ImageHelper(imageName, imageWidthMax, imageHeightMax, context);

        // The sound icon is square, 14% of the smaller slot side.
        int soundIconSize = (int) Math.min(gPlaceHolderHeight * 0.14, gPlaceHolderWidth * 0.14 );
        gImSoundIcon = new ImageHelper("im_sound", soundIconSize, soundIconSize, context);




        // Horizontal order: picture at x 0, then the holder after two margins, then the suffix one
        // margin past the holder. Example: picture 200, holder 322, margin 5 and suffix 354 give
        // holder x 210, suffix x 537 and overall width 891.
        gPosXHolder = Math.round(gImPrefix.sWidth + (gHolderMargin*2));
        gPosXSuffix = Math.round(gImPrefix.sWidth + gHolderWidth + (gHolderMargin*3));
        gOverallWidth = Math.round(gImPrefix.sWidth + gHolderWidth + (gHolderMargin*3) + gSuffixTextWidth);


        // Screen x for this view's left edge that centres the holder: 540 - 161 - 10 - 200 = 169
        // puts the holder from 379 to 701. With more than two syllables the holder instead starts
        // one slot plus one line left of the screen centre.
        gOverallPosX = Math.round((app.screenWidth/2) - (gHolderWidth/2) - (gHolderMargin*2) - gImPrefix.sWidth);
        if (gNbSyllables>2) {
            gOverallPosX = Math.round((app.screenWidth/2) - (gPlaceHolderWidth+gButtonLineWidth+(gHolderMargin*2)) - gImPrefix.sWidth);
        }
        gMidLinePosY = 0;
        // DECIDE IF IMAGE BIGGER THAN HOLDERS OR LESS
        if (gImPrefix.sHeight < gHolderHeight) {
            gMidLinePosY = Math.round(gHolderHeight /2);
            gOverallHeight = gHolderHeight;
        } else {
            gMidLinePosY = Math.round(gImPrefix.sHeight /2);
            gOverallHeight = Math.round(gImPrefix.sHeight);
        }

        // Create the image bounds
        gImageBounds = new int[][]{ { 0, Math.round(gMidLinePosY - gImPrefix.sHeight /2) },    //xi, yi
                { Math.round(gImPrefix.sWidth) , Math.round(gMidLinePosY + gImPrefix.sHeight /2) }  }; //xf, yf

        // Animator
        fadeAnimator = ValueAnimator.ofFloat(1.0f, 0.05f);
        // Multiplies the blue's alpha by the animated value as it goes from 1.0 to 0.05, then
        // redraws; no duration is set here, and the animators only run when started from outside.
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                gHolderPaint.setColor(adjustAlpha(app.p.blueColor, animatedValue));
                invalidate();
            }
        });
        fadeAnimator.setInterpolator(new LinearInterpolator());

        // Reverse of fadeAnimator: restores the holder alpha from 0.05 back to full.
        unFadeAnimator = ValueAnimator.ofFloat(0.05f, 1.0f);
        unFadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatedValue = (float) animation.getAnimatedValue();
                gHolderPaint.setColor(adjustAlpha(app.p.blueColor, animatedValue));
                invalidate();
            }
        });
        unFadeAnimator.setInterpolator(new LinearInterpolator());


        // Add touch listener for the image and the sound speakup icons
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                // Only the press acts; returning true for every event keeps the whole gesture in
                // this view.
                if (action == MotionEvent.ACTION_DOWN) {
                    // The event's own coordinates are relative to this view, as the bounds are.
                    if (event.getX() > gImageBounds[0][0] && event.getY() > gImageBounds[0][1] &&
                            event.getX() < gImageBounds[1][0] && event.getY() < gImageBounds[1][1] &&
                            !app.isButtonsSuspended && wordGame.playingTwordsRemaining > 0 && !app.spk.isSpeaking()) {
                       // The picture speaks the whole word only while buttons are not suspended,
                       // words remain to be played and nothing is being spoken.
                       String properWordPhonetic = wordGame.getPhoneticFromTword(wordGame.playingTword);
                        app.spk.speakText(properWordPhonetic, "normal");
                    }

                    if (isSoundIconDisplayed) {
                        // Slots sit side by side, so a touch falls inside at most one of them.
                        for (int i=0; i<gNbSyllables; i++) {
                            if (event.getX() > placeHoldersBounds.get(i)[0][0] && event.getX() < placeHoldersBounds.get(i)[1][0] &&
                                    event.getY() > placeHoldersBounds.get(i)[0][1] && event.getY() < placeHoldersBounds.get(i)[1][1] && !app.spk.isSpeaking()) {
                                String properSyllablePhonetic = wordGame.getPhoneticFromTsyllable( wordGame.getTsyllablesFromTword(wordGame.playingTword).get(i));
                                gNbSyllables = wordGame.getTsyllablesFromTword(wordGame.playingTword).size();
                                Log.d(TAG, "properSyllablePhonetic: " + properSyllablePhonetic);
                                app.spk.speakText(properSyllablePhonetic, "normal");
                            }
                        }
                    }

                }
                return true; //true means consumed, no further processing, false means continue processing
            }
        });

    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        if (gImPrefix == null) {
            return;
        }

        // The picture is drawn at x 0, vertically centred on the mid line.
        canvas.drawBitmap(gImPrefix.scaledBitmap, 0, gMidLinePosY - gImPrefix.sHeight /2, gImagePaint);

        RectF holderRect = new RectF(gPosXHolder, gMidLinePosY - gHolderHeight /2, gPosXHolder + gHolderWidth , gMidLinePosY + gHolderHeight /2);
        // Corners are rounded with a radius of a quarter of the height, for both the holder and
        // the slots.
        canvas.drawRoundRect(holderRect, Math.round(gHolderHeight/4), Math.round(gHolderHeight/4), gHolderPaint);

        int currPlaceHolderPosX;
        for (int i=0; i<gNbSyllables; i++) {

            // Slot x is the holder x, plus the margin, plus half a line, plus i steps of slot plus
            // line; for example, the second slot gets 210 + 5 + 2 + 104 = 321.
            currPlaceHolderPosX = Math.round(gPosXHolder + gHolderMargin + (gButtonLineWidth/2) + (i*(gPlaceHolderWidth+gButtonLineWidth)));
            RectF placeHolderRect = new RectF(currPlaceHolderPosX, Math.round(gMidLinePosY - (gPlaceHolderHeight /2)), currPlaceHolderPosX + gPlaceHolderWidth, Math.round(gMidLinePosY + (gPlaceHolderHeight /2)));
            tmpPlaceHolderBound = new int[][]{    //left_x, top_y, right_x, bottom_y
                    { currPlaceHolderPosX,                  Math.round(gMidLinePosY - (gPlaceHolderHeight /2)) },
                    { currPlaceHolderPosX+gPlaceHolderWidth, Math.round(gMidLinePosY + (gPlaceHolderHeight /2)) }       };
            placeHoldersBounds.set(i, tmpPlaceHolderBound);// Lets remember it for later, to handle touch on sound icons
            canvas.drawRoundRect(placeHolderRect, Math.round(gPlaceHolderHeight/4), Math.round(gPlaceHolderHeight/4), gPlaceHolderPaint);
            // The question mark is centred horizontally by its measured width, with its baseline
            // half its glyph height below the mid line.
            canvas.drawText("?", currPlaceHolderPosX + (gPlaceHolderWidth/2) - (gQuestionTextWidth/2), gMidLinePosY + (gQuestionTextHeight /2), gQuestionTextPaint);

            if( isSoundIconDisplayed) {
                // The sound icon sits in the slot's top-right corner, inset by twice the line
                // width.
                canvas.drawBitmap(gImSoundIcon.scaledBitmap, currPlaceHolderPosX + gPlaceHolderWidth - (gButtonLineWidth*2) - gImSoundIcon.sWidth , gMidLinePosY - (gPlaceHolderHeight / 2) + (gButtonLineWidth*2), gImagePaint);
            }
        }


        canvas.drawText(gSuffixString, gPosXSuffix, gMidLinePosY + (gTypicalLabelHeight /2), gSuffixTextPaint);

    }

    public void showSoundIcon() {
        isSoundIconDisplayed = true;
        this.invalidate();
    }
    public void hideSoundIcon() {
        isSoundIconDisplayed = false;
        this.invalidate();
    }

    // Encapsulate width and height of custom view
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize returns the desired size unless the parent's measure spec imposes an exact
        // size or a smaller maximum.
        setMeasuredDimension(resolveSize(gOverallWidth, widthMeasureSpec),
                             resolveSize(gOverallHeight, heightMeasureSpec));

    }


    // helper to adjust the opacity (alpha) of a color
    public int adjustAlpha(int color, float factor) {
        // Only the alpha changes and it is scaled, not replaced; for example, an opaque colour
        // with factor 0.10 gets alpha round(25.5) = 26.
        final int alpha = Math.round(Color.alpha(color) * factor);
        final int red = Color.red(color);
        final int green = Color.green(color);
        final int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }
}
