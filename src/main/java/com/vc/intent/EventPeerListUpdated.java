/*
 * Holds one payload typed as Object, so any value fits; it is fixed at construction.
 */
package com.vc.intent;

public class EventPeerListUpdated {

    private final Object mData;

    public EventPeerListUpdated(Object data) {
        mData = data;
    }
}
