/*
 * A plain enum of five call state constants, without data or methods.
 */
package com.vc.data.enums;

public enum CallState {
    IDLE,
    PLACE_CALL,
    RECEIVE_CALL,
    RECEIVE_CALL_FAKE,
    CONFERENCE
}
