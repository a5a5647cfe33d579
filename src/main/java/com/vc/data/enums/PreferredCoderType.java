package com.vc.data.enums;

/**
 * Preferred video codec; the ordinal is the preference value ("0" H264, "1" VP8).
 */
public enum PreferredCoderType {
    H264,
    VP8
}
