/*
 * Picks a power-of-two subsampling factor for decoding an image while keeping both sides near or
 * above a requested size.
 */
package com.vc.utils.graphics.bitmap;

import android.graphics.BitmapFactory;

public class BitmapUtils {

    /** options holds the image's size from a decode with inJustDecodeBounds. */
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int width = options.outWidth;
        final int height = options.outHeight;
        int sampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return sampleSize;
        }
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // E.g. 4000x3000 for 1000x750: halves of 2000x1500 allow 2, then 4, then 500 < 1000
            // stops, so 4 decodes to 1000x750.
            while (halfHeight / sampleSize >= reqHeight && halfWidth / sampleSize >= reqWidth) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }
}
