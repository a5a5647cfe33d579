/*
 * Decides whether the app should behave as on a television, either because the system UI mode says
 * so or because TV mode was forced.
 */
package com.vc.utils;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

public class ConfigurationHelper {
    private static final String TAG = "ConfigurationHelper";

    /**
     * Volatile so a forced mode set on one thread is seen by isAndroidTvMode on any other.
     */
    private static volatile boolean sForcedAndroidTvMode = false;

    public static boolean isAndroidTvMode(Context context) {
        // A forced mode wins over the system; otherwise a missing UiModeManager counts as not a
        // TV.
        if (sForcedAndroidTvMode) {
            return true;
        }
        final UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager != null && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    public static void forceAndroidTvMode(boolean force) {
        sForcedAndroidTvMode = force;
    }
}
