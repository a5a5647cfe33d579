/*
 * A plain enum of two constants, with no values or methods.
 */
package com.vc.data.enums;

public enum CallHistoryRow {
    ALL,
    MISSED
}
