package com.vc.intent;

/** Also posted when a called peer accepts: then both values are null. */
public class EventConferenceJoinReceived {

    private final String mSignedId;
    private final String mName;

    public EventConferenceJoinReceived(String signedId, String name) {
        mSignedId = signedId;
        mName = name;
    }
}
