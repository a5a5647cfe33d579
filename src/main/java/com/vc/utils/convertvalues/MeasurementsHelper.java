package com.vc.utils.convertvalues;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.vc.app.App;

/**
 * Conversions between dp, dimension resources and pixels.
 */
public class MeasurementsHelper {

    private static Resources getResources() {
        return App.getAppContext().getResources();
    }

    /** dp to pixels on this device's screen. */
    public static int dpToPx(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /** dp to pixels on a screen of the given density in dpi (160 = mdpi, 320 = xhdpi, ...). */
    public static int dpToPx(float dp, float densityDpi) {
        return Math.round(dp * densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /** A dimension resource in whole pixels (rounded, at least 1 for a non-zero size). */
    public static int dimenToPx(int dimenResId) {
        return getResources().getDimensionPixelSize(dimenResId);
    }

    public static int dimenToPx(Context context, int dimenResId) {
        return context.getResources().getDimensionPixelSize(dimenResId);
    }

    /** A dimension resource in pixels, truncated. */
    public static int getDimension(int dimenResId) {
        return (int) getResources().getDimension(dimenResId);
    }
}
