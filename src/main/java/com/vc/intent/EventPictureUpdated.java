package com.vc.intent;

/** The avatar of a peer changed. */
public class EventPictureUpdated {

    private final String mPeerId;

    public EventPictureUpdated(String peerId) {
        mPeerId = peerId;
    }

    public String getPeerId() {
        return mPeerId;
    }
}
