package com.vc.data.enums;

/**
 * Life-cycle state of the SDK; decides which managers run (see ManagersStorage.shouldRunMgr).
 */
public enum AppState {
    INIT,
    NORMAL,
    BGSLEEP,
    PUSH_ONLY,
    SUSPENDED,
    CRASH_REPORT
}
