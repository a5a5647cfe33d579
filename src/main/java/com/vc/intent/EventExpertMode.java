package com.vc.intent;

/** A remote expert switched expert mode on or off. */
public class EventExpertMode {

    private final boolean mIsEnabled;

    public EventExpertMode(boolean isEnabled) {
        mIsEnabled = isEnabled;
    }
}
