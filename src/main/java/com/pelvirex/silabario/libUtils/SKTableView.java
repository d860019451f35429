/*
 * Draws a horizontal strip of equal-width cells, one for each String[] row of a table. Index 0 of
 * a row is a level label drawn at the top of its cell, and index 1 is a syllable drawn in the
 * middle, or, when it starts with "TEST", a diploma icon with a caption. init must run first: it
 * sizes every paint and the icon from the column width and view height. onDraw then picks the
 * paint from app.letterCase, the cell color from app.getLevelColor, and the percentage from
 * app.score. onMeasure asks for rows × column width by the given height. The text paints are
 * shared between cells, so onDraw resets their size and color for each cell.
 */
package com.pelvirex.silabario.libUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.pelvirex.silabario.SingletonApp;

import java.util.ArrayList;
import java.util.List;

public class SKTableView  extends View {

    String TAG = "SKTableView";

    public long lastTouchEndedTimestamp;
    public long lastTouchBeganTimestamp;

    /**
     * Each row needs at least two entries, the level label at [0] and the syllable at [1]. The
     * list is kept by reference, so later changes to it show on the next draw.
     */
    List<String[]> gTableContent;
    Rect gTextBounds;
    Rect gTextUpperBounds;
    Rect gTextCursiveBounds;
    Paint gCellBackPaint;
    Paint gCellStrokePaint;
    /**
     * Width of one cell in canvas units. The margin, line width and all text and icon sizes are
     * derived from it.
     */
    int gColumnWidth;
    int gTableWidth;
    int gHeight;
    TextPaint gTextPaint;
    TextPaint gTextUpperPaint;
    TextPaint gTextCursivePaint;
    int gCellMargin;
    int gCellLineWidth;
    int gLevelLabelHeight;
    float gScalingFactorLevelLabel;
    float gScalingFactorSyllableLabel;
    float gScalingFactorUpperSyllableLabel;
    float gScalingFactorCursiveSyllableLabel;
    /**
     * Rounded height of the first glyph of each sample string once scaled. onDraw adds half of it,
     * or a fifth for cursive, to the vertical middle so the glyphs sit roughly centered.
     */
    int gSyllableHeight;
    int gSyllableUpperHeight;
    int gSyllableCursiveHeight;
    TextPaint gTestTextPaint;
    TextPaint gTestTextUpperPaint;
    TextPaint gTestTextCursivePaint;
    /**
     * Size of the icon caption at its final text size, used in onDraw to center the caption
     * horizontally and offset it vertically.
     */
    float gTestTextWidth;
    float gTestTextHeight;
    float gTestTextUpperWidth;
    float gTestTextUpperHeight;
    float gTestTextCursiveWidth;
    float gTestTextCursiveHeight;
    Bitmap gImageDiploma;
    Context gContext;
    SingletonApp app;


    /**
     * Passes an empty table to init, which leaves a view that draws no cell.
     */
    public SKTableView(Context context) {
        super(context);
        init(new ArrayList<String[]>(), 0, 0, context);
    }

    /**
     * The layout-inflation constructor also passes an empty table, so onMeasure asks for zero
     * width and height.
     */
    public SKTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(new ArrayList<String[]>(), 0,0, context);
    }

    /**
     * Builds a view for data, with height as the view height and column_width as the width of each
     * cell.
     */
    public SKTableView(List<String[]> data, int height, int column_width, Context context) {
        super(context);
        init(data, height, column_width, context);
    }




    private void init(List<String[]> data, int height, int column_width, Context context) {

        // Store the table data and dimensions
        gTableContent = data;
        // A column width of 0, as the two-argument constructors pass, makes the margin, line width
        // and table width 0 too.
        gColumnWidth = column_width;
        gHeight = height;
        gContext = context;

        // Assumes the application object is a SingletonApp; any other Application class makes this
        // cast throw.
        app = (SingletonApp) gContext.getApplicationContext();

        // Compute cell margin, table width and cell line width
        int cell_margin = (gColumnWidth)/20;
        cell_margin = Math.round(cell_margin);

        // For example, 6 rows at 100 wide gives a table width of 600, which onMeasure requests.
        gTableWidth = data.size() * column_width;

        gCellMargin = cell_margin;
        gColumnWidth = column_width;
        gCellLineWidth = (column_width)/25;
        // An empty table draws no cell, so it needs no paints, and its zero sizes fit no icon.
        if (data.isEmpty()) {
            return;
        }

        // Level label
        gTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        gTextPaint.setStyle(Paint.Style.FILL);
        gTextPaint.setTypeface(app.appFontTypeFace);
        gTextPaint.setColor(app.p.blueColor);
        gTextPaint.setTextSize(10);
        // Chooses a size at which "88" fills 20% of the column. For example, if "88" measures 12
        // at size 10 in a 100-wide column, the factor is 20/12 ≈ 1.67, which gives size 16.7.
        gScalingFactorLevelLabel = (float)((column_width * 0.2) / gTextPaint.measureText("88"));
        gTextPaint.setTextSize(gScalingFactorLevelLabel * 10);
        gTextBounds = new Rect();
        // The range 0..1 bounds only the first character, so the label height is that one glyph's
        // height.
        gTextPaint.getTextBounds("88", 0, 1, gTextBounds);
        gLevelLabelHeight = Math.round(gTextBounds.height());

        // Syllable label - Lower case
        gTextPaint.setTextSize(20);
        float syllable_label_width = gTextPaint.measureText("ebp");
        // Fits "ebp" into the column less the line width and one margin. For a 100-wide column the
        // room is 100-4-5 = 91; if "ebp" measures 30 at size 20, the factor is 91/30 ≈ 3.03. The
        // factor is not limited by height.
        gScalingFactorSyllableLabel = (column_width - gCellLineWidth - gCellMargin*1) / syllable_label_width;
        gTextPaint.setTextSize(gScalingFactorSyllableLabel * 20);
        gTextBounds = new Rect();
        gTextPaint.getTextBounds("ebp", 0, 1, gTextBounds);
        gSyllableHeight = Math.round(gTextBounds.height());

        // Syllable label - Upper case
        gTextUpperPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        gTextUpperPaint.setStyle(Paint.Style.FILL);
        gTextUpperPaint.setTypeface(app.appFontTypeFace);
        gTextUpperPaint.setColor(app.p.blueColor);
        gTextUpperPaint.setTextSize(20);
        float syllable_upper_label_width = gTextUpperPaint.measureText("CHA");
        gTextUpperBounds = new Rect();
        gTextUpperPaint.getTextBounds("CHA", 0, 1, gTextUpperBounds);
        gTestTextUpperHeight = Math.round(gTextUpperBounds.height());
        float scalingFactorWidth = (column_width - gCellLineWidth - gCellMargin) / syllable_upper_label_width;
        // Limits the height of the glyph "C" to 80% of the view height. The smaller of the width
        // and height factors wins: with a height of 120 and "C" 14 tall, 96/14 ≈ 6.86, but if
        // "CHA" is 40 wide, 91/40 ≈ 2.28 is used.
        float scalingFactorHeight = (float)((height * 0.8) / gTestTextUpperHeight);
        gScalingFactorUpperSyllableLabel = Math.min(scalingFactorWidth, scalingFactorHeight);
        gTextUpperPaint.setTextSize(gScalingFactorUpperSyllableLabel * 20);
        gTextUpperBounds = new Rect();
        gTextUpperPaint.getTextBounds("CHA", 0, 1, gTextUpperBounds);
        gSyllableUpperHeight = Math.round(gTextUpperBounds.height());

        // Syllable label - Cursive
        gTextCursivePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        gTextCursivePaint.setStyle(Paint.Style.FILL);
        gTextCursivePaint.setTypeface(app.cursiveFontTypeFace);
        gTextCursivePaint.setColor(app.p.blueColor);
        gTextCursivePaint.setTextSize(20);
        float syllable_cursive_label_width = gTextCursivePaint.measureText("fau");
        gTextCursiveBounds = new Rect();
        gTextCursivePaint.getTextBounds("fau", 0, 1, gTextCursiveBounds);
        gTestTextCursiveHeight = Math.round(gTextCursiveBounds.height());
        // The cursive paint uses the same width and height limits as the upper-case paint,
        // measured on "fau".
        scalingFactorWidth = (column_width - gCellLineWidth - gCellMargin) / syllable_cursive_label_width;
        scalingFactorHeight = (float)((height * 0.8) / gTestTextCursiveHeight);
        gScalingFactorCursiveSyllableLabel = Math.min(scalingFactorWidth, scalingFactorHeight);
        gTextCursivePaint.setTextSize(gScalingFactorCursiveSyllableLabel * 20);
        gTextCursiveBounds = new Rect();
        gTextCursivePaint.getTextBounds("fau", 0, 1, gTextCursiveBounds);
        gSyllableCursiveHeight = Math.round(gTextCursiveBounds.height());



        // Stuff for drawing the diploma icon at the center of the view
        gTestTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        gTestTextPaint.setStyle(Paint.Style.FILL);
        gTestTextPaint.setTypeface(app.appFontTypeFace);
        gTestTextPaint.setColor(app.p.blueColor);
        // Looks up the icon's drawable ID by its name at runtime, in this app's package.
        int im_image_resource_id = getResources().getIdentifier("im_diploma_icon", "drawable", this.gContext.getPackageName());
        Bitmap image = BitmapFactory.decodeResource(getResources(), im_image_resource_id);
        // The icon is square, 70% of the cell width less the line width: (100-4)*0.7 = 67.2,
        // rounded to 67. Passing false to createScaledBitmap turns off bitmap filtering when
        // scaling.
        int image_size = (int)Math.round((gColumnWidth - gCellLineWidth) * 0.7);
        gImageDiploma = Bitmap.createScaledBitmap(image, image_size, image_size, false);
        gTestTextPaint.setTextSize(10);
        float test_lower_width = gTestTextPaint.measureText("test");
        Rect text_lower_bounds = new Rect();
        gTestTextPaint.getTextBounds("test", 0, 1, text_lower_bounds);
        float test_lower_height = Math.round(text_lower_bounds.height());
        // The caption's first glyph may fill at most 30% of the icon height, and the whole word at
        // most 70% of its width. For a 67 icon the limits are about 20.1 and 46.9; the smaller
        // scale of the two is applied to size 10.
        scalingFactorHeight = (float)((gImageDiploma.getHeight()) * 0.3 / test_lower_height);
        scalingFactorWidth = (float)((gImageDiploma.getWidth()) * 0.7 / test_lower_width);
        float test_text_scaling_factor = Math.min(scalingFactorHeight, scalingFactorWidth);
        gTestTextPaint.setTextSize(test_text_scaling_factor * 10);
        gTestTextWidth = gTestTextPaint.measureText("test");
        Rect text_lower_bounds2 = new Rect();
        gTestTextPaint.getTextBounds("test", 0, 1, text_lower_bounds2);
        gTestTextHeight = Math.round(text_lower_bounds2.height());

        // "Test" in upper case letters
        gTestTextUpperPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        gTestTextUpperPaint.setStyle(Paint.Style.FILL);
        gTestTextUpperPaint.setTypeface(app.appFontTypeFace);
        gTestTextUpperPaint.setColor(app.p.blueColor);
        gTestTextUpperPaint.setTextSize(10);
        float test_upper_width = gTestTextUpperPaint.measureText("TEST");
        Rect text_upper_bounds = new Rect();
        gTestTextUpperPaint.getTextBounds("TEST", 0, 1, text_upper_bounds);
        float test_upper_height = Math.round(text_upper_bounds.height());
        scalingFactorHeight = (float)((gImageDiploma.getHeight()) * 0.3 / test_upper_height);
        scalingFactorWidth = (float)((gImageDiploma.getWidth()) * 0.7 / test_upper_width);
        test_text_scaling_factor = Math.min(scalingFactorHeight, scalingFactorWidth);
        gTestTextUpperPaint.setTextSize(test_text_scaling_factor * 10);
        gTestTextUpperWidth = gTestTextUpperPaint.measureText("TEST");
        Rect text_upper_bounds2 = new Rect();
        gTestTextUpperPaint.getTextBounds("TEST", 0, 1, text_upper_bounds2);
        gTestTextUpperHeight = Math.round(text_upper_bounds2.height());

        // "test" in cursive
        gTestTextCursivePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG);
        gTestTextCursivePaint.setStyle(Paint.Style.FILL);
        gTestTextCursivePaint.setTypeface(app.cursiveFontTypeFace);
        gTestTextCursivePaint.setColor(app.p.blueColor);
        gTestTextCursivePaint.setTextSize(10);
        float test_cursive_width = gTestTextCursivePaint.measureText("test");
        Rect text_cursive_bounds = new Rect();
        gTestTextCursivePaint.getTextBounds("test", 0, 1, text_cursive_bounds);
        float test_cursive_height = Math.round(text_cursive_bounds.height());
        scalingFactorHeight = (float)((gImageDiploma.getHeight()) * 0.3 / test_cursive_height);
        scalingFactorWidth = (float)((gImageDiploma.getWidth()) * 0.7 / test_cursive_width);
        test_text_scaling_factor = Math.min(scalingFactorHeight, scalingFactorWidth);
        gTestTextCursivePaint.setTextSize(test_text_scaling_factor * 10);
        gTestTextCursiveWidth = gTestTextCursivePaint.measureText("test");
        Rect text_cursive_bounds2 = new Rect();
        gTestTextCursivePaint.getTextBounds("test", 0, 1, text_cursive_bounds2);
        gTestTextCursiveHeight = Math.round(text_cursive_bounds2.height());




        // Stuff for drawing the cell rectangles
        gCellBackPaint = new Paint();
        gCellBackPaint.setStyle(Paint.Style.FILL);
        gCellBackPaint.setStrokeWidth(gCellLineWidth);
        gCellBackPaint.setAntiAlias(true);

        // A stroke is centered on the rectangle edge, so half of gCellLineWidth falls inside the
        // cell; the label positions in onDraw add gCellLineWidth/2 for this reason.
        gCellStrokePaint = new Paint();
        gCellStrokePaint.setStyle(Paint.Style.STROKE);
        gCellStrokePaint.setStrokeWidth(gCellLineWidth);
        gCellStrokePaint.setAntiAlias(true);

    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Loop that goes through data and draws individual cells
        for (int i = 0; i < gTableContent.size(); i++) {

            // Get the color
            int level = i + 1;
            // Levels count from 1, so row 0 is level 1. The whole table is passed along with the
            // level.
            int aColor = app.getLevelColor(level, gTableContent);
            // The left edge of cell i; for example, i = 2 with a width of 100 starts at 200.
            int pos_x = gColumnWidth * i;


            // Draw the filled rectangle
            // ---------------------------------------------------------
            gCellBackPaint.setColor(adjustAlpha(aColor, 0.2f));
            // Every cell spans the full view height and one column width.
            RectF aRect = new RectF(pos_x, 0, pos_x + gColumnWidth, gHeight);
            canvas.drawRect(aRect, gCellBackPaint);

            // Draw rectangle stroke
            // ---------------------------------------------------------
            gCellStrokePaint.setColor(aColor);
            // The border is drawn after the translucent fill, so the full-color line stays on top.
            canvas.drawRect(aRect, gCellStrokePaint);

            // Draw syllable and level label texts
            // ---------------------------------------------------------
            // If this it is a TEST RECTANGLE
            if ((gTableContent.get(i)[1]).startsWith("TEST")) {

                // ## Draw the diploma icon
                canvas.drawBitmap(gImageDiploma, gColumnWidth / 2 + pos_x - gImageDiploma.getWidth() / 2, gHeight/2 - gImageDiploma.getHeight()/2, gTextPaint);

                // ## Draw the little diploma icon text

                // Lower case
                if (app.letterCase.equals("lower")) {
                    // If letterCase is none of "lower", "upper" or "cursive", no caption or
                    // syllable is drawn, only the level label and the score.
                    String test_text = "test";
                    // The baseline is the view middle minus a quarter of the icon height plus a
                    // share of the text height. With a height of 120 and an icon of 67, that is 60
                    // - 16 + h/2.5, using integer division for the first two terms.
                    double test_text_half_height = gTestTextHeight / 2.5;
                    canvas.drawText(test_text, gColumnWidth / 2 + pos_x - gTestTextWidth / 2f, (float)(gHeight / 2 - gImageDiploma.getHeight() / 4 + test_text_half_height), gTestTextPaint);
                }

                // Upper case
                if (app.letterCase.equals("upper")) {
                    String test_text = "TEST";
                    // Here gTestTextUpperHeight is a float, so this divides by 2 without
                    // truncation.
                    double test_text_half_height = gTestTextUpperHeight / 2;
                    canvas.drawText(test_text, gColumnWidth / 2 + pos_x - gTestTextUpperWidth / 2f, (float)(gHeight / 2 - gImageDiploma.getHeight() / 4 + test_text_half_height), gTestTextUpperPaint);
                }

                // Cursive
                if (app.letterCase.equals("cursive")) {
                    String test_text = "test";
                    double test_text_half_height = gTestTextCursiveHeight / 2.5;
                    canvas.drawText(test_text, gColumnWidth / 2 + pos_x - gTestTextCursiveWidth / 2f, (float)(gHeight / 2 - gImageDiploma.getHeight() / 4 + test_text_half_height), gTestTextCursivePaint);
                }

            // If this is just a regular Silabario rectangle
            }
            else {

                // Lower case
                if (app.letterCase.equals("lower")) {
                    gTextPaint.setTextSize(20 * gScalingFactorSyllableLabel);
                    gTextPaint.setColor(app.p.blueColor);
                    float syllable_label_width = gTextPaint.measureText(gTableContent.get(i)[1]);
                    // The baseline is the middle plus half the glyph height, both integer-divided;
                    // for example, 120/2 + 40/2 = 80.
                    canvas.drawText(gTableContent.get(i)[1], gColumnWidth / 2 + pos_x - syllable_label_width / 2f, gHeight / 2 + gSyllableHeight / 2, gTextPaint);
                }

                // Upper case
                if (app.letterCase.equals("upper")) {
                    gTextUpperPaint.setTextSize(20 * gScalingFactorUpperSyllableLabel);
                    gTextUpperPaint.setColor(app.p.blueColor);
                    float syllable_upper_label_width = gTextUpperPaint.measureText(gTableContent.get(i)[1].toUpperCase());
                    // Long labels are scaled down to fit the column less four margins. For
                    // example, 100-20 = 80; a label measuring 96 is set to 80/96 of the size and
                    // measured again for centering.
                    if (syllable_upper_label_width > gColumnWidth - gCellMargin*4) {
                        gTextUpperPaint.setTextSize(20 * gScalingFactorUpperSyllableLabel * ((float)(gColumnWidth - gCellMargin*4) / syllable_upper_label_width));
                        syllable_upper_label_width = gTextUpperPaint.measureText(gTableContent.get(i)[1].toUpperCase());
                    }
                    canvas.drawText(gTableContent.get(i)[1].toUpperCase(), gColumnWidth / 2 + pos_x - syllable_upper_label_width / 2f, gHeight / 2 + gSyllableUpperHeight / 2, gTextUpperPaint);
                }

                // Cursive
                if (app.letterCase.equals("cursive")) {
                    gTextCursivePaint.setTextSize(20 * gScalingFactorCursiveSyllableLabel);
                    gTextCursivePaint.setColor(app.p.blueColor);
                    float syllable_cursive_label_width = gTextCursivePaint.measureText(gTableContent.get(i)[1]);
                    if (syllable_cursive_label_width > gColumnWidth - gCellMargin*4) {
                        gTextCursivePaint.setTextSize(20 * gScalingFactorCursiveSyllableLabel * ((float)(gColumnWidth - gCellMargin*4) / syllable_cursive_label_width));
                        syllable_cursive_label_width = gTextCursivePaint.measureText(gTableContent.get(i)[1]);
                    }
                    // The cursive baseline is offset by a fifth of the glyph height instead of a
                    // half.
                    canvas.drawText(gTableContent.get(i)[1], gColumnWidth / 2 + pos_x - syllable_cursive_label_width / 2f, gHeight / 2 + gSyllableCursiveHeight / 5, gTextCursivePaint);
                }
            }

            // Switches the shared paint back to the level label size and the cell's level color.
            gTextPaint.setTextSize(10 * gScalingFactorLevelLabel);
            gTextPaint.setColor(aColor);
            float level_label_width = gTextPaint.measureText(gTableContent.get(i)[0]);

            // The top baseline is half the line width plus one margin plus the label height; for
            // example, 2 + 5 + h.
            canvas.drawText(gTableContent.get(i)[0], gColumnWidth / 2 + pos_x - level_label_width / 2f, 0 + gCellLineWidth / 2 + gCellMargin + gLevelLabelHeight, gTextPaint);


            // Draw the score string
            // ---------------------------------------------------------

            int score = app.score.getScore(gTableContent.get(i)[1]);

            // getScore returns 0 both for a missing label and for a stored 0, so neither case
            // shows a percentage.
            if (score != 0) {

                String score_string = String.valueOf(score) + "%";

                float score_width = gTextPaint.measureText(score_string);

                // The bottom baseline sits one margin and half a line width above the view bottom;
                // for example, 120 - 2 - 5 = 113.
                canvas.drawText(score_string, pos_x + gColumnWidth / 2 - score_width / 2f, gHeight - gCellLineWidth / 2 - gCellMargin, gTextPaint);

            }

        }

    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize returns the spec size for EXACTLY, the smaller of the desired size and the
        // spec size for AT_MOST, and the desired size for UNSPECIFIED.
        int desired_width = gTableWidth;
        int desired_height = gHeight;
        setMeasuredDimension(resolveSize(desired_width, widthMeasureSpec), resolveSize(desired_height, heightMeasureSpec));
    }




    /**
     * Scales only the alpha channel and keeps RGB. For example, an opaque color at 255 with a
     * factor of 0.2 becomes alpha 51.
     */
    public int adjustAlpha(int color, float factor) {
        int alpha = Math.round(Color.alpha(color) * factor);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        return Color.argb(alpha, red, green, blue);
    }

}
