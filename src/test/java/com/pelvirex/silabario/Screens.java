package com.pelvirex.silabario;

import static com.pelvirex.silabario.DeviceHost.tap;
import static com.pelvirex.silabario.DeviceHost.touch;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What a player does on the app's screens, and what the tests read back from them. */
final class Screens {

    private Screens() {}

    /** Drags the welcome table until the level is under the screen centre, then taps Learn. */
    static void learnLevel(WelcomeGameActivity welcome, int level) {
        View table = welcome.tableLevels;
        float startX = 200;
        float targetX = welcome.app.screenWidth / 2f - welcome.tableColumnWidth * (level - 0.5f);
        touch(table, MotionEvent.ACTION_DOWN, startX, 400);
        touch(table, MotionEvent.ACTION_MOVE, startX + targetX - table.getX(), 400);
        // Held long enough to count as a drag, not a tap on a cell
        DeviceHost.idle(600);
        touch(table, MotionEvent.ACTION_UP, startX + targetX - table.getX(), 400);
        tap(table.getRootView().findViewWithTag("learnButtonArrow"));
    }

    /** Reads the multiplication of the parental gate shown last and picks a right or a wrong product. */
    static void answerParentalGate(boolean right) {
        AlertDialog gate = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = gate.findViewById(androidx.appcompat.R.id.alertTitle);
        Matcher question = Pattern.compile("(\\d+) x (\\d+)").matcher(title.getText());
        if (!question.find()) {
            throw new AssertionError("no question in " + title.getText());
        }
        int product = Integer.parseInt(question.group(1)) * Integer.parseInt(question.group(2));
        ListView answers = gate.getListView();
        for (int i = 0; i < 3; i++) {
            if ((Integer.parseInt(answers.getAdapter().getItem(i).toString()) == product) == right) {
                answers.performItemClick(null, i, i);
                return;
            }
        }
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Draws the view on a canvas that keeps the texts and counts the bitmaps drawn. */
    static Drawn draw(View view) {
        Drawn canvas = new Drawn(Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return canvas;
    }

    static class Drawn extends Canvas {
        final List<String> texts = new ArrayList<>();
        int bitmaps = 0;

        Drawn(Bitmap bitmap) {
            super(bitmap);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            super.drawText(text, x, y, paint);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            bitmaps++;
            super.drawBitmap(bitmap, left, top, paint);
        }
    }
}
