/*
 * Keeps at most one AcousticEchoCanceler, tied to the session of the last AudioRecord given to
 * initAudioSource; setEnabled acts on it and does nothing until one exists. Platform
 * RuntimeExceptions are logged and turned into false or no effect. create makes a new, independent
 * instance each time.
 */
package com.vc.hwlib.audio;

import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.util.Log;

public class EchoCancelerManager {
    private static final String TAG = "EchoCancelerManager";

    private AcousticEchoCanceler mEchoCanceler;

    public static EchoCancelerManager create() {
        return new EchoCancelerManager();
    }

    public boolean isAvailable() {
        try {
            return AcousticEchoCanceler.isAvailable();
        } catch (RuntimeException e) {
            Log.e(TAG, "Can't query the echo canceler: " + e);
            return false;
        }
    }

    public synchronized void initAudioSource(AudioRecord audioRecord) {
        // Releasing first means a failed create leaves no effect, not one bound to the previous
        // session.
        release();
        try {
            mEchoCanceler = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());
        } catch (RuntimeException e) {
            Log.e(TAG, "Can't create the echo canceler: " + e);
        }
        if (mEchoCanceler == null)
            Log.e(TAG, "No echo canceler for audio session " + audioRecord.getAudioSessionId());
    }

    public synchronized void setEnabled(boolean enabled) {
        if (mEchoCanceler == null)
            return;
        try {
            mEchoCanceler.setEnabled(enabled);
        } catch (RuntimeException e) {
            Log.e(TAG, "Can't " + (enabled ? "enable" : "disable") + " the echo canceler: " + e);
        }
    }

    /**
     * Not synchronized itself; only called from initAudioSource, which holds the lock.
     */
    private void release() {
        if (mEchoCanceler != null) {
            mEchoCanceler.release();
            mEchoCanceler = null;
        }
    }
}
