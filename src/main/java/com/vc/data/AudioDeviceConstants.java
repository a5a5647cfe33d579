/*
 * Defines integer codes for kinds of audio devices, along with static predicates that classify a
 * code by direction, placement, connection and echo-cancellation need, and lookups for a recording
 * source and a fixed delay. Each method is a switch whose listed cases fall through to one shared
 * result, with a default for everything else. A code can therefore belong to several groups at
 * once, and any unlisted code, whether TYPE_NONEXISTENT or an arbitrary int, gets the default. A
 * new code needs a decision in every switch.
 */
package com.vc.data;

import android.media.MediaRecorder;

/**
 * Audio device type codes and helpers classifying them.
 */
public class AudioDeviceConstants {

    /**
     * TYPE_UNKNOWN appears in no case, so it is neither input nor output, needs echo cancellation
     * on both sides, maps to the DEFAULT audio source and gets no delay.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_QUIET_SPEAKER = 1;
    public static final int TYPE_SPEAKERPHONE = 2;
    public static final int TYPE_WIRED_HEADSET = 3;
    public static final int TYPE_WIRED_HEADPHONES = 4;
    public static final int TYPE_LINE_ANALOG = 5;
    public static final int TYPE_LINE_DIGITAL = 6;
    public static final int TYPE_BLUETOOTH_HEADSET = 7;
    public static final int TYPE_BLUETOOTH_HEADPHONES = 8;
    public static final int TYPE_HDMI = 9;
    public static final int TYPE_HDMI_ARC = 10;
    public static final int TYPE_USB_DEVICE = 11;
    public static final int TYPE_USB_ACCESSORY = 12;
    public static final int TYPE_DOCK = 13;
    public static final int TYPE_FM = 14;
    public static final int TYPE_BUILTIN_MIC = 15;
    public static final int TYPE_FM_TUNER = 16;
    public static final int TYPE_TV_TUNER = 17;
    public static final int TYPE_TELEPHONY = 18;
    public static final int TYPE_AUX_LINE = 19;
    public static final int TYPE_IP = 20;
    public static final int TYPE_BUS = 21;
    public static final int TYPE_USB_HEADSET = 22;
    /**
     * Codes from here on lie outside the contiguous 0 to 22 block, and TYPE_NONEXISTENT is listed
     * in no switch, so it always takes each method's default.
     */
    public static final int TYPE_MIRACAST = 100;
    public static final int TYPE_USB_CAM = 101;
    public static final int TYPE_NONEXISTENT = 200;

    /**
     * The input and output sets overlap: TYPE_WIRED_HEADSET is both, TYPE_WIRED_HEADPHONES is only
     * output, TYPE_TV_TUNER is only input, and TYPE_FM is neither.
     */
    public static boolean isInput(int type) {
        switch (type) {
            case TYPE_BUILTIN_MIC:
            case TYPE_WIRED_HEADSET:
            case TYPE_BLUETOOTH_HEADSET:
            case TYPE_USB_DEVICE:
            case TYPE_USB_HEADSET:
            case TYPE_USB_CAM:
            case TYPE_USB_ACCESSORY:
            case TYPE_LINE_ANALOG:
            case TYPE_LINE_DIGITAL:
            case TYPE_HDMI_ARC:
            case TYPE_IP:
            case TYPE_BUS:
            case TYPE_DOCK:
            case TYPE_TV_TUNER:
            case TYPE_TELEPHONY:
                return true;
        }
        return false;
    }
    
    public static boolean isOutput(int type) {
        switch (type) {
            case TYPE_QUIET_SPEAKER:
            case TYPE_SPEAKERPHONE:
            case TYPE_WIRED_HEADSET:
            case TYPE_WIRED_HEADPHONES:
            case TYPE_LINE_ANALOG:
            case TYPE_LINE_DIGITAL:
            case TYPE_HDMI:
            case TYPE_BLUETOOTH_HEADSET:
            case TYPE_BLUETOOTH_HEADPHONES:
            case TYPE_USB_DEVICE:
            case TYPE_USB_HEADSET:
            case TYPE_USB_ACCESSORY:                
            case TYPE_DOCK:
            case TYPE_BUS:
            case TYPE_IP:
            case TYPE_AUX_LINE:
            case TYPE_MIRACAST:
            case TYPE_TELEPHONY:
                return true;
        }
        return false;
    }
    
    /**
     * TYPE_TELEPHONY counts as embedded and also as both input and output, and the tuner codes
     * count as embedded too.
     */
    public static boolean isEmbedded(int type) {
        switch (type) {
            case TYPE_QUIET_SPEAKER:
            case TYPE_SPEAKERPHONE:
            case TYPE_FM_TUNER:
            case TYPE_TV_TUNER:
            case TYPE_BUILTIN_MIC:
            case TYPE_FM:
            case TYPE_TELEPHONY:
                return true;
        }
        return false;
    }

    /**
     * Only the three headset codes qualify, and isInput accepts all of them; the wired and
     * Bluetooth headphones codes return false.
     */
    public static boolean isHeadset(int type) {
        switch (type) {
            case TYPE_WIRED_HEADSET:
            case TYPE_USB_HEADSET:
            case TYPE_BLUETOOTH_HEADSET:
                return true;
        }
        return false;
    }

    public static boolean isBlueTooth(int type) {
        switch (type) {
            case TYPE_BLUETOOTH_HEADSET:
            case TYPE_BLUETOOTH_HEADPHONES:
                return true;
        }
        return false;
    }

    /**
     * The sense is inverted: the switch lists the exceptions and the default is true, so unknown
     * or newly added codes require echo cancellation. For example, TYPE_BUILTIN_MIC gives true and
     * TYPE_IP gives false.
     */
    public static boolean isEchoCancelRequiredOnInput(int type) {
        switch (type) {
            case TYPE_IP:
            case TYPE_BUS:
            case TYPE_MIRACAST:
            case TYPE_FM_TUNER:
            case TYPE_TV_TUNER:
            case TYPE_TELEPHONY:
                return false;
        }
        return true;
    }

    /**
     * Playback uses the same inverted pattern. TYPE_SPEAKERPHONE gives true while
     * TYPE_QUIET_SPEAKER gives false, and TYPE_BLUETOOTH_HEADSET gives true while TYPE_USB_HEADSET
     * and TYPE_WIRED_HEADSET give false.
     */
    public static boolean isEchoCancelRequiredOnOutput(int type) {
        switch (type) {
            case TYPE_MIRACAST:
            case TYPE_QUIET_SPEAKER:
            case TYPE_FM:

            case TYPE_WIRED_HEADSET:
            case TYPE_WIRED_HEADPHONES:
            case TYPE_LINE_ANALOG:
            case TYPE_LINE_DIGITAL:
            case TYPE_TELEPHONY:
            case TYPE_AUX_LINE:
            case TYPE_IP:
            case TYPE_BUS:
            case TYPE_USB_HEADSET:
                return false;
        }
        return true;
    }

    /**
     * TYPE_USB_CAM counts as USB here, although isOutput rejects it.
     */
    public static boolean isUsb(int type) {
        switch (type) {
            case TYPE_USB_CAM:
            case TYPE_USB_HEADSET:
            case TYPE_USB_DEVICE:
            case TYPE_USB_ACCESSORY:
                return true;
        }
        return false;
    }

    /**
     * HDMI, USB and dock codes count as wired, while the Bluetooth and built-in codes do not.
     */
    public static boolean isWired(int type) {
        switch (type) {
            case TYPE_WIRED_HEADPHONES:
            case TYPE_WIRED_HEADSET:
            case TYPE_LINE_ANALOG:
            case TYPE_LINE_DIGITAL:
            case TYPE_AUX_LINE:
            case TYPE_HDMI_ARC:
            case TYPE_USB_CAM:
            case TYPE_USB_HEADSET:
            case TYPE_HDMI:
            case TYPE_USB_DEVICE:
            case TYPE_USB_ACCESSORY:
            case TYPE_DOCK:
                return true;
        }
        return false;
    }


    /**
     * Excludes the dock, FM, tuner, telephony, IP, bus and TYPE_MIRACAST codes, so TYPE_TELEPHONY
     * is embedded yet not usable here.
     */
    public static boolean usableInPhone(int type) {
        switch (type) {
            case TYPE_QUIET_SPEAKER:
            case TYPE_SPEAKERPHONE:
            case TYPE_WIRED_HEADPHONES:
            case TYPE_USB_CAM:
            case TYPE_WIRED_HEADSET:
            case TYPE_LINE_ANALOG:
            case TYPE_LINE_DIGITAL:
            case TYPE_BLUETOOTH_HEADSET:
            case TYPE_BLUETOOTH_HEADPHONES:
            case TYPE_HDMI:
            case TYPE_HDMI_ARC:
            case TYPE_USB_DEVICE:
            case TYPE_USB_ACCESSORY:
            case TYPE_BUILTIN_MIC:
            case TYPE_USB_HEADSET:
            case TYPE_AUX_LINE:
                return true;
        }
        return false;
    }

    /**
     * External capture devices map to VOICE_COMMUNICATION, the USB camera to CAMCORDER and the
     * built-in mic to MIC. Output-only codes such as TYPE_SPEAKERPHONE fall through to DEFAULT.
     */
    public static int getAudioSource(int type) {
        switch (type) {
            case TYPE_BLUETOOTH_HEADSET:
            case TYPE_USB_HEADSET:
            case TYPE_LINE_ANALOG:
            case TYPE_LINE_DIGITAL:
            case TYPE_WIRED_HEADSET:
            case TYPE_USB_DEVICE:
            case TYPE_HDMI_ARC:
            case TYPE_USB_ACCESSORY:
            case TYPE_DOCK:
            case TYPE_IP:
            case TYPE_BUS:
            case TYPE_FM_TUNER:
            case TYPE_TV_TUNER:
            case TYPE_TELEPHONY:
                return MediaRecorder.AudioSource.VOICE_COMMUNICATION;

            case TYPE_USB_CAM:
                return MediaRecorder.AudioSource.CAMCORDER;
            case TYPE_BUILTIN_MIC:
                return MediaRecorder.AudioSource.MIC;
        }
        return MediaRecorder.AudioSource.DEFAULT;
    }

    /**
     * Only the two Bluetooth codes get a nonzero value, with headphones at five times the headset
     * value; every other code returns 0.
     */
    public static int getInternalDelay(int type) {
        switch (type) {
            case TYPE_BLUETOOTH_HEADSET:
                return 20;
            case TYPE_BLUETOOTH_HEADPHONES:
                return 100;
            default:
                return 0;
        }
    }
}
