package com.vc.intent;

/** Status is one of ExternalSchemeHelperService's STATUS_* codes. */
public class EventConferenceResult {

    private final int mStatus;

    public EventConferenceResult(int status) {
        mStatus = status;
    }
}
