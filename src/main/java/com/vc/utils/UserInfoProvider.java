/*
 * Reads the signed-in user's login state, id and display name from the engine through the JNI
 * manager, looked up again on every call.
 */
package com.vc.utils;

import com.vc.app.App;
import com.vc.jnilib.convention.JniMethodConvention;

public class UserInfoProvider {
    private static final String TAG = "UserInfoProvider";

    // engine FSM states (GetFSMState)
    private static final int FSM_CONNECTED = 2;
    private static final int FSM_LOGGED_IN = 3;

    private static JniMethodConvention getJniManager() {
        return App.getManagers().getAppLogic().getJniManager();
    }

    public static boolean isLoggedIn() {
        // Compared with >=, so any state from 3 up counts as logged in and any from 2 up as
        // connected; a logged-in engine is thus also connected.
        return getJniManager().GetFSMState() >= FSM_LOGGED_IN;
    }

    public static boolean isConnectedToServer() {
        return getJniManager().GetFSMState() >= FSM_CONNECTED;
    }

    public static String getMyId() {
        return getJniManager().GetLogin();
    }

    public static String getDisplayName() {
        // Two engine calls: the own login first, then the display name looked up for that login.
        return getJniManager().GetDisplayName(getMyId());
    }
}
