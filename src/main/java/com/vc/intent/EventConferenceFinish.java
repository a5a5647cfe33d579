package com.vc.intent;

/** The conference has ended. */
public class EventConferenceFinish {

    private final int mDuration;

    public EventConferenceFinish(int duration) {
        mDuration = duration;
    }

    /** The duration of the finished conference. */
    public int getDuration() {
        return mDuration;
    }
}
