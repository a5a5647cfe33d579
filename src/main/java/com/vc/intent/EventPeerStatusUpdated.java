package com.vc.intent;

/** The status of a peer changed. */
public class EventPeerStatusUpdated {

    private final String mPeerId;

    public EventPeerStatusUpdated(String peerId) {
        mPeerId = peerId;
    }

    public String getPeerId() {
        return mPeerId;
    }
}
