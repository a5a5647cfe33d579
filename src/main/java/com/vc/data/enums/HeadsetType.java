/*
 * Three constants; for NONE, AudioHelper.setWiredHeadset adds no wired device at all.
 */
package com.vc.data.enums;

public enum HeadsetType {
    NONE,
    HEADSET,
    HEADPHONES
}
