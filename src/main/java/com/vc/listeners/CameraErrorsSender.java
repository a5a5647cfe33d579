package com.vc.listeners;

import com.vc.data.CameraError;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the camera errors the video layer reports, until they are sent to the server with the device
 * properties of a conference ({@code JniMethods.SendDeviceConfProperties}).
 */
public class CameraErrorsSender {

    /** The oldest errors are dropped beyond this count. */
    private static final int MAX_ERRORS = 20;

    private static final List<String> sErrors = new ArrayList<>();

    /** Keeps the error's text until the next {@link #pullLastErrors()}. */
    public static void addError(CameraError error) {
        if (error == null) {
            return;
        }
        synchronized (sErrors) {
            if (sErrors.size() == MAX_ERRORS) {
                sErrors.remove(0);
            }
            sErrors.add(error.toString());
        }
    }

    /** @return the errors collected since the last call, one after another, and forgets them; "" when none */
    public static String pullLastErrors() {
        synchronized (sErrors) {
            StringBuilder errors = new StringBuilder();
            for (String error : sErrors) {
                errors.append(error);
            }
            sErrors.clear();
            return errors.toString();
        }
    }
}
