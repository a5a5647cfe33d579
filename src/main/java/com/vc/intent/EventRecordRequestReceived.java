package com.vc.intent;

/** A peer asks for permission to record the conversation. */
public class EventRecordRequestReceived {

    private final String mFromPeerId;

    public EventRecordRequestReceived(String fromPeerId) {
        mFromPeerId = fromPeerId;
    }

    public String getFromPeerId() {
        return mFromPeerId;
    }
}
