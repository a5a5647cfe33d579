/*
 * Conference types as reported by the native engine, indexed by ordinal.
 */
package com.vc.data.enums;

import com.vc.app.App;

/** The ordinal is the engine's GetConferenceType() value (ConferenceCallback.InviteConferenceType). */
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
     * Queries the engine through the app-wide managers on every call. A value outside 0..7 returns
     * null, so callers have to check for it.
     */
    public static JniConferenceType getCurrentType() {
        final int type = App.getManagers().getAppLogic().getJniManager().GetConferenceType();
        final JniConferenceType[] types = values();
        return type >= 0 && type < types.length ? types[type] : null;
    }
}
