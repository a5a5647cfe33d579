package com.vc.data.enums;

/**
 * Action on a tap in the contact list; the ordinal is the preference value (0..3).
 */
public enum ContactClickActionType {
    MENU,
    CALL,
    CHAT,
    PROFILE
}
