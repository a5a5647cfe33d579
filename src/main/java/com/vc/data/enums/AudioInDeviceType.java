/*
 * Maps audio input device codes from AudioDeviceConstants to enum constants and pairs each input
 * with the output that has the same code. find scans the constants in declaration order, returns
 * the first whose code matches, and falls back to NONEXISTENT for unknown codes.
 */
package com.vc.data.enums;

import com.vc.data.AudioDeviceConstants;

public enum AudioInDeviceType {
    WIRED_HEADSET(AudioDeviceConstants.TYPE_WIRED_HEADSET),
    TYPE_LINE_ANALOG(AudioDeviceConstants.TYPE_LINE_ANALOG),
    TYPE_LINE_DIGITAL(AudioDeviceConstants.TYPE_LINE_DIGITAL),
    BLUETOOTH_HEADSET(AudioDeviceConstants.TYPE_BLUETOOTH_HEADSET),
    TYPE_HDMI_ARC(AudioDeviceConstants.TYPE_HDMI_ARC),
    TYPE_USB_DEVICE(AudioDeviceConstants.TYPE_USB_DEVICE),
    TYPE_USB_ACCESSORY(AudioDeviceConstants.TYPE_USB_ACCESSORY),
    TYPE_DOCK(AudioDeviceConstants.TYPE_DOCK),
    TYPE_BUILTIN_MIC(AudioDeviceConstants.TYPE_BUILTIN_MIC),
    TYPE_TV_TUNER(AudioDeviceConstants.TYPE_TV_TUNER),
    TYPE_TELEPHONY(AudioDeviceConstants.TYPE_TELEPHONY),
    TYPE_IP(AudioDeviceConstants.TYPE_IP),
    TYPE_BUS(AudioDeviceConstants.TYPE_BUS),
    TYPE_USB_HEADSET(AudioDeviceConstants.TYPE_USB_HEADSET),
    TYPE_USB_CAM(AudioDeviceConstants.TYPE_USB_CAM),
    NONEXISTENT(AudioDeviceConstants.TYPE_NONEXISTENT);

    private final int mCode;

    AudioInDeviceType(int code) {
        mCode = code;
    }

    public int toInt() {
        return mCode;
    }

    /**
     * An input whose code no AudioOutDevice carries resolves to AudioOutDevice.NONEXISTENT through
     * that enum's find fallback. NONEXISTENT itself is mapped directly rather than by code.
     */
    public AudioOutDevice getOutputDevice() {
        return this == NONEXISTENT ? AudioOutDevice.NONEXISTENT : AudioOutDevice.find(mCode);
    }

    public static AudioInDeviceType find(int code) {
        for (AudioInDeviceType device : values()) {
            if (device.mCode == code) {
                return device;
            }
        }
        return NONEXISTENT;
    }
}
