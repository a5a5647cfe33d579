/*
 * A plain enum of eight presence constants, with no data or methods.
 */
package com.vc.data.enums;

public enum tUserPresStatus {
    userUndef,
    userUnknown,
    userOffline,
    userOnline,
    userBusy,
    userBusy1,
    userBusy2,
    userBusy3
}
