package com.vc.data.enums;

/**
 * Which call history rows of a peer are counted by
 * {@code ICallHistoryDatabaseManager.getCallsHistoryCount(String, String, CallHistoryRow)}.
 */
public enum CallHistoryRow {
    ALL,
    MISSED
}
