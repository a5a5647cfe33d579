/*
 * Every subclass adds to one shared counter in onStart and takes from it in onStop, so
 * isAppForeground is true while any of them is started.
 */
package com.vc.gui.activities;

import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class TCBaseActivity extends FragmentActivity {
    private static final String TAG = "TCBaseActivity";

    /**
     * Static, so all subclass instances share one count.
     */
    private static final AtomicInteger sStartedActivities = new AtomicInteger();

    /** True while at least one SDK activity is between onStart and onStop. */
    public static boolean isAppForeground() {
        return sStartedActivities.get() > 0;
    }

    @Override
    protected void onStart() {
        super.onStart();
        sStartedActivities.incrementAndGet();
    }

    @Override
    protected void onStop() {
        sStartedActivities.decrementAndGet();
        super.onStop();
    }
}
