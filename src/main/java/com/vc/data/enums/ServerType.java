package com.vc.data.enums;

/**
 * Kind of the server the client is connected to; the ordinal is the engine's server type value.
 */
public enum ServerType {
    ONLINE_SERVICE,
    CORPORATE_SERVER;

    /**
     * @return the type with this engine value, {@link #CORPORATE_SERVER} when unknown
     */
    public static ServerType getType(int value) {
        final ServerType[] types = values();
        return value >= 0 && value < types.length ? types[value] : CORPORATE_SERVER;
    }
}
