/*
 * A plain enum of three chat state constants, with no values or methods.
 */
package com.vc.data.enums;

public enum ChatState {
    IDLE,
    PEER_CHAT,
    CONFERENCE_CHAT
}
