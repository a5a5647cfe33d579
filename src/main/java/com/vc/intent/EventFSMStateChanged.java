package com.vc.intent;

/** The engine's state machine moved from one state to another. */
public class EventFSMStateChanged {

    private final int mNewState;
    private final int mOldState;

    public EventFSMStateChanged(int newState, int oldState) {
        mNewState = newState;
        mOldState = oldState;
    }

    public int getNewState() {
        return mNewState;
    }

    public int getOldState() {
        return mOldState;
    }
}
