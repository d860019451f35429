package com.pelvirex.silabario.libUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Decodes a drawable scaled to fit inside a requested box with its aspect ratio kept, and records
 * the original size, the scaled size and the ratio used.
 */
public class ImageHelper {

    public Bitmap scaledBitmap;
    public int oHeight; //Original Height
    public int oWidth;  //Original Width
    public int sHeight; //Scaled Height
    public int sWidth;  //Scaled Width
    public float scaleRatio;

    int resId;
    String TAG = "ImageHelper";

    public ImageHelper(Resources res, int resId, int reqWidth, int reqHeight) {
        Log.d(TAG, "resId: " + resId + " - maxWidth: " + reqWidth + " - maxHeight: " + reqHeight);
        init(res, resId, reqWidth, reqHeight);
    }

    public ImageHelper(String imageName, int reqWidth, int reqHeight, Context context) {
        Log.d(TAG, "imageFileName: " + imageName + " - maxWidth: " + reqWidth + " - maxHeight: " + reqHeight);
        // getIdentifier returns 0 when no drawable has this name.
        int imageIndex = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
        init (context.getResources(), imageIndex, reqWidth, reqHeight);
    }

    void init(Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        int desiredWidth, desiredHeight;

        // A bounds-only decode fills outWidth and outHeight without allocating any pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        //Get original image width and height in pixels
        oHeight = options.outHeight;
        oWidth = options.outWidth;
        //Calculate by how much we need to scale the image so that it fits the screen
        scaleRatio = Math.min((float)reqHeight/oHeight, (float)reqWidth/oWidth);
        desiredWidth = Math.round(oWidth * scaleRatio);
        desiredHeight = Math.round(oHeight * scaleRatio);
        scaledBitmap = decodeScaledBitmapFromResource(
                res,
                resId,
                desiredWidth,
                desiredHeight);
        //Get current scaled height and width of image
        sHeight = desiredHeight;
        sWidth = desiredWidth;
    }

    //Downsample image according to width and height parameters so that memory error are avoided
    public Bitmap decodeScaledBitmapFromResource(Resources res,
                                                        int resId,
                                                        int desiredWidth,
                                                        int desiredHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap scaledBitmap = null;
        int factor = 1;

        //Read bounds of file but don't build the bitmap as it will consume too much memory
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options );

        // This is the starting sample size: a power of 2 that keeps the decoded image at least as
        // large as the desired size.
        factor = calculateInSampleSize(options, desiredWidth, desiredHeight);

        //The actual sample size factor for pixel halving is in a power of 2 where
        //inSampleSize 2 means 1/4 pixels. Here we set a max of 32.
        options.inJustDecodeBounds = false;
        options.inSampleSize = factor;

        // Each OutOfMemoryError retries with a sample size one higher, up to 32. The decoder
        // rounds sizes that are not powers of 2 down, so 5, 6 and 7 decode like 4.
        while (options.inSampleSize <= 32){
            try {
                //This is where the bitmap is built
                Bitmap pic = BitmapFactory.decodeResource(res, resId, options );
                Log.d(TAG, "Decoded successfully with sampleSize " + options.inSampleSize);
                try {
                    //Since we downsampled the file to a power of 2 then we have to rescale the pic
                    // to the desired dimensions
                    desiredWidth = Math.max(desiredWidth, 1);
                    desiredHeight = Math.max(desiredHeight, 1);
                    scaledBitmap = Bitmap
                            .createScaledBitmap(pic, desiredWidth, desiredHeight, false);
                    Log.d(TAG, "Scaled bitmap successfully");
                    break;
                } catch (OutOfMemoryError scalingError){
                    //If we reach here, then sample size needs to be increased until the scaling
                    // requirements can be achieved in memory.
                    Log.e(TAG, "outOfMemoryError while scaling bitmap. Retrying with higher sample value...");
                }
            } catch (OutOfMemoryError decodingError){
                //If we reach here, then sample size needs to be increased until the file can be
                // read in memory.
                Log.e(TAG, "outOfMemoryError while reading file for sampleSize " + options.inSampleSize + " retrying with higher value");
            }
            //Increase the sample size and retry until the max sample is reached
            options.inSampleSize ++;
        }

        // The value is still null only if every sample size up to 32 ran out of memory, so callers
        // get the same error type either way.
        if (scaledBitmap != null) {
            return scaledBitmap;
        } else {
            Log.e(TAG, "outOfMemoryError - Unable to read file after sampling and scaling");
            throw new OutOfMemoryError("ImageHelper - Not enough device memory to read image file");
        }
    }

    /**
     * Returns the largest power of 2 for which half of each side, divided by it, still reaches the
     * requested size. For example, 2000x1000 requested at 800x400 gives 2, which decodes at
     * 1000x500, and the final scale then shrinks that to the target.
     */
    int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within the requested size is decoded at full size (1).
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            try {
                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while ((halfHeight / inSampleSize) >= reqHeight
                        && (halfWidth / inSampleSize) >= reqWidth) {
                    inSampleSize *= 2;
                }
            } catch (Exception e) {
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                String strErr = sw.toString();
                Log.e(TAG, "Exception while calculating the largest inSampleSize value. " +
                        "Final inSampleSize is '" + inSampleSize + "' and Exception: " + strErr);
            }
        }
        return inSampleSize;
    }
}
