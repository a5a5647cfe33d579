package com.vc.data.enums;

/** The ordinal is the preference value (0..3). */
public enum ContactClickActionType {
    MENU,
    CALL,
    CHAT,
    PROFILE
}
