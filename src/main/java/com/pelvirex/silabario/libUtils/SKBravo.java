/*
 * Builds a rounded, coloured frame that overlays the game to congratulate the player, sized from
 * the screen dimensions, with a label in each top corner. updateScore rewrites the right label and
 * recolours both labels by score. bringToTop adds one randomly chosen looping animation, sized to
 * fit inside the frame, and raises the whole view above its siblings. bravoSound maps a score to
 * an applause sound name using the same 70 and 90 thresholds.
 */
package com.pelvirex.silabario.libUtils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvirex.silabario.Parameters;
import com.pelvirex.silabario.SingletonApp;

import java.util.Random;

public class SKBravo extends RelativeLayout {
    String TAG = "SKBravo";

    Context context;
    SingletonApp app;
    Parameters parameters;
    GradientDrawable backgrnd;
    /**
     * Matched by index with bravoImagesTimePerFrame: each name is a drawable-name prefix passed to
     * SKAnimatedImage, and the value at the same index is its seconds per frame.
     */
    String[] bravoImages = { "im_bravo_cat", "im_bravo_chicken", "im_bravo_mouse", "im_bravo_rabbit" };
    Float[] bravoImagesTimePerFrame = {0.1F, 0.2F, 0.05F, 0.1F};
    int bravoRadius;
    int bravoLineWidth;
    int bravoTextMargin;
    int bravoWidth;
    int bravoHeight;
    int bravoLabelFontSize;
    TextView topLeftLabel;
    TextView topRightLabel;

    public SKBravo(int bravoColor, String bravoLeftLabel, String bravoRightLabel,
                   int screenWidth, int screenHeight, Context _context) {
        super(_context);

        parameters = new Parameters();
        context = _context;
        app =  (SingletonApp) context;

        // a simillar formula to screen sizes when placing controls
        // is used: h, in an 800 base heigth
        // coefficent / screen height * screen height= (screen height) / coefficient
        bravoRadius = Math.round(screenHeight / 50);
        // The divisions by whole numbers are integer divisions, so the rounding has no effect. For
        // a 1280 x 800 screen they give radius 16, line width 26, text margin 20 and font size 40,
        // while 1280 / 1.4 and 800 / 1.5 round to a 914 x 533 frame.
        bravoLineWidth = Math.round(screenHeight / 30);
        bravoTextMargin = Math.round(screenHeight / 40);
        bravoWidth = (int)Math.round(screenWidth / 1.4);
        bravoHeight = (int)Math.round(screenHeight / 1.5);
        bravoLabelFontSize = Math.round(screenHeight / 20);

        int x = Math.round(screenWidth/ 2 - bravoWidth / 2);
        int y = Math.round(screenHeight/ 2 - bravoHeight / 2);

        backgrnd = new GradientDrawable();
        backgrnd.setShape(GradientDrawable.RECTANGLE);
        backgrnd.setCornerRadius(bravoRadius);
        backgrnd.setStroke(bravoLineWidth, bravoColor);
        backgrnd.setColor(parameters.whiteColor);
        // Half the stroke width is subtracted from each side length, so the 800 px example gives
        // 533 - 13 = 520 for the height.
        backgrnd.setSize(bravoWidth-bravoLineWidth/2, bravoHeight-bravoLineWidth/2);
        // this backgrnd will be the popup layout
        ImageView popupBackground = new ImageView(context);
        popupBackground.setImageDrawable(backgrnd);
        this.addView(popupBackground);

        // Set popup window location
        popupBackground.setX(0);
        popupBackground.setY(0);

        // Top left label
        topLeftLabel = new TextView(context);
        topLeftLabel.setText(bravoLeftLabel);
        topLeftLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, bravoLabelFontSize);
	    topLeftLabel.setTextColor(parameters.redColor);
	    topLeftLabel.setTypeface(app.appFontTypeFace);
        this.addView(topLeftLabel);
        // set position, considering text label height should be calculated
        topLeftLabel.setX(bravoLineWidth/2 + bravoTextMargin);
        topLeftLabel.setY(bravoLineWidth/8 + bravoTextMargin);

        // Top right label
        topRightLabel = new TextView(context);
        topRightLabel.setText(bravoRightLabel);
        topRightLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, bravoLabelFontSize);
        topRightLabel.setTextColor(parameters.redColor);
        topRightLabel.setTypeface(app.appFontTypeFace);
        this.addView(topRightLabel);
        // set position, considering text label height should be calculated
        topRightLabel.measure(0, 0);
        // measure(0, 0) asks for the label's natural size, so its width is known before layout and
        // the text's right edge can sit one margin inside the frame's stroke.
        topRightLabel.setX(bravoWidth-bravoLineWidth- bravoTextMargin - topRightLabel.getMeasuredWidth());
        topRightLabel.setY(bravoLineWidth/8 + bravoTextMargin);
    }

    public void updateScore(int scoreToDisplay) {
        topRightLabel.setText(app.lg.gTxt("Score")+": "+ scoreToDisplay);
        topRightLabel.measure(0, 0);
        topRightLabel.setX(bravoWidth-bravoLineWidth- bravoTextMargin - topRightLabel.getMeasuredWidth());

        // Below 70 the colours are left as they were, which is red from the constructor. A score
        // of 90 or more first sets orange and then overwrites it with green.
        if (scoreToDisplay >= 70)  {
            topRightLabel.setTextColor(parameters.orangeColor);
            topLeftLabel.setTextColor(parameters.orangeColor);
        }
        if (scoreToDisplay >= 90) {
            topRightLabel.setTextColor(parameters.greenColor);
            topLeftLabel.setTextColor(parameters.greenColor);
        }
    }

    public void bringToTop() {
        //Chooses a random animation and animates it
        int animN = new Random().nextInt(bravoImages.length);
        SKAnimatedImage bravoAnimation = new SKAnimatedImage(bravoImages[animN],
                bravoWidth-bravoLineWidth*2- bravoTextMargin*2,
                bravoHeight-bravoLineWidth*2- bravoTextMargin*2,
                bravoImagesTimePerFrame[animN], context);

        addView(bravoAnimation);
        // Measuring with no limits gives the animation's own size. Taking the larger of the two
        // size-to-space ratios makes the dimension that overflows most fit exactly. In the 1280 x
        // 800 example the space is 836 x 455, so a 900 x 500 image gives ratios 1.077 and 1.099
        // and becomes 819 x 455.
        bravoAnimation.measure(0,0);
        // Scale the animation to fit bravo frame
        float scaleRatio = Math.max((float)bravoAnimation.getMeasuredWidth()/(bravoWidth-bravoLineWidth*3),
                (float)bravoAnimation.getMeasuredHeight()/(bravoHeight-bravoLineWidth*3));
        Log.i(TAG, "SKBravo - scaleRatio: " + String.valueOf(scaleRatio) +
                " - Init Width: " + bravoAnimation.getMeasuredWidth() +
                " - Init Height: " + bravoAnimation.getMeasuredHeight() +
                " - desired height:" + String.valueOf(bravoHeight-bravoLineWidth*2- bravoTextMargin*2) );
        // addView has already given the animation layout parameters, so they can be changed in
        // place here; the new size takes effect on the next layout pass.
        bravoAnimation.getLayoutParams().width = Math.round(bravoAnimation.getMeasuredWidth() / scaleRatio);
        bravoAnimation.getLayoutParams().height = Math.round(bravoAnimation.getMeasuredHeight() / scaleRatio);
        bravoAnimation.setX(bravoWidth/2 - Math.round(bravoAnimation.getLayoutParams().width/2));
        bravoAnimation.setY(bravoTextMargin+bravoLineWidth/2);
        // Raises this whole frame above its siblings in the parent, not the animation inside it.
        bringToFront();
    }

    /**
     * Uses the same thresholds as the label colours: 90.0 or more gives the long applause, 70.0 up
     * to just below 90 the medium one, and anything lower the short one.
     */
    public String bravoSound(float playerScore) {
        if (playerScore >= 90) return "sound_applause_long";
        if (playerScore >= 70) return "sound_applause_medium";
        return "sound_applause_short";
    }
}
