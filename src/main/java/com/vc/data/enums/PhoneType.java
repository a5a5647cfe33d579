package com.vc.data.enums;

/**
 * Type of a user's phone number; the ordinal is the engine's phone type value.
 */
public enum PhoneType {
    UNKNOWN,
    MOBILE,
    WORK,
    HOME;

    /**
     * @return the type with this engine value, {@link #UNKNOWN} when out of range
     */
    public static PhoneType toType(int value) {
        final PhoneType[] types = values();
        return value >= 0 && value < types.length ? types[value] : UNKNOWN;
    }
}
