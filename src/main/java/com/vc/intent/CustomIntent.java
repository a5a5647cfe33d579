package com.vc.intent;

public final class CustomIntent {

    private static final String ACTION_PREFIX = "com.vc.intent.action.";
    private static final String EXTRA_PREFIX = "com.vc.intent.extra.";

    // the next three are handled by CleanerService
    public static final String ACTION_CLEAR_CALL_NOTIFICATION_ROW = ACTION_PREFIX + "CLEAR_CALL_NOTIFICATION_ROW";
    public static final String ACTION_CLEAR_CHAT_NOTIFICATION_ROW = ACTION_PREFIX + "CLEAR_CHAT_NOTIFICATION_ROW";
    public static final String ACTION_CLEAR_NEW_CONTACT_NOTIFICATION_ROW = ACTION_PREFIX + "CLEAR_NEW_CONTACT_NOTIFICATION_ROW";
    // RunTimeReceiver rejects the incoming call when its notification is dismissed
    public static final String ACTION_INCOMING_CALL_NOTIFICATION_CLEAR = ACTION_PREFIX + "INCOMING_CALL_NOTIFICATION_CLEAR";

    public static final String EXTRA_SCHEME_SPECIFIC_PART = EXTRA_PREFIX + "SCHEME_SPECIFIC_PART";
    // long: how long to wait for the called user to come online
    public static final String EXTRA_WAIT_CALL_TIME = EXTRA_PREFIX + "WAIT_CALL_TIME";
    public static final String EXTRA_PEER_ID = EXTRA_PREFIX + "PEER_ID";

    private CustomIntent() {
    }
}
