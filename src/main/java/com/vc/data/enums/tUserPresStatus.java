package com.vc.data.enums;

/**
 * User presence status of the public SDK API ({@code TrueConfSDK.getUserStatus}).
 */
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
