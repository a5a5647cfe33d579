/*
 * Immutable wrapper around one peer id string; the constructor does not check it for null.
 */
package com.vc.intent;

public class EventConferenceEntryRequest {

    private final String mPeerId;

    public EventConferenceEntryRequest(String peerId) {
        mPeerId = peerId;
    }

    public String getPeerId() {
        return mPeerId;
    }
}
