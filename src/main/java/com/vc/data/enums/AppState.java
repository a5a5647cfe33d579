/*
 * A plain enum of six app state constants, carrying no values or methods.
 */
package com.vc.data.enums;

public enum AppState {
    INIT,
    NORMAL,
    BGSLEEP,
    PUSH_ONLY,
    SUSPENDED,
    CRASH_REPORT
}
