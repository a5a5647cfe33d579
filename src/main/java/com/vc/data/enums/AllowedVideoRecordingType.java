package com.vc.data.enums;

/**
 * Who may record the user's video. The declaration order is the value sent to the engine
 * ({@code ordinal()}) and stored in the preference.
 */
public enum AllowedVideoRecordingType {
    NEVER,
    BY_REQUEST,
    ALWAYS,
    ONLY_FROM_MY_CONTACTS
}
