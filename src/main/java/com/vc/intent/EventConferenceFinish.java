/*
 * Immutable holder for a single int duration set in the constructor.
 */
package com.vc.intent;

public class EventConferenceFinish {

    private final int mDuration;

    public EventConferenceFinish(int duration) {
        mDuration = duration;
    }

    public int getDuration() {
        return mDuration;
    }
}
