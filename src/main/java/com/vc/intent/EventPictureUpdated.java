/*
 * Carries a single peer id, set once and read back through getPeerId.
 */
package com.vc.intent;

public class EventPictureUpdated {

    private final String mPeerId;

    public EventPictureUpdated(String peerId) {
        mPeerId = peerId;
    }

    public String getPeerId() {
        return mPeerId;
    }
}
