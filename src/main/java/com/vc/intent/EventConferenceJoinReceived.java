package com.vc.intent;

/** The own user joined a conference, or a called peer accepted (then both values are null). */
public class EventConferenceJoinReceived {

    private final String mSignedId;
    private final String mName;

    public EventConferenceJoinReceived(String signedId, String name) {
        mSignedId = signedId;
        mName = name;
    }
}
