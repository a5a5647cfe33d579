package com.vc.model;

/**
 * The screens the SDK can start; {@code App.getActivity(ActivityType)} maps each to its activity class.
 */
public class ActivitySwitcher {

    public enum ActivityType {
        CALL,
        PERMISSIONS,
        CHAT,
        USER_PROFILE
    }
}
