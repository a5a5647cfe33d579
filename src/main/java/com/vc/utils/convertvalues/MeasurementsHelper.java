/*
 * Converts dp values and dimension resources to pixels, using the application's display metrics or
 * a given density.
 */
package com.vc.utils.convertvalues;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.vc.app.App;

public class MeasurementsHelper {

    private static Resources getResources() {
        return App.getAppContext().getResources();
    }

    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel: 15 dp at density 1.5 is 22.5, giving 23.
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /** densityDpi: screen density in dpi (160 = mdpi, 320 = xhdpi, ...). */
    public static int dpToPx(float dp, float densityDpi) {
        // Scales by densityDpi over 160: 10 dp at 480 dpi gives 30 px.
        return Math.round(dp * densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public static int dimenToPx(int dimenResId) {
        return getResources().getDimensionPixelSize(dimenResId);
    }

    public static int dimenToPx(Context context, int dimenResId) {
        return context.getResources().getDimensionPixelSize(dimenResId);
    }

    public static int getDimension(int dimenResId) {
        // Unlike dimenToPx this truncates: a 10.6 px dimension gives 10 here but 11 from
        // getDimensionPixelSize.
        return (int) getResources().getDimension(dimenResId);
    }
}
