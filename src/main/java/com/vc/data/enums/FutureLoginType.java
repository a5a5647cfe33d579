/*
 * A plain enum of two constants, carrying no values and no methods.
 */
package com.vc.data.enums;

public enum FutureLoginType {
    NONE,
    FACEBOOK
}
