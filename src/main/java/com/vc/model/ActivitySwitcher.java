/*
 * Names four screen kinds; App.getActivity maps one of them to an activity class.
 */
package com.vc.model;

public class ActivitySwitcher {

    public enum ActivityType {
        CALL,
        PERMISSIONS,
        CHAT,
        USER_PROFILE
    }
}
