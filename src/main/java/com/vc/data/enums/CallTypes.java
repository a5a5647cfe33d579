/*
 * Call log categories with explicit integer codes 0 to 4, converted both ways by toInt and
 * fromInt.
 */
package com.vc.data.enums;

public enum CallTypes {
    DEFAULT_INCOMING_CALL(0),
    DEFAULT_OUTGOING_CALL(1),
    DEFAULT_MISSED_CALL(2),
    DEFAULT_ACCOMPLISHED_CALL(3),
    FACEBOOK_INCOMING(4);

    private final int mValue;

    CallTypes(int value) {
        mValue = value;
    }

    public int toInt() {
        return mValue;
    }

    /**
     * An unknown code such as 9 is read as DEFAULT_ACCOMPLISHED_CALL rather than null.
     */
    public static CallTypes fromInt(int value) {
        for (CallTypes type : values()) {
            if (type.mValue == value) {
                return type;
            }
        }
        return DEFAULT_ACCOMPLISHED_CALL;
    }
}
