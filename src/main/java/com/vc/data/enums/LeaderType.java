package com.vc.data.enums;

/** The ordinal is the engine's level index. */
public enum LeaderType {
    LT_COMMON,
    LT_MODERATOR,
    LT_OPERATOR,
    LT_OWNER;

    public static LeaderType getLeaderTypeByIndex(int index) {
        final LeaderType[] types = values();
        return index >= 0 && index < types.length ? types[index] : LT_COMMON;
    }
}
