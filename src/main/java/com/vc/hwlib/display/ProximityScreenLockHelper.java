/*
 * Blanks the screen and disables touch on a chosen view while the proximity sensor reports the
 * phone is near during a call, then restores everything when it moves away. The sensor listener
 * records each change of the near state. A near reading posts a delayed runnable to the app
 * handler, and that runnable blanks the window only if the state is still near when it fires. A
 * far reading cancels the runnable and undoes the blanking through disableProximity.
 * setWindowSource must supply the window and views, or offScreen changes nothing.
 * listenProximity(false) unregisters at once, or waits for the next far reading if the state is
 * near.
 */
package com.vc.hwlib.display;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.vc.app.App;
import com.vc.data.AudioDeviceConstants;
import com.vc.data.enums.ParticipantRole;
import com.vc.hwlib.audio.AudioDeviceDescriptor;
import com.vc.hwlib.sensors.ProximitySensor;
import com.vc.hwlib.wake_lock.PowerLock;
import com.vc.utils.LibUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class ProximityScreenLockHelper {
    /**
     * Delay in milliseconds between a near reading and blanking; a far reading within this time
     * cancels the blanking.
     */
    public final static int PROXIMITY_SENSOR_DELAY = 1000;

    private static final String TAG = "ProximityScreenLockHelper";

    private static class SingletonHolder {
        public static final ProximityScreenLockHelper HOLDER_INSTANCE = new ProximityScreenLockHelper();
    }

    public static ProximityScreenLockHelper getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }

    /**
     * Supplies the window whose brightness is changed, the view disabled while blanked, and two
     * views shown only while blanked; isAudioCall switches offScreen to the power lock path.
     */
    public interface WindowSource {

        View getViewForLock();

        View getViewForDisappeare();

        Window getScreenWindow();

        boolean isAudioCall();

        View getTextView();
    }

    private final ProximitySensor mProximitySensor = new ProximitySensor();

    private final AtomicReference<WindowSource> mWindowSource = new AtomicReference<>();

    /**
     * Last near or far state accepted by the listener; only changes of this value are acted on.
     */
    private final AtomicBoolean mEnoughProximity = new AtomicBoolean();


    /**
     * True while the screen is blanked; compareAndSet makes blanking and restoring each run once
     * per near/far cycle.
     */
    private final AtomicBoolean m_offScreen = new AtomicBoolean();

    /**
     * True when the local participant's role in the current conference is PR_REMARK; then new near
     * readings are not tracked and the runnable does not blank.
     */
    private boolean sayingReplica() {
        return LibUtils.getInstance().getParticipantInfo(App.getManagers().getAppLogic().getJniManager().GetLogin(), LibUtils.getInstance().getConferenceSID()).getRole() == ParticipantRole.PR_REMARK;
    }

    /**
     * Set when listening stops while near, so unregistering is deferred until the listener sees a
     * far reading.
     */
    private boolean scheduleCancellationTask = false;

    /**
     * Rechecks the near state when the delay ends; the audio face-proximity flag is set even when
     * sayingReplica stops the blanking.
     */
    private final Runnable offScreenRunnable = () -> {
        if (mEnoughProximity.get()
                && m_offScreen.compareAndSet(false, true)) {
            hardwareSensorChanges(true);
            if (!sayingReplica()) {
                App.getManagers().getAppLogic().getJniManager().SetProximity(true);
                offScreen(true);
            }
        }
    };

    /**
     * Embedded means the output type of current device 1 is an embedded one; no current device
     * counts as not embedded.
     */
    private boolean useEmbeddedAudioDev() {
        AudioDeviceDescriptor currentDevice = App.getManagers().getHardware().getAudio().getCurrentDevice(1);
        return currentDevice != null && AudioDeviceConstants.isEmbedded(currentDevice.getTypeOut().toInt());
    }

    /**
     * Removing the pending runnable first keeps it from blanking after the restore; the rest runs
     * only if the screen was actually blanked.
     */
    public void disableProximity() {
        App.getHandler().removeCallbacks(offScreenRunnable);

        if (m_offScreen.compareAndSet(true, false)) {
            hardwareSensorChanges(false);
            offScreen(false);
            App.getManagers().getAppLogic().getJniManager().SetProximity(false);
            useAudioModeLockIfNeed(false);
        }
    }

    private void changeViewVisibility(View view, boolean state) {
        if (state) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Example: state far, embedded output, not PR_REMARK, reading near: the state becomes near and
     * blanking is scheduled in 1000 ms; a far reading 500 ms later cancels it, and
     * disableProximity then does nothing because nothing was blanked.
     */
    private final ProximitySensor.OnSensorTriggeredListener mOnSensorTriggeredListener = new ProximitySensor.OnSensorTriggeredListener() {
        @Override
        public void onSensorTriggered(boolean isNear) {
            boolean enoughProximity = mEnoughProximity.get();
            // A repeated reading matches the stored state and must not restart the delay.
            boolean proximityIsCurrent = enoughProximity == isNear;
            // Once near is recorded, far readings are always handled, so the screen is restored
            // even if the audio device has changed since.
            if (enoughProximity || (useEmbeddedAudioDev() && !sayingReplica())) {
                if (!proximityIsCurrent) {
                    App.getHandler().removeCallbacks(offScreenRunnable);

                    mEnoughProximity.set(isNear);

                    if (isNear) {
                        App.getHandler().postDelayed(offScreenRunnable, PROXIMITY_SENSOR_DELAY);
                    } else {
                        disableProximity();
                    }

                    // The deferred unregister waits for a far reading, after disableProximity has
                    // already restored the screen.
                    if (scheduleCancellationTask) {
                        if (!isNear) {
                            scheduleCancellationTask = false;
                            unregisterProximitySensor();
                        }
                    }
                }

            } else {
                if (scheduleCancellationTask) {
                    scheduleCancellationTask = false;
                    unregisterProximitySensor();
                }
            }
        }
    };

    private void hardwareSensorChanges(boolean b) {
        App.getManagers().getHardware().getAudio().setFaceProximity(b);
    }

    public void listenProximity(boolean show) {
        if (show) {
            mEnoughProximity.set(false);
            m_offScreen.set(false);
            mProximitySensor.registerListener(mOnSensorTriggeredListener);
        } else {
            // Stopping while near keeps the sensor running so the next far reading can restore the
            // screen before unregistering.
            if (!mEnoughProximity.get()) {
                unregisterProximitySensor();
            } else {
                scheduleCancellationTask = true;
            }
        }
    }

    /**
     * Besides stopping sensor updates, this returns the window brightness and views to their
     * normal state.
     */
    private void unregisterProximitySensor() {
        mProximitySensor.unregisterListener();
        offScreen(false);
    }

    public boolean isProximityNear() {
        return mEnoughProximity.get();
    }

    /**
     * Brightness 0.0 darkens the window; -1 is the WindowManager value meaning no override, so the
     * user's setting applies again. With no window source set, nothing happens.
     */
    private synchronized void offScreen(boolean practically) {
        WindowSource windowSource = mWindowSource.get();
        if (windowSource != null) {
            Window window = windowSource.getScreenWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            View viewForLock = windowSource.getViewForLock();
            View viewForDisappeare = windowSource.getViewForDisappeare();
            View viewBlackText = windowSource.getTextView();
            boolean isAudioCall = windowSource.isAudioCall();

            if (practically) {
                lp.screenBrightness = 0.0f;
                viewForLock.setEnabled(false);
            } else {
                lp.screenBrightness = -1;
                viewForLock.setEnabled(true);
            }
            // In an audio call the screen is turned off through the proximity screen-off power
            // lock instead of view and window changes.
            if (isAudioCall) {
                useAudioModeLockIfNeed(practically);
            } else {
                changeViewVisibility(viewForDisappeare, practically);
                changeViewVisibility(viewBlackText, practically);
                window.setAttributes(lp);
            }
        }
    }

    private void useAudioModeLockIfNeed(boolean acquire) {
        if (acquire) {
            PowerLock.getInstance().acquireProximityScreenOffLock();
        } else {
            PowerLock.getInstance().releaseProximityScreenOffLock();
        }
    }

    /**
     * Passing null detaches the window, and offScreen then does nothing.
     */
    public void setWindowSource(WindowSource windowSource) {
        mWindowSource.set(windowSource);
    }
}
