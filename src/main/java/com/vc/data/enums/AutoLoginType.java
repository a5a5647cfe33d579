package com.vc.data.enums;

/** The ordinal is the engine's value (GetAutoLoginType_i). */
public enum AutoLoginType {
    NONE,
    PASSWORD,
    COOKIE;

    public static AutoLoginType getType(int value) {
        final AutoLoginType[] types = values();
        return value >= 0 && value < types.length ? types[value] : NONE;
    }
}
