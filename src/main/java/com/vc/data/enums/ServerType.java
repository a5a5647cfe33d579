package com.vc.data.enums;

/** The ordinal is the engine's server type value. */
public enum ServerType {
    ONLINE_SERVICE,
    CORPORATE_SERVER;

    public static ServerType getType(int value) {
        final ServerType[] types = values();
        return value >= 0 && value < types.length ? types[value] : CORPORATE_SERVER;
    }
}
