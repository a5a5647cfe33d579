/*
 * Immutable pair of int states. The constructor takes the new state first and the old state
 * second, so two swapped ints still compile.
 */
package com.vc.intent;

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
