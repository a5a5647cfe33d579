package com.vc.gui.logic.view;

import android.view.View;

/**
 * View measurements handed to the native renderer.
 */
public class ViewHelper {
    private static final String TAG = "ViewHelper";
    private static final ViewHelper sInstance = new ViewHelper();

    private ViewHelper() {
    }

    public static ViewHelper getInstance() {
        return sInstance;
    }

    /**
     * @return the screen density (dots per inch) of the display the view is shown on
     */
    public int getDpi(View view) {
        return view.getResources().getDisplayMetrics().densityDpi;
    }
}
