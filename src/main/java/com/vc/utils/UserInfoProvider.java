package com.vc.utils;

import android.text.TextUtils;

import com.vc.app.App;
import com.vc.jnilib.convention.JniMethodConvention;

/**
 * Own login state, id and name, as the engine reports them.
 */
public class UserInfoProvider {
    private static final String TAG = "UserInfoProvider";

    // engine FSM states (GetFSMState)
    private static final int FSM_CONNECTED = 2;
    private static final int FSM_LOGGED_IN = 3;

    private static JniMethodConvention getJniManager() {
        return App.getManagers().getAppLogic().getJniManager();
    }

    public static boolean isLoggedIn() {
        return getJniManager().GetFSMState() >= FSM_LOGGED_IN;
    }

    public static boolean isConnectedToServer() {
        return getJniManager().GetFSMState() >= FSM_CONNECTED;
    }

    public static String getMyId() {
        return getJniManager().GetLogin();
    }

    /** The engine's display name of the own id, or the profile's display name when that is empty. */
    public static String getDisplayName() {
        final String displayName = getJniManager().GetDisplayName(getMyId());
        return TextUtils.isEmpty(displayName) ? getJniManager().GetProfileDisplayName() : displayName;
    }
}
