/*
 * Immutable outcome of a server update: result code, keep-alive flag, server type and autologin
 * flag, set once in that constructor order. Its two ints and two booleans alternate, so passing
 * same-type arguments in swapped places still compiles.
 */
package com.vc.intent;

public class EventServerUpdate {

    private final int mResult;
    private final boolean mKeepAlive;
    private final int mServerType;
    private final boolean mAutologin;

    public EventServerUpdate(int result, boolean keepAlive, int serverType, boolean autologin) {
        mResult = result;
        mKeepAlive = keepAlive;
        mServerType = serverType;
        mAutologin = autologin;
    }

    /** One of TransportCallback.ServerUpdateResults as int. */
    public int getResult() {
        return mResult;
    }

    public boolean isKeepAlive() {
        return mKeepAlive;
    }

    public int getServerType() {
        return mServerType;
    }

    public boolean isAutologin() {
        return mAutologin;
    }
}
