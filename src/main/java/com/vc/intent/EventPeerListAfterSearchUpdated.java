/*
 * Holds a single boolean flag, mIsCheckStatus, fixed at construction.
 */
package com.vc.intent;

public class EventPeerListAfterSearchUpdated {

    private final boolean mIsCheckStatus;

    public EventPeerListAfterSearchUpdated(boolean isCheckStatus) {
        mIsCheckStatus = isCheckStatus;
    }
}
