package com.vc.data.enums;

/**
 * Preferred call type: whether the video of an incoming/outgoing call is shown.
 * The preference stores {@link #toString()} (the constant name).
 */
public enum AllowShowVideoTypes {
    ALWAYS,
    ASK,
    NEVER
}
