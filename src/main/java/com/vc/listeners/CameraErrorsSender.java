package com.vc.listeners;

public class CameraErrorsSender {

    /** Errors since the last call; always "" as the video layer reports none. */
    public static String pullLastErrors() {
        return "";
    }
}
