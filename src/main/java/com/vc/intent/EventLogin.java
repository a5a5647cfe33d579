/*
 * Immutable login outcome: user id, int result code, cookie and uid, taken by the constructor in
 * that order and returned unchanged by the getters. The three strings are not checked for null,
 * and only the result code is a primitive.
 */
package com.vc.intent;

public class EventLogin {

    private final String mUserId;
    private final int mLoginResult;
    private final String mCookie;
    private final String mUid;

    public EventLogin(String userId, int loginResult, String cookie, String uid) {
        mUserId = userId;
        mLoginResult = loginResult;
        mCookie = cookie;
        mUid = uid;
    }

    public String getUserId() {
        return mUserId;
    }

    public int getLoginResult() {
        return mLoginResult;
    }

    public String getCookie() {
        return mCookie;
    }

    public String getUid() {
        return mUid;
    }
}
