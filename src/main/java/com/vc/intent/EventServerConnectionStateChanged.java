/*
 * Pairs a ConnectionEvents value with an int error code. Both are final and set in the
 * constructor, and getConnectEvent returns the enum.
 */
package com.vc.intent;

import com.vc.data.enums.ConnectionEvents;

public class EventServerConnectionStateChanged {

    private final ConnectionEvents mConnectEvent;
    private final int mError;

    public EventServerConnectionStateChanged(ConnectionEvents connectEvent, int error) {
        mConnectEvent = connectEvent;
        mError = error;
    }

    public ConnectionEvents getConnectEvent() {
        return mConnectEvent;
    }
}
