/*
 * A plain enum of four sending state constants, with no data or methods.
 */
package com.vc.data.enums;

public enum SendAliasToServerState {
    IDLE,
    SENDING,
    TASK_FINISHED,
    TASK_FINISHED_NO_CONTACTS
}
