package com.vc.intent;

/** A remote expert asked to rotate the transmitted video. */
public class EventRotateDevice {

    private final int mRotateAngle;

    public EventRotateDevice(int rotateAngle) {
        mRotateAngle = rotateAngle;
    }
}
