/*
 * Mirrors the input enum for audio output devices. Each constant wraps a code from
 * AudioDeviceConstants, find turns a code back into the first constant that carries it, and
 * getInputDevice crosses to the input enum by the same code. Unknown codes fall back to
 * NONEXISTENT on both sides, so these lookups never return null.
 */
package com.vc.data.enums;

import com.vc.data.AudioDeviceConstants;

public enum AudioOutDevice {
    QUIET_SPEAKER(AudioDeviceConstants.TYPE_QUIET_SPEAKER),
    SPEAKERPHONE(AudioDeviceConstants.TYPE_SPEAKERPHONE),
    WIRED_HEADSET(AudioDeviceConstants.TYPE_WIRED_HEADSET),
    WIRED_HEADPHONES(AudioDeviceConstants.TYPE_WIRED_HEADPHONES),
    TYPE_LINE_ANALOG(AudioDeviceConstants.TYPE_LINE_ANALOG),
    TYPE_LINE_DIGITAL(AudioDeviceConstants.TYPE_LINE_DIGITAL),
    BLUETOOTH_HEADSET(AudioDeviceConstants.TYPE_BLUETOOTH_HEADSET),
    BLUETOOTH_HEADPHONES(AudioDeviceConstants.TYPE_BLUETOOTH_HEADPHONES),
    TYPE_HDMI(AudioDeviceConstants.TYPE_HDMI),
    TYPE_USB_DEVICE(AudioDeviceConstants.TYPE_USB_DEVICE),
    TYPE_USB_ACCESSORY(AudioDeviceConstants.TYPE_USB_ACCESSORY),
    TYPE_DOCK(AudioDeviceConstants.TYPE_DOCK),
    TYPE_TELEPHONY(AudioDeviceConstants.TYPE_TELEPHONY),
    TYPE_AUX_LINE(AudioDeviceConstants.TYPE_AUX_LINE),
    TYPE_IP(AudioDeviceConstants.TYPE_IP),
    TYPE_BUS(AudioDeviceConstants.TYPE_BUS),
    TYPE_USB_HEADSET(AudioDeviceConstants.TYPE_USB_HEADSET),
    TYPE_MIRACAST(AudioDeviceConstants.TYPE_MIRACAST),
    NONEXISTENT(AudioDeviceConstants.TYPE_NONEXISTENT);

    private final int mCode;

    AudioOutDevice(int code) {
        mCode = code;
    }

    public int toInt() {
        return mCode;
    }

    public AudioInDeviceType getInputDevice() {
        return this == NONEXISTENT ? AudioInDeviceType.NONEXISTENT : AudioInDeviceType.find(mCode);
    }

    /**
     * This is a linear scan over the 19 constants, and declaration order decides which constant
     * wins when codes repeat.
     */
    public static AudioOutDevice find(int code) {
        for (AudioOutDevice device : values()) {
            if (device.mCode == code) {
                return device;
            }
        }
        return NONEXISTENT;
    }
}
