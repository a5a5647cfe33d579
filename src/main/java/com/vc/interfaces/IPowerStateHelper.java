package com.vc.interfaces;

/** Keeps the screen on/off state. */
public interface IPowerStateHelper {

    void updateScreenStateInfo();

    void updateScreenStateInfo(boolean isScreenOn);
}
