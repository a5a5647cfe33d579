package com.vc.intent;

/** A user asks the conference owner to be let into the conference. */
public class EventConferenceEntryRequest {

    private final String mPeerId;

    public EventConferenceEntryRequest(String peerId) {
        mPeerId = peerId;
    }

    public String getPeerId() {
        return mPeerId;
    }
}
