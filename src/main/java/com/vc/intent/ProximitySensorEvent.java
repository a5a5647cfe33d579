/*
 * Immutable wrapper for one enabled flag, which isEnabled reads back.
 */
package com.vc.intent;

public class ProximitySensorEvent {

    private final boolean mIsEnabled;

    public ProximitySensorEvent(boolean isEnabled) {
        mIsEnabled = isEnabled;
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }
}
