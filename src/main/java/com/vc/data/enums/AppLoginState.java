/*
 * A plain enum of three login state constants, with no data or methods.
 */
package com.vc.data.enums;

public enum AppLoginState {
    NOT_COMPLETED,
    IN_PROCESS,
    LOGGED_IN
}
