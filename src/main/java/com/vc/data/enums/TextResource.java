/*
 * Six constants, each tied to one string resource id that getResId returns; the id is fixed at
 * construction and nothing changes it.
 */
package com.vc.data.enums;

import com.vc.videochat.R;

public enum TextResource {
    MICROPHONE(R.string.conf_overlay_microphone),
    CAMERA(R.string.conf_overlay_camera),
    SPEAKER(R.string.conf_overlay_speaker),
    PARTICIPANTS(R.string.conf_overlay_participants),
    CHAT(R.string.chat),
    HANG_UP(R.string.conf_overlay_hang_up);

    private final int mResId;

    TextResource(int resId) {
        mResId = resId;
    }

    public int getResId() {
        return mResId;
    }
}
