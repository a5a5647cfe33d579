package com.vc.data.enums;

/** The ordinal is the engine's phone type value. */
public enum PhoneType {
    UNKNOWN,
    MOBILE,
    WORK,
    HOME;

    public static PhoneType toType(int value) {
        final PhoneType[] types = values();
        return value >= 0 && value < types.length ? types[value] : UNKNOWN;
    }
}
