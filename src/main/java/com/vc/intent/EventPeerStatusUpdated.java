/*
 * Immutable wrapper for one peer id string, which getPeerId returns as given.
 */
package com.vc.intent;

public class EventPeerStatusUpdated {

    private final String mPeerId;

    public EventPeerStatusUpdated(String peerId) {
        mPeerId = peerId;
    }

    public String getPeerId() {
        return mPeerId;
    }
}
