/*
 * Notification visibility levels with codes 0 to 2, converted both ways by toInt and fromInt.
 */
package com.vc.data.enums;

public enum NotifyVisibilityType {
    NONE(0),
    APP(1),
    APP_AND_STATUS_BAR(2);

    private final int mValue;

    NotifyVisibilityType(int value) {
        mValue = value;
    }

    public int toInt() {
        return mValue;
    }

    /**
     * Unknown codes fall back to NONE, so fromInt(5) returns NONE.
     */
    public static NotifyVisibilityType fromInt(int value) {
        for (NotifyVisibilityType type : values()) {
            if (type.mValue == value) {
                return type;
            }
        }
        return NONE;
    }
}
