package com.vc.gui.activities;

import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the SDK's activities: counts the started ones, so the SDK knows whether its UI is in the foreground.
 */
public abstract class TCBaseActivity extends FragmentActivity {
    private static final String TAG = "TCBaseActivity";

    private static final AtomicInteger sStartedActivities = new AtomicInteger();

    /**
     * @return true while at least one SDK activity is started (between onStart and onStop)
     */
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
