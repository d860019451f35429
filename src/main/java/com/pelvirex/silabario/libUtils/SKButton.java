package com.pelvirex.silabario.libUtils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextPaint;
import android.util.Log;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.pelvirex.silabario.Parameters;
import com.pelvirex.silabario.SingletonApp;
import com.pelvirex.silabario.WordGameActivity;
import com.pelvirex.silabario.WordGameLogic;

public class SKButton extends ImageButton {

    String TAG = "SKButton";

    Parameters parameters = new Parameters();

    public String buttonName;
    public int gWidth, gHeight;
    public int gShadowOffset;
    Context gContext;
    String gTsyllable;
    double gSyllableScalingFactor;
    int gStrokeSize;
    int gTextColor;
    WordGameLogic gWordGame;
    WordGameActivity gwordGameActivity;
    int gButtonColor;
    SKButton gButton;
    LayerDrawable frontLayersUnPressedDr, frontLayersPressedDr;
    LayerDrawable backLayersUnPressedDr, backLayersPressedDr;
    LayerDrawable backLayersUnPressedWSoundDr, backLayersPressedWSoundDr;
    LayerDrawable backLayersUnPressedFadeDr;
    public ValueAnimator fadeButtonBackgroundAnimator, unFadeButtonBackgroundAnimator;

    int gTypicalHeightButtonLabel;
    ImageHelper gButtonImage;
    ImageHelper gImSoundIcon;

    public long lastTouchBeganTimestamp;
    public long lastTouchEndedTimestamp;

    public int gPositionID = 0;

    public boolean isButtonMoving = false;
    public boolean isSoundIconDisplayed = false;
    int gButtonLineWidth;

    SingletonApp app;


    // Constructor that creates a silábario syllable button
    public SKButton(int gWidth, int gHeight, int gPositionID, String gTsyllable, double gSyllableScalingFactor, int gTypicalHeightButtonLabel, int gStrokeSize, int gShadowOffset, int gButtonColor, int gTextColor, int positionID, WordGameLogic wordGame, WordGameActivity wordGameActivity, Context context) {
        super(context);
        app = (SingletonApp) context.getApplicationContext();
        // The name is built from positionID, so two buttons with the same position get the same
        // tag and the same entry in buttonsOnScreen.
        this.buttonName = "syllableButtonFace-" + positionID;
        this.gPositionID = positionID;  // Position ID to know to which label the button is associated
        this.gWidth = gWidth;
        this.gHeight = gHeight;
        this.gTypicalHeightButtonLabel = gTypicalHeightButtonLabel;
        this.gShadowOffset = gShadowOffset;
        this.gContext = context;
        this.gTsyllable = gTsyllable;
        this.gSyllableScalingFactor = gSyllableScalingFactor;
        this.gStrokeSize = gStrokeSize;
        this.gTextColor = gTextColor;
        this.gWordGame = wordGame;
        this.gwordGameActivity = wordGameActivity;
        this.gButtonColor = gButtonColor;
        // This is kept so that the animator listeners can reach the view.
        this.gButton = this;

        // Load image to display as sound icon
        int iiSoundIconSize = (int) Math.round(gHeight * 0.14);
        // gImSoundIcon must exist before the first createBackLayersDr call below, because that
        // method reads its bitmap. The 0.14 factor is repeated in every layer-2 inset, so change
        // them together.
        gImSoundIcon = new ImageHelper("im_sound",iiSoundIconSize,iiSoundIconSize, gContext);

        this.setTag(buttonName);

        this.setClickable(false);

        // Add 'syllable button' to list of buttons present for this word game on screen
        wordGameActivity.buttonsOnScreen.add(buttonName);

        // Button background images
        // Pressed button - Without Sound Icon
        backLayersPressedDr = createBackLayersDr(gWidth, gHeight, gTsyllable, gSyllableScalingFactor, gTypicalHeightButtonLabel, gButtonColor, gTextColor, gStrokeSize, 1.0f, false,  wordGame, context);
        // Layer indices follow the order returned by createBackLayersDr: 0 is the grey inner
        // rectangle, 1 is the coloured border and 2 is the sound icon. In the pressed state the
        // grey layer moves down-right and the border up-left, so the grey shows as a shadow. The
        // unpressed versions leave layers 0 and 1 uninset, so no shadow is visible there.
        backLayersPressedDr.setLayerInset(0, gShadowOffset, gShadowOffset, 0, 0);
        backLayersPressedDr.setLayerInset(1, 0, 0, gShadowOffset, gShadowOffset);
        // The sound icon is layer 2 and is pinned to the top-right corner by insets rather than by
        // size. It is square with side round(gHeight × 0.14), kept 2.5 × stroke in from the top
        // and right edges. In this pressed layout the icon moves left by gShadowOffset (left inset
        // down, right inset up by it), so it stays square at the corner of the border layer, which
        // is inset by the same amount. Example: gWidth 200, gHeight 100, stroke 4, shadow 6 gives a
        // left inset of 200 − 10 − 14 − 6 = 170, top 10, right 16 and bottom 100 − 10 − 14 = 76.
        backLayersPressedDr.setLayerInset(2, (int) Math.round(gWidth - 2.5 * gStrokeSize - (float) (gHeight * 0.14) - gShadowOffset), (int) Math.round(2.5 * gStrokeSize), (int) Math.round(2.5 * gStrokeSize + gShadowOffset), (int) Math.round(gHeight - 2.5 * gStrokeSize - (float) (gHeight * 0.14)));
        // Pressed button - With Sound Icon
        backLayersPressedWSoundDr = createBackLayersDr(gWidth, gHeight, gTsyllable, gSyllableScalingFactor, gTypicalHeightButtonLabel, gButtonColor, gTextColor, gStrokeSize, 1.0f, true,  wordGame, context);
        backLayersPressedWSoundDr.setLayerInset(0, gShadowOffset, gShadowOffset, 0, 0);
        backLayersPressedWSoundDr.setLayerInset(1, 0, 0, gShadowOffset, gShadowOffset);
        backLayersPressedWSoundDr.setLayerInset(2, (int) Math.round(gWidth - 2.5 * gStrokeSize - (float) (gHeight * 0.14) - gShadowOffset), (int) Math.round(2.5 * gStrokeSize), (int) Math.round(2.5 * gStrokeSize + gShadowOffset), (int) Math.round(gHeight - 2.5 * gStrokeSize - (float) (gHeight * 0.14)));
        // Unpressed Button - Without Sound Icon
        backLayersUnPressedDr = createBackLayersDr(gWidth, gHeight, gTsyllable, gSyllableScalingFactor, gTypicalHeightButtonLabel, gButtonColor, gTextColor, gStrokeSize, 1.0f, false, wordGame, context);
        backLayersUnPressedDr.setLayerInset(2, (int)Math.round(gWidth - 2.5 * gStrokeSize - (float)(gHeight * 0.14)), (int)Math.round(2.5 * gStrokeSize),(int)Math.round(2.5 * gStrokeSize),(int)Math.round(gHeight - 2.5 * gStrokeSize - (float)(gHeight * 0.14)));
        // Unpressed button - With Sound Icon
        backLayersUnPressedWSoundDr = createBackLayersDr(gWidth, gHeight, gTsyllable, gSyllableScalingFactor, gTypicalHeightButtonLabel, gButtonColor, gTextColor, gStrokeSize, 1.0f, true,  wordGame, context);
        backLayersUnPressedWSoundDr.setLayerInset(2, (int)Math.round(gWidth - 2.5 * gStrokeSize - (float)(gHeight * 0.14)), (int)Math.round(2.5 * gStrokeSize),(int)Math.round(2.5 * gStrokeSize),(int)Math.round(gHeight - 2.5 * gStrokeSize - (float)(gHeight * 0.14)));

        // Apply unpressed background button image without sound icon (default state)
        setBackground(backLayersUnPressedDr);


        // Syllable Button Face images
        // Pressed button
        frontLayersPressedDr = createFrontLayersDr(gWidth, gHeight, gTsyllable, gSyllableScalingFactor, gTypicalHeightButtonLabel, gTextColor, gStrokeSize, wordGame);
        // The pressed face is pulled in from the right and bottom by the shadow offset, the same
        // inset as border layer 1 in the pressed background, so the label stays inside the border.
        frontLayersPressedDr.setLayerInset(0, 0, 0, gShadowOffset, gShadowOffset);  // To 'simulate' onpress shift of pixels of button image
        // Unpressed Button
        frontLayersUnPressedDr = createFrontLayersDr(gWidth, gHeight, gTsyllable, gSyllableScalingFactor, gTypicalHeightButtonLabel, gTextColor, gStrokeSize, wordGame);

        // Apply unpressed syllable button image
        this.setImageDrawable(frontLayersUnPressedDr);

        // Other button properties
        setPadding(0, 0, 0, 0);

        // Animation to fade the buttonBackground from color to white
        //----------------------------------------------------------------
        fadeButtonBackgroundAnimator = ValueAnimator.ofFloat(1.0f,0.0f);
        // No duration is set here, so ValueAnimator's default applies unless the caller sets one.
        fadeButtonBackgroundAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                float currentAlpha = (float) updatedAnimation.getAnimatedValue();

                // The whole background is rebuilt on every animation frame, with the current alpha
                // applied to the border, the grey fill and the icon. isSoundIconDisplayed is read
                // on each frame, so the fade follows the icon state at that moment. The inset here
                // must match the unpressed layout of layer 2.
                backLayersUnPressedFadeDr = createBackLayersDr(SKButton.this.gWidth, SKButton.this.gHeight, SKButton.this.gTsyllable, SKButton.this.gSyllableScalingFactor, SKButton.this.gTypicalHeightButtonLabel, SKButton.this.gButtonColor, SKButton.this.gTextColor, SKButton.this.gStrokeSize, currentAlpha, SKButton.this.isSoundIconDisplayed, SKButton.this.gWordGame, SKButton.this.gContext);
                backLayersUnPressedFadeDr.setLayerInset(2, (int) Math.round(SKButton.this.gWidth - 2.5 * SKButton.this.gStrokeSize - (float) (SKButton.this.gHeight * 0.14)), (int) Math.round(2.5 * SKButton.this.gStrokeSize), (int) Math.round(2.5 * SKButton.this.gStrokeSize), (int) Math.round(SKButton.this.gHeight - 2.5 * SKButton.this.gStrokeSize - (float) (SKButton.this.gHeight * 0.14)));

                // When the fade ends, the background is this per-frame drawable, not
                // backLayersUnPressedDr. A later call that sets a stored drawable will snap back
                // to full colour.
                gButton.setBackground(backLayersUnPressedFadeDr);
            }
        });
        // A linear interpolator makes the alpha change in proportion to elapsed time.
        fadeButtonBackgroundAnimator.setInterpolator(new LinearInterpolator());
        //----------------------------------------------------------------

        // Animation to unfade the buttonBackground color
        //----------------------------------------------------------------
        unFadeButtonBackgroundAnimator = ValueAnimator.ofFloat(0.0f,1.0f);
        unFadeButtonBackgroundAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator updatedAnimation) {
                float currentAlpha = (float) updatedAnimation.getAnimatedValue();

                backLayersUnPressedFadeDr = createBackLayersDr(SKButton.this.gWidth, SKButton.this.gHeight, SKButton.this.gTsyllable, SKButton.this.gSyllableScalingFactor, SKButton.this.gTypicalHeightButtonLabel, SKButton.this.gButtonColor, SKButton.this.gTextColor, SKButton.this.gStrokeSize, currentAlpha, SKButton.this.isSoundIconDisplayed, SKButton.this.gWordGame, SKButton.this.gContext);
                backLayersUnPressedFadeDr.setLayerInset(2, (int) Math.round(SKButton.this.gWidth - 2.5 * SKButton.this.gStrokeSize - (float) (SKButton.this.gHeight * 0.14)), (int) Math.round(2.5 * SKButton.this.gStrokeSize), (int) Math.round(2.5 * SKButton.this.gStrokeSize), (int) Math.round(SKButton.this.gHeight - 2.5 * SKButton.this.gStrokeSize - (float) (SKButton.this.gHeight * 0.14)));

                gButton.setBackground(backLayersUnPressedFadeDr);
            }
        });
        unFadeButtonBackgroundAnimator.setInterpolator(new LinearInterpolator());
        //----------------------------------------------------------------
    }


    // Constructor that creates a button including text labels
    public SKButton(String label, String buttonName, int gWidth, int gHeight, int gButtonLineWidth, int gShadowOffset, Context context) {
        super(context);
        this.buttonName = buttonName;
        this.gWidth = gWidth;
        this.gHeight = gHeight;
        this.gButtonLineWidth = gButtonLineWidth;
        this.gShadowOffset = gShadowOffset;
        this.gContext = context;
        app = (SingletonApp) context.getApplicationContext();

        this.setTag(this.buttonName);

        // Unpressed Button image
        backLayersUnPressedDr = createButtonLabelLayersDr(label, gWidth, gHeight, gButtonLineWidth, gShadowOffset, context);
        // The unpressed label button shows the shadow: grey layer 0 moves down-right, while the
        // border and label (layers 1 and 2) move up-left by the same amount. The pressed copy has
        // no insets, so the shadow is covered.
        backLayersUnPressedDr.setLayerInset(0, gShadowOffset, gShadowOffset, 0, 0);
        backLayersUnPressedDr.setLayerInset(1, 0, 0, gShadowOffset, gShadowOffset);
        backLayersUnPressedDr.setLayerInset(2, 0, 0, gShadowOffset, gShadowOffset);

        // Pressed button image
        backLayersPressedDr = createButtonLabelLayersDr(label, gWidth, gHeight, gButtonLineWidth, gShadowOffset, context);

        // Apply unpressed Syllable button image
        this.setBackground(backLayersUnPressedDr);
    }


    // Constructor with only a context
    public SKButton(Context context) {
        super(context);
    }
    //----------------------------------------------------------------


    // Constructor that creates a the button with "EduLogo" drawn inside
    public SKButton(int scaleFactor, Context context) {
        super(context);
        this.buttonName = "buttonFlatEduLogo";
        this.setTag(buttonName);   // To be able to identify which button has been pressed
        ImageHelper imageEduLogo = new ImageHelper(parameters.imageAppLogoFileName, 2 * 10 * scaleFactor, 2 * scaleFactor, context);

        // The width is taken from the helper's sWidth, not from the requested size.
        this.gWidth = imageEduLogo.sWidth;

        this.setBackground(RoundedBitmapDrawableFactory.create(getResources(), imageEduLogo.scaledBitmap));
    }


    // Constructor that creates a 'back' button
    public SKButton(int gUnitSize, int gStrokeSize, int gButtonColor, int gShadowOffset, Context context) {
        super(context);
        app = (SingletonApp) context.getApplicationContext();
        this.buttonName = "backButton";
        this.gShadowOffset = gShadowOffset;
        this.setTag("backButton");   // To be able to identify which button has been pressed

        // Unpressed button image
        backLayersUnPressedDr = createBackButtonLayersDr(gUnitSize, gStrokeSize, gButtonColor, gShadowOffset, context);
        backLayersUnPressedDr.setLayerInset(0, gShadowOffset, gShadowOffset, 0, 0);
        backLayersUnPressedDr.setLayerInset(1, 0, 0, gShadowOffset, gShadowOffset);

        // Pressed button image
        backLayersPressedDr = createBackButtonLayersDr(gUnitSize, gStrokeSize, gButtonColor, gShadowOffset, context);

        // Apply unpressed Syllable button image
        this.setBackground(backLayersUnPressedDr);
    }


    // Constructor that creates a 'arrow' button
    public SKButton(Context context, int gWidth, int gHeight, int gButtonLineWidth, int gShadowOffset) {
        super(context);
        this.buttonName = "learnButtonArrow";
        this.gWidth = gWidth;
        this.gHeight = gHeight;
        this.gButtonLineWidth = gButtonLineWidth;
        this.gShadowOffset = gShadowOffset;
        this.gContext = context;
        app = (SingletonApp) context.getApplicationContext();
        this.setTag("learnButtonArrow");   // To be able to identify which button has been pressed

        // Unpressed button image
        backLayersUnPressedDr = createButtonArrowLayersDr(gWidth, gHeight, gButtonLineWidth, gShadowOffset, false, context);

        // Pressed button image
        backLayersPressedDr = createButtonArrowLayersDr(gWidth, gHeight, gButtonLineWidth, gShadowOffset, true, context);

        // Apply unpressed Syllable button image
        this.setBackground(backLayersUnPressedDr);
    }


    // Constructor that creates the button with Image inside
    public SKButton(String imageName, int gButtonColor, int gWidth, int gStrokeSize, int gShadowOffset, Context context) {
        super(context);
        app = (SingletonApp) context.getApplicationContext();

        // Correct imageName to be used for names when it contains a dot at the end i.e. imageButtonTest1.png becomes imageButtonTest1
        // Find last element " . " position.
        int pos = imageName.lastIndexOf(".");
        String imageNameBis = imageName;
        if (pos >= 0) {
            imageNameBis = imageName.substring(0,pos);  //  gets image name up to the dot
        }

        this.buttonName = "syllableButtonFace-" + imageNameBis;
        this.gShadowOffset = gShadowOffset;
        this.setTag(imageName);   // To be able to identify which button has been pressed

        // Image scaled to fit inside the button border
        gButtonImage = new ImageHelper(imageName,gWidth - gStrokeSize* 2,gWidth - gStrokeSize* 2,context);

        // Create shadowed button for image. This button has a white rectangle inside
        backLayersUnPressedDr = createBackLayersDr(gWidth, gButtonColor, gStrokeSize);

        backLayersUnPressedDr.setLayerInset(0, gShadowOffset, gShadowOffset, 0, 0);
        backLayersUnPressedDr.setLayerInset(1, 0, 0, gShadowOffset, gShadowOffset);

        // Image to be displayed in the pressed button
        backLayersPressedDr = createBackLayersDr(gWidth, gButtonColor, gStrokeSize);

        // Apply unpressed Syllable button image
        this.setBackground(backLayersUnPressedDr);

        // Create button Image Object without shadow
        frontLayersUnPressedDr = createFrontLayersDr(imageNameBis, gWidth, gStrokeSize, context);
        // The unpressed image face is inset right and bottom by the shadow, matching border layer
        // 1. The pressed face is not inset.
        frontLayersUnPressedDr.setLayerInset(0, 0, 0, gShadowOffset, gShadowOffset);

        // Create button Image Object with additional shadow
        frontLayersPressedDr = createFrontLayersDr(imageNameBis, gWidth, gStrokeSize, context);

        // Apply unpressed Syllable button image
        this.setImageDrawable(frontLayersUnPressedDr);

        // Other button properties
        setPadding(0, 0, 0, 0);
    }


    //----------------------------------------------------------------------------------------------
    // Create Methods to draw Create syllable buttons to be layered (like an onion) to create a button where shadows and image show component
    //----------------------------------------------------------------------------------------------

    // Create a rounded button with a centered text label
    public LayerDrawable createButtonLabelLayersDr(String label, int gWidth, int gHeight, int gButtonLineWidth, int gShadowOffset, Context context) {
        // White rounded rectangle with blue border
        GradientDrawable baseButtonBorder = new GradientDrawable();
        baseButtonBorder.setShape(GradientDrawable.RECTANGLE);
        // gHeight / 4 is integer division before the round, so 102 gives a radius of 25.
        baseButtonBorder.setCornerRadius(Math.round(gHeight / 4));
        baseButtonBorder.setStroke(gButtonLineWidth, parameters.blueColor);
        baseButtonBorder.setColor(parameters.whiteColor);
        baseButtonBorder.setSize(gWidth - gButtonLineWidth / 2, gHeight - gButtonLineWidth / 2);

        // Grey rounded rectangle used as shadow
        GradientDrawable baseButtonShadow = new GradientDrawable();
        baseButtonShadow.setShape(GradientDrawable.RECTANGLE);
        baseButtonShadow.setCornerRadius(Math.round(gHeight / 4));
        baseButtonShadow.setColor(parameters.lighGreyColor);
        baseButtonShadow.setSize(gWidth - gButtonLineWidth * 2, gHeight - gButtonLineWidth * 2);

        // Bitmap holding the text label
        Bitmap bitmapButtonLabel = Bitmap.createBitmap(gWidth, gHeight, Bitmap.Config.ARGB_8888);
        Canvas canvasButton = new Canvas(bitmapButtonLabel);

        TextPaint textPaintButton = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG);
        textPaintButton.setStyle(Paint.Style.FILL);
        textPaintButton.setTypeface(app.appFontTypeFace);
        textPaintButton.setColor(parameters.blueColor);

        // Calculate new label font size to fit the button
        float initialTextSize = Math.round(gHeight - gButtonLineWidth * 2);
        textPaintButton.setTextSize(initialTextSize);
        float actualLineWidth = textPaintButton.measureText(label);
        Rect bounds = new Rect();
        textPaintButton.getTextBounds(label, 0, 1, bounds);
        float actualHeight = bounds.height();
        float widthScaledTextSize = (gWidth - gButtonLineWidth * 5) / actualLineWidth;
        float heightScaledTextSize = (gHeight - gButtonLineWidth * 5) / actualHeight;
        textPaintButton.setTextSize(initialTextSize * Math.min(widthScaledTextSize, heightScaledTextSize));
        textPaintButton.getTextBounds(label, 0, 1, bounds);
        actualHeight = bounds.height();
        actualLineWidth = textPaintButton.measureText(label);

        // Draw label with the scaled textSize
        canvasButton.drawText(label, gWidth / 2 - actualLineWidth / 2.0f, gHeight / 2 + actualHeight / 2.0f - gButtonLineWidth, textPaintButton);

        BitmapDrawable imageLabel = new BitmapDrawable(getResources(), bitmapButtonLabel);

        return new LayerDrawable(new Drawable[]{baseButtonShadow, baseButtonBorder, imageLabel});
    }


    public LayerDrawable createButtonArrowLayersDr(int gWidth, int gHeight, int gButtonLineWidth, int gShadowOffset, boolean isButtonPressed, Context context) {
        // Create bitmap used to render the button image
        Bitmap bitmapButtonImage = Bitmap.createBitmap(gWidth + gButtonLineWidth + gShadowOffset, gHeight + Math.round(gHeight/2) + gButtonLineWidth + gShadowOffset, Bitmap.Config.ARGB_8888);
        Canvas canvasButton = new Canvas(bitmapButtonImage);

        // Fill color background
        canvasButton.drawColor(parameters.whiteColor);

        // Draw the shadowed rounded rectangle border
        if(!isButtonPressed) {
            Paint paintButtonShadowedBorder = new Paint();
            paintButtonShadowedBorder.setStyle(Paint.Style.FILL_AND_STROKE);
            paintButtonShadowedBorder.setStrokeWidth(gButtonLineWidth);
            paintButtonShadowedBorder.setColor(parameters.lighGreyColor);
            paintButtonShadowedBorder.setAntiAlias(true);
            RectF rectFBorderButton = new RectF(Math.round(gShadowOffset + gButtonLineWidth / 2), Math.round(Math.round(gHeight/2) + gShadowOffset), Math.round(gShadowOffset + gWidth), Math.round(Math.round(gHeight/2) + gHeight + gShadowOffset));
            canvasButton.drawRoundRect(rectFBorderButton, Math.round(gHeight / 4), Math.round(gHeight / 4), paintButtonShadowedBorder);
        }

        // Draw the white rounded rectangle button
        Paint paintWhiteRoundedRect = new Paint();
        paintWhiteRoundedRect.setStyle(Paint.Style.FILL);
        paintWhiteRoundedRect.setStrokeWidth(gButtonLineWidth);
        paintWhiteRoundedRect.setColor(parameters.whiteColor);
        paintWhiteRoundedRect.setAntiAlias(true);
        // The left edge starts at half the line width, because a stroke is centred on its path;
        // this keeps the outer half of the stroke inside the bitmap.
        RectF rectFWhiteRoundedRect = new RectF(Math.round(gButtonLineWidth / 2), Math.round(Math.round(gHeight/2)), Math.round(gWidth), Math.round(Math.round(gHeight/2) + gHeight));
        canvasButton.drawRoundRect(rectFWhiteRoundedRect, Math.round(gHeight / 4), Math.round(gHeight / 4), paintWhiteRoundedRect);

        // Draw the blue rounded rectangle border
        paintWhiteRoundedRect.setStyle(Paint.Style.STROKE);
        paintWhiteRoundedRect.setStrokeWidth(gButtonLineWidth);
        paintWhiteRoundedRect.setColor(parameters.blueColor);
        paintWhiteRoundedRect.setAntiAlias(true);
        RectF rectFBorderWhiteRoundedRect = new RectF(Math.round(gButtonLineWidth / 2), Math.round(Math.round(gHeight/2)), Math.round(gWidth), Math.round(Math.round(gHeight/2) + gHeight));
        canvasButton.drawRoundRect(rectFBorderWhiteRoundedRect, Math.round(gHeight / 4), Math.round(gHeight / 4), paintWhiteRoundedRect);

        // Draw triangle arc
        paintWhiteRoundedRect.setStyle(Paint.Style.FILL_AND_STROKE);
        Path p = new Path();
        p.moveTo(Math.round(Math.round(gWidth/2) - Math.round(Math.round(gHeight/2)/2)), Math.round(Math.round(gHeight/2)));
        p.lineTo(Math.round(Math.round(Math.round(gHeight/2)/2) + Math.round(gWidth/2)), Math.round(Math.round(gHeight/2)));
        p.lineTo(Math.round(gWidth/2), Math.round(gButtonLineWidth/2));
        p.close();
        canvasButton.drawPath(p, paintWhiteRoundedRect);

        // Draw the centered label
        TextPaint textPaintButton = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG);
        textPaintButton.setStyle(Paint.Style.FILL);
        textPaintButton.setTypeface(app.appFontTypeFace);
        textPaintButton.setColor(parameters.blueColor);

        // Calculate new label font size to fit the button
        textPaintButton.setTextSize(Math.round(gHeight - gButtonLineWidth * 2));
        float actualLineWidth = textPaintButton.measureText(app.lg.gTxt("buttonLearn"));
        Rect bounds = new Rect();
        textPaintButton.getTextBounds(app.lg.gTxt("buttonLearn"), 0, 1, bounds);
        float actualHeight = bounds.height();
        float widthScaledTextSize = (gWidth - gButtonLineWidth * 6) / actualLineWidth;
        float heightScaledTextSize = (gHeight - gButtonLineWidth * 6) / actualHeight;
        textPaintButton.setTextSize(Math.round(gHeight - gButtonLineWidth * 2) * Math.min(widthScaledTextSize, heightScaledTextSize));
        textPaintButton.getTextBounds(app.lg.gTxt("buttonLearn"), 0, 1, bounds);
        actualHeight = bounds.height();
        actualLineWidth = textPaintButton.measureText(app.lg.gTxt("buttonLearn"));

        // Draw label with the scaled textSize
        canvasButton.drawText(app.lg.gTxt("buttonLearn"), Math.round(gWidth/2) - (actualLineWidth / 2), Math.round(gHeight/2) + Math.round(gHeight/2) + (actualHeight / 2) - gButtonLineWidth / 2, textPaintButton);

        // Create layer with button
        BitmapDrawable imageButton = new BitmapDrawable(getResources(), bitmapButtonImage);

        return new LayerDrawable(new Drawable[]{imageButton});
    }


    // Create Back button with text
    public LayerDrawable createBackButtonLayersDr(int gUnitSize, int gStrokeSize, int gButtonColor, int gShadowOffset, Context context) {
        // Create colored arrow-shaped button
        Bitmap bitmapButtonImage = Bitmap.createBitmap(gUnitSize * 6, gUnitSize * 2, Bitmap.Config.ARGB_8888);
        Canvas canvasButton = new Canvas(bitmapButtonImage);

        Path pathforShape = new Path();
        pathforShape.setFillType(Path.FillType.WINDING);
        pathforShape.moveTo(0, gUnitSize);
        pathforShape.lineTo(gUnitSize, gUnitSize * 2);
        pathforShape.lineTo(gUnitSize * 6, gUnitSize * 2);
        pathforShape.lineTo(gUnitSize * 6, 0);
        pathforShape.lineTo(gUnitSize, 0);
        pathforShape.close();

        Paint paintTriangle = new Paint();
        paintTriangle.setColor(gButtonColor);
        canvasButton.drawPath(pathforShape, paintTriangle);

        // Shape white, inset by the stroke size
        Path pathforShape2 = new Path();
        pathforShape2.setFillType(Path.FillType.WINDING);
        // The tip moves in by 1.5 × stroke, while the straight edges move in by 1 × stroke. On the
        // 45° edges a horizontal shift d gives a perpendicular thickness of d/√2, so 1.5 × stroke
        // is about 1.06 × stroke.
        pathforShape2.moveTo(Math.round(1.5 * gStrokeSize), gUnitSize);
        pathforShape2.lineTo(gUnitSize + gStrokeSize, gUnitSize * 2 - gStrokeSize);
        pathforShape2.lineTo(gUnitSize * 6 - gStrokeSize, gUnitSize * 2 - gStrokeSize);
        pathforShape2.lineTo(gUnitSize * 6 - gStrokeSize, gStrokeSize);
        pathforShape2.lineTo(gUnitSize + gStrokeSize, gStrokeSize);
        pathforShape2.close();

        Paint paintTriangle2 = new Paint();
        paintTriangle2.setColor(parameters.whiteColor);
        canvasButton.drawPath(pathforShape2, paintTriangle2);

        // Draw text label on image
        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(app.appFontTypeFace);
        textPaint.setColor(gButtonColor);

        // Calculate new label font size to fit the button
        textPaint.setTextSize(Math.round(gUnitSize * 2 - gStrokeSize * 2));
        float actualLineWidth = textPaint.measureText(app.lg.gTxt("buttonBack"));
        Rect bounds = new Rect();
        textPaint.getTextBounds(app.lg.gTxt("buttonBack"), 0, 1, bounds);
        float actualHeight = bounds.height();
        // The text may use 4.45 of the 5 units of body width and 1 unit of height.
        float widthScaledTextSize = (float) (4.45 * gUnitSize / actualLineWidth);
        float heightScaledTextSize = (float) (gUnitSize * 1.0 / actualHeight);
        textPaint.setTextSize(Math.round(gUnitSize * 2 - gStrokeSize * 2) * Math.min(widthScaledTextSize, heightScaledTextSize));
        textPaint.getTextBounds(app.lg.gTxt("buttonBack"), 0, 1, bounds);
        actualHeight = bounds.height();
        actualLineWidth = textPaint.measureText(app.lg.gTxt("buttonBack"));

        // x = u + 2.5u centres the text on the rectangular body, not on the whole arrow. u × 5 / 2
        // is integer division, so u = 41 gives 102.
        canvasButton.drawText(app.lg.gTxt("buttonBack"), gUnitSize + gUnitSize * 5 / 2 - (actualLineWidth / 2), (actualHeight / 2) + gUnitSize, textPaint);

        // Drawable ... Create layer with button
        BitmapDrawable imageButton = new BitmapDrawable(getResources(), bitmapButtonImage);


        //  Second grey shape for shading
        Bitmap bitmapButtonImage2 = Bitmap.createBitmap(gUnitSize * 6, gUnitSize * 2, Bitmap.Config.ARGB_8888);
        Canvas canvasButton2 = new Canvas(bitmapButtonImage2);

        Path pathforShape3 = new Path();
        pathforShape3.setFillType(Path.FillType.WINDING);
        pathforShape3.moveTo(0, gUnitSize);
        pathforShape3.lineTo(gUnitSize, gUnitSize * 2);
        pathforShape3.lineTo(gUnitSize * 6, gUnitSize * 2);
        pathforShape3.lineTo(gUnitSize * 6, 0);
        pathforShape3.lineTo(gUnitSize, 0);
        pathforShape3.close();

        Paint paintTriangle3 = new Paint();
        paintTriangle3.setColor(parameters.lighGreyColor);
        canvasButton2.drawPath(pathforShape3, paintTriangle3);

        // Drawable ... Create layer with button
        BitmapDrawable imageButton2 = new BitmapDrawable(getResources(), bitmapButtonImage2);

        // The grey copy is layer 0 and the coloured arrow is layer 1. The constructor insets them
        // in opposite directions to expose a lower-right shadow. The pressed copy has no insets,
        // so the two layers coincide and the shadow is hidden.
        return new LayerDrawable(new Drawable[]{imageButton2, imageButton});
    }


    // Create button to be stacked on and act as the clickable button face
    public LayerDrawable createFrontLayersDr(String imageName, int gWidth, int gButtonLineWidth, Context context) {

        // Create button image with colored Rounded Corner rectangle
        RoundedBitmapDrawable bitmapButtonImageRoundedCorner = RoundedBitmapDrawableFactory.create(getResources(), gButtonImage.scaledBitmap);
        // gWidth / 4 is integer division, as in the matching background, so the corners of the
        // face and the border agree.
        bitmapButtonImageRoundedCorner.setCornerRadius(Math.round(gWidth / 4));

        // Drawable ... Create layer with button
        return new LayerDrawable(new Drawable[]{bitmapButtonImageRoundedCorner});
    }


    // Create button to be stacked on and act as the clickable button face
    public LayerDrawable createFrontLayersDr(int gWidth, int gHeight, String gTsyllable, double gSyllableScalingFactor, int gTypicalHeightButtonLabel, int gTextColorButton, int gStrokeSize, WordGameLogic wordGame) {

        // Create button image with colored rectangles and appropriate text label
        Bitmap bitmapButtonImage = Bitmap.createBitmap(gWidth, gHeight, Bitmap.Config.ARGB_8888);
        Canvas canvasButton = new Canvas(bitmapButtonImage);

        // Draw text label on image
        TextPaint textPaintButton = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG);
        textPaintButton.setStyle(Paint.Style.FILL);
        textPaintButton.setTypeface(app.properTypeface());
        textPaintButton.setColor(gTextColorButton);

        // Calculate label font size to fit the button
        textPaintButton.setTextSize((float) (50 * gSyllableScalingFactor));

        String syllable = wordGame.getSyllableFromTsyllable(gTsyllable);

        // Large test label to display all characters w letters
        float actualLineWidth = textPaintButton.measureText(app.properCase(syllable));
        // The baseline is gHeight/2 + gTypicalHeightButtonLabel/2; the stroke terms cancel. It
        // does not depend on this syllable's glyphs, so every button with the same sizes puts its
        // text on the same baseline. Both halves use integer division: gHeight 100 and typical
        // height 40 give y = 70.
        canvasButton.drawText(app.properCase(syllable), gWidth / 2 - actualLineWidth / 2.0f, gHeight / 2 + gStrokeSize + gTypicalHeightButtonLabel / 2 - gStrokeSize, textPaintButton);

        // Create layer with button
        BitmapDrawable imageButton = new BitmapDrawable(getResources(), bitmapButtonImage);

        return new LayerDrawable(new Drawable[]{imageButton});
    }


    // Create button to be stacked on and act as the clickable button face
    public LayerDrawable createBackLayersDr(int gWidth, int gHeight, String gTsyllable, double gSyllableScalingFactor, int gTypicalHeightButtonLabel, int gSelectedButtonColor, int gTextColor, int gStrokeSize, float buttonColorAlphaValue, boolean isSoundIconDisplayed, WordGameLogic wordGame, Context context) {

        // Create shadowed button for image. This button has a white rectangle inside
        GradientDrawable baseButtonShadedBorder1 = new GradientDrawable();
        baseButtonShadedBorder1.setShape(GradientDrawable.RECTANGLE);
        baseButtonShadedBorder1.setCornerRadius(Math.round(gHeight / 4));
        int alphaSelectedButtonColor = adjustAlpha(gSelectedButtonColor,buttonColorAlphaValue);
        baseButtonShadedBorder1.setStroke(gStrokeSize, alphaSelectedButtonColor);
        baseButtonShadedBorder1.setColor(parameters.whiteColor);
        // The border's intrinsic size is reduced by half a stroke and the grey fill by two
        // strokes. The drawn bounds still come from the LayerDrawable bounds and insets.
        baseButtonShadedBorder1.setSize(gWidth - gStrokeSize/2, gHeight - gStrokeSize/2);

        GradientDrawable baseButtonShadedRectangleInside1 = new GradientDrawable();
        baseButtonShadedRectangleInside1.setShape(GradientDrawable.RECTANGLE);
        baseButtonShadedRectangleInside1.setCornerRadius(Math.round(gHeight / 4));
        int alphaLightGreyButtonColor = adjustAlpha(parameters.lighGreyColor,buttonColorAlphaValue);
        baseButtonShadedRectangleInside1.setColor(alphaLightGreyButtonColor);
        baseButtonShadedRectangleInside1.setSize(gWidth - gStrokeSize * 2, gHeight - gStrokeSize * 2);

        RoundedBitmapDrawable soundIconRoundedRect = RoundedBitmapDrawableFactory.create(getResources(), gImSoundIcon.scaledBitmap);

        // Set Sound icon in visible or transparent depending on isSoundIconDisplayed bool value
        if(isSoundIconDisplayed){
            // The icon fades with the button colour: alpha 1.0 gives 255. When the icon is hidden
            // it stays in the layer with alpha 0, so layer index 2 always exists for the insets.
            soundIconRoundedRect.setAlpha(Math.round(buttonColorAlphaValue * 255));
        }else{
            soundIconRoundedRect.setAlpha(0);
        }

        return new LayerDrawable(new Drawable[]{baseButtonShadedRectangleInside1,baseButtonShadedBorder1,soundIconRoundedRect});
    }


    // Create button to be stacked on and act as the clickable button face
    public LayerDrawable createBackLayersDr(int gWidth, int gButtonColor, int gStrokeSize) {
        // Shadowed button to display an image
        GradientDrawable baseButtonShadedBorder1 = new GradientDrawable();
        baseButtonShadedBorder1.setShape(GradientDrawable.RECTANGLE);
        baseButtonShadedBorder1.setCornerRadius(Math.round(gWidth / 4));

        baseButtonShadedBorder1.setStroke(gStrokeSize, gButtonColor);
        baseButtonShadedBorder1.setColor(parameters.whiteColor);
        baseButtonShadedBorder1.setSize(gWidth - gStrokeSize/2, gWidth - gStrokeSize/2);

        GradientDrawable baseButtonShadedRectangleInside1 = new GradientDrawable();
        baseButtonShadedRectangleInside1.setShape(GradientDrawable.RECTANGLE);
        baseButtonShadedRectangleInside1.setCornerRadius(Math.round(gWidth / 4));
        baseButtonShadedRectangleInside1.setColor(parameters.lighGreyColor);
        baseButtonShadedRectangleInside1.setSize(gWidth - gStrokeSize * 2, gWidth - gStrokeSize * 2);

        return new LayerDrawable(new Drawable[]{baseButtonShadedRectangleInside1,baseButtonShadedBorder1});
    }

    //----------------------------------------------------------------------------------------------

    /**
     * Redraws the button images of the 'learn' arrow button or the options button with a new text label.
     */
    public void updateTextLabel(String label) {
        if (this.buttonName.equals("learnButtonArrow")) {
            // In this branch the text comes from the "buttonLearn" lookup, not from label.
            this.backLayersUnPressedDr = createButtonArrowLayersDr(this.gWidth, this.gHeight, this.gButtonLineWidth,this.gShadowOffset, false, this.gContext);
            this.backLayersPressedDr = createButtonArrowLayersDr(this.gWidth, this.gHeight, this.gButtonLineWidth,this.gShadowOffset, true, this.gContext);

            // Apply unpressed syllable button image
            this.setBackground(backLayersUnPressedDr);
        }else if (this.buttonName.equals("buttonOptions")) {
            backLayersUnPressedDr = createButtonLabelLayersDr(label,this.gWidth,this.gHeight,this.gButtonLineWidth,this.gShadowOffset, this.gContext);
            // These insets must stay identical to the ones in the label constructor, or the
            // rebuilt button will be drawn differently.
            backLayersUnPressedDr.setLayerInset(0, this.gShadowOffset, this.gShadowOffset, 0, 0);
            backLayersUnPressedDr.setLayerInset(1, 0, 0, this.gShadowOffset, this.gShadowOffset);
            backLayersUnPressedDr.setLayerInset(2, 0, 0, this.gShadowOffset, this.gShadowOffset);

            // Pressed button image
            backLayersPressedDr = createButtonLabelLayersDr(label, this.gWidth, this.gHeight, this.gButtonLineWidth, this.gShadowOffset, this.gContext);

            // Apply unpressed syllable button image
            this.setBackground(backLayersUnPressedDr);
        }
    }

    public void updateTextColor(int newColor) {
        if (this.buttonName.startsWith("syllableButtonFace")) {
            // Both faces are rebuilt, the pressed one with its inset, so the label keeps the new
            // colour while pressed.
            this.frontLayersUnPressedDr = createFrontLayersDr(this.gWidth, this.gHeight, this.gTsyllable, this.gSyllableScalingFactor, this.gTypicalHeightButtonLabel, newColor, this.gStrokeSize, this.gWordGame);
            this.frontLayersPressedDr = createFrontLayersDr(this.gWidth, this.gHeight, this.gTsyllable, this.gSyllableScalingFactor, this.gTypicalHeightButtonLabel, newColor, this.gStrokeSize, this.gWordGame);
            this.frontLayersPressedDr.setLayerInset(0, 0, 0, this.gShadowOffset, this.gShadowOffset);

            // Apply unpressed syllable button image
            this.setImageDrawable(frontLayersUnPressedDr);
        }
    }


    // Press method used when a button is pressed
    public void pressed() {
        Log.d(TAG, "Button " + buttonName + " pressed");

        this.setBackground(backLayersPressedDr);
        this.setImageDrawable(frontLayersPressedDr);
        // translationXBy adds to the current translation, so every pressed() must be matched by
        // exactly one unpressed(). Duration 0 makes the shift instant. Integer division rounds
        // toward zero for both signs: with shadow 5 this moves +2 here and −2 in unpressed(), so
        // the pair cancels exactly.
        this.animate().translationXBy(gShadowOffset / 2).translationYBy(gShadowOffset / 2).setDuration(0);
    }


    // Press method used when a button is released
    public void unpressed() {
        Log.d(TAG, "Button " + buttonName + " unpressed");

        this.setBackground(backLayersUnPressedDr);
        this.setImageDrawable(frontLayersUnPressedDr);
        this.animate().translationXBy(-gShadowOffset / 2).translationYBy(-gShadowOffset / 2).setDuration(0);
    }


    // Press method used when a 'dragging' button is pressed to have the object behind
    public void pressedDragButton() {
        Log.d(TAG, "Button " + buttonName + " pressed for dragging");

        // The pressed background is chosen to match the icon state, so the icon does not disappear
        // while dragging.
        if (this.isSoundIconDisplayed == true) {
            this.setBackground(backLayersPressedWSoundDr);
        }else{
            this.setBackground(backLayersPressedDr);
        }

        this.setImageDrawable(frontLayersPressedDr);
        // The drag press moves up-left, which is the opposite direction to pressed(). It must be
        // paired with unpressedDragButton(), not with unpressed(), or the offsets add up instead
        // of cancelling.
        this.animate().translationXBy(-gShadowOffset / 2).translationYBy(-gShadowOffset / 2).setDuration(0);
    }


    // Press method used when a 'dragging' button is released
    public void unpressedDragButton() {
        Log.d(TAG, "Button " + buttonName + " unpressed from dragging");

        if (this.isSoundIconDisplayed == true) {
            this.setBackground(backLayersUnPressedWSoundDr);
        }else{
            this.setBackground(backLayersUnPressedDr);
        }

        this.setImageDrawable(frontLayersUnPressedDr);
        // This reverses the −shadow/2 shift made in pressedDragButton().
        this.animate().translationXBy(gShadowOffset / 2).translationYBy(gShadowOffset / 2).setDuration(0);
    }


    public void showSoundIcon() {
        this.isSoundIconDisplayed = true;
        Log.d(TAG, "Button " + this.buttonName + " sound icon displayed");

        // This replaces whatever background is set, including a pressed one.
        this.setBackground(backLayersUnPressedWSoundDr);
    }

    public void hideSoundIcon() {
        this.isSoundIconDisplayed = false;
        Log.d(TAG, "Button " + this.buttonName + " sound icon hidden");

        this.setBackground(backLayersUnPressedDr);
    }


    public void enable() {
        this.setEnabled(true);
        this.setAlpha(1.0f);
    }


    public void disable() {
        this.setEnabled(false);
        // Besides refusing input, a disabled button is dimmed to 30% opacity; enable() restores
        // full opacity.
        this.setAlpha(0.3f);
    }

    //----------------------------------------------------------------------------------------------
    // Returns the color with its alpha channel scaled by factor
    //----------------------------------------------------------------------------------------------
    public int adjustAlpha(int color, float factor) {
        // The existing alpha is scaled, not replaced: an opaque colour with factor 0.5 gives
        // round(127.5) = 128. RGB values are kept unchanged.
        final int Alpha = Math.round(Color.alpha(color) * factor);
        final int Red = Color.red(color);
        final int Green = Color.green(color);
        final int Blue = Color.blue(color);
        return Color.argb(Alpha, Red, Green, Blue);
    }

}
