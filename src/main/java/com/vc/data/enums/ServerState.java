/*
 * A plain enum of three server connection states, with no values or methods.
 */
package com.vc.data.enums;

public enum ServerState {
    CONNECTING,
    CONNECTED,
    DISCONNECTED
}
