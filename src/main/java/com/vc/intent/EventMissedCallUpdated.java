/*
 * Mutable holder whose peer id is set after construction through a setter.
 */
package com.vc.intent;

public class EventMissedCallUpdated {

    private String mMissedCallFrom;

    public void setMissedCallFrom(String peerId) {
        mMissedCallFrom = peerId;
    }
}
