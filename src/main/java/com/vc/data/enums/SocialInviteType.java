package com.vc.data.enums;

/**
 * Kind of an invitation of the social manifest, by its {@code id}.
 */
public enum SocialInviteType {
    EMAIL("email"),
    UNKNOWN(null);

    private final String mId;

    SocialInviteType(String id) {
        mId = id;
    }

    /**
     * @return the type with this manifest id (case-insensitive), {@link #UNKNOWN} otherwise; never null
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
