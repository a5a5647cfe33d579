package com.vc.interfaces;

/** Icons of the status-bar notifications. */
public interface StatusBarResources {

    enum StatusBarResource {
        APP_STATE,
        INCOMING_CALL,
        OUTGOING_CALL,
        MISSED_CALL,
        CHAT_MESSAGE,
        SENT_MESSAGES,
        NEW_CONTACTS,
        LOGOUT,
        AUTOLOGIN_FAILED
    }

    /** The small icon's drawable id. */
    int getIconId(StatusBarResource resource);

    /** The large icon's drawable id. */
    int getBigIconId(StatusBarResource resource);
}
