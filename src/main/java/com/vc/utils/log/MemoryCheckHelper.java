/*
 * Tells whether the device has less than 512 MiB of total RAM, logging the memory figures the
 * system reports.
 */
package com.vc.utils.log;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.vc.app.App;

public class MemoryCheckHelper {
    private static final String TAG = "MemoryCheckHelper";

    private static final long MIN_TOTAL_MEMORY_BYTES = 512L * 1024 * 1024;

    public static boolean isHaveNotMinMemory() {
        final ActivityManager activityManager =
                (ActivityManager) App.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            return false;
        }
        final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        Log.i(TAG, "total memory = " + memoryInfo.totalMem + " available = " + memoryInfo.availMem
                + " low = " + memoryInfo.lowMemory);
        // A zero total, like a missing ActivityManager, gives false.
        return memoryInfo.totalMem > 0 && memoryInfo.totalMem < MIN_TOTAL_MEMORY_BYTES;
    }
}
