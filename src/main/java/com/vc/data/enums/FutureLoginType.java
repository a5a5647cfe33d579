package com.vc.data.enums;

/**
 * Kind of the login that is about to be performed.
 */
public enum FutureLoginType {
    NONE,
    FACEBOOK
}
