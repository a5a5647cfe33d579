package com.vc.data.enums;

/**
 * How the engine logs in automatically; the ordinal is the engine's value ({@code GetAutoLoginType_i}).
 */
public enum AutoLoginType {
    NONE,
    PASSWORD,
    COOKIE;

    /**
     * @return the type with this engine value, {@link #NONE} when unknown
     */
    public static AutoLoginType getType(int value) {
        final AutoLoginType[] types = values();
        return value >= 0 && value < types.length ? types[value] : NONE;
    }
}
