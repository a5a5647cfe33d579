/*
 * Starts, stops and queries the keep-alive service only on Android versions before O. On O and
 * later every call does nothing and isRunning reports false, because the platform restricts plain
 * background services there.
 */
package com.vc.service.keepAliveService;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.vc.TrueConfSDK;

public class PreOKeepAliveServiceWrapper {

    public static void startService() {
        if (verifyIsPreO()) {
            TrueConfSDK.getInstance().getAppContext().startService(new Intent(TrueConfSDK.getInstance().getAppContext(), KeepAliveService.class));
        }
    }

    public static void stopService() {
        if (verifyIsPreO()) {
            Context context = TrueConfSDK.getInstance().getAppContext();
            context.stopService(new Intent(context, KeepAliveService.class));
        }
    }

    public static boolean isRunning() {
        return verifyIsPreO() && KeepAliveService.isServiceRunning();
    }

    /**
     * The lint warning is suppressed because VERSION_CODES.O is a constant inlined at compile
     * time, so reading it is valid on older devices.
     */
    @SuppressLint("InlinedApi")
    private static boolean verifyIsPreO() {
        return android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }
}
