/*
 * A plain enum of three tab constants, with no values or methods.
 */
package com.vc.data.enums;

public enum ContactTab {
    CONTACTS,
    CALL_HISTORY,
    CHATS
}
