package com.vc.data.enums;

/** toInt() is the value for the native InitAudioEngine; a non-native engine moves the PCM data in Java. */
public enum AudioEngineType {
    stub(0, true),
    opensl(1, true),
    java(2, false),
    aaudio(3, true);

    private final int mValue;
    private final boolean mNative;

    AudioEngineType(int value, boolean isNative) {
        mValue = value;
        mNative = isNative;
    }

    public int toInt() {
        return mValue;
    }

    public boolean isNative() {
        return mNative;
    }

    public static AudioEngineType getType(int value) {
        for (AudioEngineType type : values()) {
            if (type.mValue == value) {
                return type;
            }
        }
        return stub;
    }
}
