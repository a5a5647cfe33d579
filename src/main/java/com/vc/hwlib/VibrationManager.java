/*
 * Gives callers one shared instance that fetches the system vibrator per call, cancels any current
 * vibration, and for RING starts a pattern that repeats until stopVibrate; the lifecycle methods
 * do nothing.
 */
package com.vc.hwlib;

import android.app.Service;
import android.os.Vibrator;

import com.vc.app.App;
import com.vc.interfaces.IVibrationManager;

public class VibrationManager implements IVibrationManager {

    private static class SingletonHolder {
        public static final VibrationManager HOLDER_INSTANCE = new VibrationManager();
    }

    /**
     * Off/on timings in milliseconds, starting off: no delay, 1300 on, 600 off, 1300 on.
     */
    private static final long[] RING_VIBRATE_PATTERN = { 0L, 1300L, 600L, 1300L };

    public static VibrationManager getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }

    @Override
    public void stopVibrate() {
        final Vibrator vibrator = getVibrator();
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    @Override
    public void vibrate(VibrationType type) {
        final Vibrator vibrator = getVibrator();
        if (vibrator != null) {
            // Cancelling first lets a new request replace one in progress; non-RING types only
            // stop it.
            vibrator.cancel();
            switch (type) {
            case RING:
                // Repeat index 2 loops from the 600 ms pause, so it runs until cancelled.
                vibrator.vibrate(RING_VIBRATE_PATTERN, 2);
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void configureManager() {

    }

    @Override
    public void startManager() {

    }

    @Override
    public void stopManager() {

    }

    /**
     * Looked up on each call; callers skip the work when this returns null.
     */
    private Vibrator getVibrator() {
        return (Vibrator) App.getAppContext().getSystemService(Service.VIBRATOR_SERVICE);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
