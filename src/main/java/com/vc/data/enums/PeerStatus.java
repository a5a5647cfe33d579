/*
 * Contact presence states with explicit codes, some of them negative, so lookup goes by value
 * rather than by ordinal.
 */
package com.vc.data.enums;

public enum PeerStatus {
    UNDEFINED(-127),
    INVALID(-1),
    LOGOFF(0),
    ONLINE(1),
    BUSY(2),
    PUBLIC(3),
    VIP_PUBLIC(4),
    MULTIHOST(5);

    private final int mValue;

    PeerStatus(int value) {
        mValue = value;
    }

    public int toInt() {
        return mValue;
    }

    /**
     * Unlisted codes such as 6 return UNDEFINED, the same status that -127 maps to.
     */
    public static PeerStatus getType(int value) {
        for (PeerStatus status : values()) {
            if (status.mValue == value) {
                return status;
            }
        }
        return UNDEFINED;
    }
}
