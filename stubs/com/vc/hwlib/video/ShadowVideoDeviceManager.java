package com.vc.hwlib.video;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the UVC (USB camera) natives of VideoDeviceManager, which libTrueConf.so implements
 * and which can't be had here: a Robolectric shadow, listed in robolectric.properties. There is no USB camera:
 * the UVC context opens, and no device is ever added.
 */
@Implements(VideoDeviceManager.class)
public class ShadowVideoDeviceManager {

    @Implementation
    protected static boolean InitUVCContextC() {
        return true;
    }
}
