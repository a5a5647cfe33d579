package com.vc.intent;

/** A missed call was added to the call history. */
public class EventMissedCallUpdated {

    private String mMissedCallFrom;

    public void setMissedCallFrom(String peerId) {
        mMissedCallFrom = peerId;
    }
}
