package com.vc.data.enums;

/**
 * Audio engine used for a call. {@link #toInt()} is the value passed to the native
 * {@code InitAudioEngine}/{@code SwitchOffAudioEngine} and stored in the preference.
 * A non-native engine moves the PCM data in Java (AudioRecord/AudioTrack).
 */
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

    /**
     * @return the engine with this value, {@link #stub} when unknown
     */
    public static AudioEngineType getType(int value) {
        for (AudioEngineType type : values()) {
            if (type.mValue == value) {
                return type;
            }
        }
        return stub;
    }
}
