/*
 * Holds one boolean enabled flag, set only in the constructor.
 */
package com.vc.intent;

public class EventExpertMode {

    private final boolean mIsEnabled;

    public EventExpertMode(boolean isEnabled) {
        mIsEnabled = isEnabled;
    }
}
