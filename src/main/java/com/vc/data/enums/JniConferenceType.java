package com.vc.data.enums;

import com.vc.app.App;

/**
 * Type of the current conference; the ordinal is the value of the engine's {@code GetConferenceType()}
 * (the values of {@code ConferenceCallback.InviteConferenceType}).
 */
public enum JniConferenceType {
    CT_PRIVATE,
    CT_PRIVATE_DIRECTLY,
    CT_PUBLIC,
    CT_HALF_PRIVATE,
    CT_BROADCAST,
    CT_MULTISTREAM,
    CT_INTERCOM,
    CT_VIPPUBLIC;

    /**
     * @return the type the engine reports for the current conference, or {@code null} when it reports
     * no known type (e.g. outside a conference)
     */
    public static JniConferenceType getCurrentType() {
        final int type = App.getManagers().getAppLogic().getJniManager().GetConferenceType();
        final JniConferenceType[] types = values();
        return type >= 0 && type < types.length ? types[type] : null;
    }
}
