/*
 * Resolves an invite channel id to a type, ignoring case.
 */
package com.vc.data.enums;

public enum SocialInviteType {
    EMAIL("email"),
    UNKNOWN(null);

    private final String mId;

    SocialInviteType(String id) {
        mId = id;
    }

    /**
     * The id is trimmed before comparing, so " Email " gives EMAIL. Null or any other id gives
     * UNKNOWN, whose own null id is skipped.
     */
    public static SocialInviteType getType(String id) {
        if (id != null) {
            for (SocialInviteType type : values()) {
                if (type.mId != null && type.mId.equalsIgnoreCase(id.trim())) {
                    return type;
                }
            }
        }
        return UNKNOWN;
    }
}
