/*
 * A plain enum of seven constants, with no values and no methods.
 */
package com.vc.data.enums;

public enum CallFragmentType {
    PLACE_CALL,
    RECEIVE_CALL,
    CONFERENCE_GL_VIEW,
    VOICE_CALL,
    CARDBOARD_VIEW,
    USERS_GRID,
    USERS_ADD_LIST
}
