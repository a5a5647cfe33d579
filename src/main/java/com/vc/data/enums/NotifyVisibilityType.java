package com.vc.data.enums;

/**
 * Where a new chat message is notified; {@link #toInt()} is the value of the {@code notify_type} column.
 */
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
     * @return the type stored as this value, {@link #NONE} when unknown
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
