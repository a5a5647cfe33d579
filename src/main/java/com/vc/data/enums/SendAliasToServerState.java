package com.vc.data.enums;

/**
 * State of sending the phone book aliases to the server.
 */
public enum SendAliasToServerState {
    IDLE,
    SENDING,
    TASK_FINISHED,
    TASK_FINISHED_NO_CONTACTS
}
