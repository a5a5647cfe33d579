package com.vc.data.enums;

/**
 * Tabs of the contacts screen ({@code ContactFragment.newInstance(ContactTab)}).
 */
public enum ContactTab {
    CONTACTS,
    CALL_HISTORY,
    CHATS
}
