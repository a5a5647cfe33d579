/*
 * Static shortcut that asks App whether the app is in the foreground.
 */
package com.vc.model;

import com.vc.app.App;

public class AppUtils {

    public static boolean isAppOnForeground() {
        return App.isAppForeground();
    }
}
