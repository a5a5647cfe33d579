/*
 * Carries the peer id that the request came from; it is set once in the constructor and can only
 * be read back.
 */
package com.vc.intent;

public class EventRecordRequestReceived {

    private final String mFromPeerId;

    public EventRecordRequestReceived(String fromPeerId) {
        mFromPeerId = fromPeerId;
    }

    public String getFromPeerId() {
        return mFromPeerId;
    }
}
