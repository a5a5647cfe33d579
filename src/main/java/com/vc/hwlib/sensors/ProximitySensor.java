/*
 * Wraps the platform's default proximity sensor. Registering starts updates at UI rate, and each
 * reading is reduced to covered or uncovered and passed to a single listener.
 */
package com.vc.hwlib.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.vc.app.App;
import com.vc.utils.convertvalues.DateTimeHelper;

public class ProximitySensor implements SensorEventListener {
    private static final String TAG = "ProximitySensor";

    /**
     * Static, so it is shared by all instances; it becomes true on the first reading after
     * registering and false on unregister.
     */
    private static boolean isProximitySensorEnabled = false;

    private SensorManager mSensorManager;
    private Sensor mProximity;
    private OnSensorTriggeredListener mSensorListener;

    public ProximitySensor() {
        super();
        mSensorManager = (SensorManager) App.getAppContext().getSystemService(Context.SENSOR_SERVICE);
        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        if (App.getConfig().isDebug) Log.i(TAG, "Accuracy changed: " + String.valueOf(accuracy));
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        float distance = event.values[0];
        // Many sensors report only 0 or their maximum range, so covered means below the maximum.
        // With a maximum of 5.0, a reading of 0.0 is covered and 5.0 is not.
        boolean isCovered = distance < mProximity.getMaximumRange();
        long timeStamp = event.timestamp / 1000L;
        if (App.getConfig().isDebug) Log.i(TAG, "distance = " + distance + "timestamp = " + DateTimeHelper.getTimeStringWithMilis(timeStamp) + " getMaximumRange=" + mProximity.getMaximumRange());
        isProximitySensorEnabled = true;

        if (mSensorListener != null) mSensorListener.onSensorTriggered(isCovered);

    }

    /**
     * Only one listener is kept; a second call replaces the first.
     */
    public void registerListener(OnSensorTriggeredListener listener) {
        mSensorListener = listener;
        mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_UI);
    }

    public void unregisterListener() {
        // The listener is cleared before updates stop, so onSensorChanged passes no later readings
        // on.
        mSensorListener = null;
        mSensorManager.unregisterListener(this);
        isProximitySensorEnabled = false;
    }

    public interface OnSensorTriggeredListener {
        void onSensorTriggered(boolean isCovered);
    }

    public static boolean isProximitySensorEnabled() {
        return isProximitySensorEnabled;
    }
}
