package com.vc.intent;

/** The result of a call started from a protocol link (one of ExternalSchemeHelperService's STATUS_* codes). */
public class EventConferenceResult {

    private final int mStatus;

    public EventConferenceResult(int status) {
        mStatus = status;
    }
}
