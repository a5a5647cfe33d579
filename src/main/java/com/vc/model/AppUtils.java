package com.vc.model;

import com.vc.app.App;

public class AppUtils {

    /** Whether one of the SDK's screens is in the foreground. */
    public static boolean isAppOnForeground() {
        return App.isAppForeground();
    }
}
