package com.vc.data.enums;

/** The ordinal is the preference value ("0" H264, "1" VP8). */
public enum PreferredCoderType {
    H264,
    VP8
}
