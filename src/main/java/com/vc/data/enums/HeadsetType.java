package com.vc.data.enums;

/**
 * Wired headset state reported by ACTION_HEADSET_PLUG: with a microphone (HEADSET) or without (HEADPHONES).
 */
public enum HeadsetType {
    NONE,
    HEADSET,
    HEADPHONES
}
