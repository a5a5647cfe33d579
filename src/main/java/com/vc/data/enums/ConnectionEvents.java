package com.vc.data.enums;

/**
 * Server connection and login events posted with {@code EventServerConnectionStateChanged}.
 */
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
