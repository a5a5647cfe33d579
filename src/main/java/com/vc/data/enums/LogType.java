package com.vc.data.enums;

/** Values are the android/log.h priorities, plus the engine's own default (0). */
public enum LogType {
    JNILIB_LOG_DEFAULT(0),
    ANDROID_LOG_DEFAULT(1),
    ANDROID_LOG_DEBUG(3),
    ANDROID_LOG_ERROR(6);

    private final int mValue;

    LogType(int value) {
        mValue = value;
    }

    public int toInt() {
        return mValue;
    }
}
