/*
 * Two overloads refresh screen state info; one takes the screen-on flag directly.
 */
package com.vc.interfaces;

public interface IPowerStateHelper {

    void updateScreenStateInfo();

    void updateScreenStateInfo(boolean isScreenOn);
}
