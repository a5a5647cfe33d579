/*
 * A plain enum of nine connection event constants, holding no data or methods.
 */
package com.vc.data.enums;

public enum ConnectionEvents {
    CONNECTING_STARTED,
    SERVER_UPDATE,
    SERVER_UNAVAILABLE,
    NEW_PROPERTIES,
    LOGIN_OK,
    LOGIN_FILED,
    USER_DISABLED,
    LISENCE_USER_LIMIT,
    INVALID_CLIENT_TYPE
}
