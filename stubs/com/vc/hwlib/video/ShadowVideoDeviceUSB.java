package com.vc.hwlib.video;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for the USB camera stream natives of {@link VideoDeviceUSB}, which libTrueConf.so implements and
 * which can't be had here: a Robolectric shadow, listed in robolectric.properties. No USB stream starts.
 */
@Implements(VideoDeviceUSB.class)
public class ShadowVideoDeviceUSB {

    @Implementation
    protected boolean StartUSBDevice(int deviceId, int fileDescriptor, int format, int width, int height, int fps) {
        return false;
    }
}
