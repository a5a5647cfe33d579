package com.vc.data.enums;

/** The ordinal is the value sent to the engine and stored in the preference. */
public enum AllowedVideoRecordingType {
    NEVER,
    BY_REQUEST,
    ALWAYS,
    ONLY_FROM_MY_CONTACTS
}
