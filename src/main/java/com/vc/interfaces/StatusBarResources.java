/*
 * Maps each StatusBarResource value to two int icon ids, one from getIconId and a big one from
 * getBigIconId.
 */
package com.vc.interfaces;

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

    int getIconId(StatusBarResource resource);

    int getBigIconId(StatusBarResource resource);
}
