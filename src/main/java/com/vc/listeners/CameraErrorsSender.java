package com.vc.listeners;

/**
 * The camera errors sent to the server with the device properties of a conference
 * ({@code JniMethods.SendDeviceConfProperties}).
 */
public class CameraErrorsSender {

    /** @return the camera errors collected since the last call: none, as the video layer reports none */
    public static String pullLastErrors() {
        return "";
    }
}
