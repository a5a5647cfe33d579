package com.vc.intent;

/** The whole contact list was refilled. */
public class EventPeerListUpdated {

    private final Object mData;

    public EventPeerListUpdated(Object data) {
        mData = data;
    }
}
