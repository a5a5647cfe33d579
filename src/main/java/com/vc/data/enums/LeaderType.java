package com.vc.data.enums;

/**
 * Leader level of a conference participant; the ordinal is the engine's level index.
 */
public enum LeaderType {
    LT_COMMON,
    LT_MODERATOR,
    LT_OPERATOR,
    LT_OWNER;

    /**
     * @return the level with this engine index, {@link #LT_COMMON} when out of range
     */
    public static LeaderType getLeaderTypeByIndex(int index) {
        final LeaderType[] types = values();
        return index >= 0 && index < types.length ? types[index] : LT_COMMON;
    }
}
