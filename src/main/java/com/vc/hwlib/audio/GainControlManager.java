/*
 * Same lifecycle as the echo canceler manager, for AutomaticGainControl, but as one shared
 * instance: initAudioSource releases any previous control and binds a new one to the recorder's
 * session, setEnabled is a no-op until that succeeds, and platform RuntimeExceptions are logged.
 */
package com.vc.hwlib.audio;

import android.media.AudioRecord;
import android.media.audiofx.AutomaticGainControl;
import android.util.Log;

public class GainControlManager {
    private static final String TAG = "GainControlManager";

    /**
     * Holder class: the instance is built on the first getInstance call, once, by class
     * initialization.
     */
    private static class SingletonHolder {
        public static final GainControlManager HOLDER_INSTANCE = new GainControlManager();
    }

    public static GainControlManager getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }

    private AutomaticGainControl mGainControl;

    private GainControlManager() {
    }

    public boolean isAvailable() {
        try {
            return AutomaticGainControl.isAvailable();
        } catch (RuntimeException e) {
            Log.e(TAG, "Can't query the gain control: " + e);
            return false;
        }
    }

    public synchronized void initAudioSource(AudioRecord audioRecord) {
        // Released before creating, so a failed create leaves the field null.
        if (mGainControl != null) {
            mGainControl.release();
            mGainControl = null;
        }
        try {
            mGainControl = AutomaticGainControl.create(audioRecord.getAudioSessionId());
        } catch (RuntimeException e) {
            Log.e(TAG, "Can't create the gain control: " + e);
        }
        if (mGainControl == null)
            Log.e(TAG, "No gain control for audio session " + audioRecord.getAudioSessionId());
    }

    public synchronized void setEnabled(boolean enabled) {
        if (mGainControl == null)
            return;
        try {
            mGainControl.setEnabled(enabled);
        } catch (RuntimeException e) {
            Log.e(TAG, "Can't " + (enabled ? "enable" : "disable") + " the gain control: " + e);
        }
    }
}
