package com.pelvirex.silabario.libUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.pelvirex.silabario.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Image view whose background loops over every drawable whose name contains pngPrefix. Each frame
 * is scaled to imgWidth x imgHeight.
 */
public class SKAnimatedImage extends AppCompatImageView {
    String TAG = "SKAnimatedImage";

    private Object drawable;

    public SKAnimatedImage(String pngPrefix, int imgWidth, int imgHeight, float timePerFrame, Context context) {
        super(context);

        AnimationDrawable anim = new AnimationDrawable();
        anim.setOneShot(false); // Loop

        Resources res = getResources();
        ImageHelper currImage;
        // Each frame lasts timePerFrame seconds.
        List<Integer> needed_images = getFileIDsWithPrefix(pngPrefix);
        for (int i = 0; i < needed_images.size(); i++) {
            currImage = new ImageHelper(res, needed_images.get(i), imgWidth, imgHeight);
            RoundedBitmapDrawable roundedImage = RoundedBitmapDrawableFactory.create(res, currImage.scaledBitmap);

            // Converts seconds to milliseconds: 0.05 gives 50 ms and 0.1 gives 100 ms.
            anim.addFrame(roundedImage, Math.round(1000 * timePerFrame));
        }
        setBackground(anim);
        // Starting the animation
        Log.i(TAG, "SKAnimatedImage - animation starting...");
        anim.start();
        Log.i(TAG, "SKAnimatedImage - animation started.");
    }

    /**
     * @param prefix a String that the names of the wanted drawables contain
     */
    List<Integer> getFileIDsWithPrefix(String prefix) {
        // Frames are found by reflection over R.drawable. getDeclaredFields returns fields in no
        // particular order, so the ids are sorted at the end: aapt numbers a type's resources in
        // the order of their names, so frame _1 comes before _2.
        Field[] drawables = R.drawable.class.getDeclaredFields();
        List<Integer> res = new ArrayList<Integer>();
        int i;

        for (i = 0; i < drawables.length; i++) {
            try {
                // contains matches the text anywhere in a resource name, not only at the start.
                if (drawables[i].getName().contains(prefix)) {
                    // R.drawable fields are static, so the instance argument is ignored and may be
                    // null. Fields that cannot be read as int are skipped silently.
                    res.add(drawables[i].getInt(drawable));
                }
            } catch (Exception e) {
            }
        }
        Collections.sort(res);
        return res;

    }
}
