/*
 * Eagerly created singleton; getDpi reads the screen density in dots per inch from the view's
 * display metrics.
 */
package com.vc.gui.logic.view;

import android.view.View;

public class ViewHelper {
    private static final String TAG = "ViewHelper";
    private static final ViewHelper sInstance = new ViewHelper();

    private ViewHelper() {
    }

    public static ViewHelper getInstance() {
        return sInstance;
    }

    public int getDpi(View view) {
        return view.getResources().getDisplayMetrics().densityDpi;
    }
}
