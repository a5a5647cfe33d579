package com.vc.intent;

/** The proximity screen lock was switched on or off. */
public class ProximitySensorEvent {

    private final boolean mIsEnabled;

    public ProximitySensorEvent(boolean isEnabled) {
        mIsEnabled = isEnabled;
    }

    public boolean isEnabled() {
        return mIsEnabled;
    }
}
