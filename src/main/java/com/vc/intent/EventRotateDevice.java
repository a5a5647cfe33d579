/*
 * Holds one int rotation angle, fixed at construction.
 */
package com.vc.intent;

public class EventRotateDevice {

    private final int mRotateAngle;

    public EventRotateDevice(int rotateAngle) {
        mRotateAngle = rotateAngle;
    }
}
