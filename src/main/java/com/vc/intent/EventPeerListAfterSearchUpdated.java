package com.vc.intent;

/** A peer search (or a status check of the found peers) has finished. */
public class EventPeerListAfterSearchUpdated {

    private final boolean mIsCheckStatus;

    public EventPeerListAfterSearchUpdated(boolean isCheckStatus) {
        mIsCheckStatus = isCheckStatus;
    }
}
