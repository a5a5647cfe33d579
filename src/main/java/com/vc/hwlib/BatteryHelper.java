/*
 * Tracks the latest battery broadcast and switches the video engine between a reduced
 * low-performance setup and its normal bandwidth. update stores an immutable BatteryState in an
 * AtomicReference. It then combines health, plug source and a sticky battery-low flag to decide
 * whether to enter or leave low mode through switchLowPerfomanceMode, which also refreshes
 * connection info. The low flags are static, so all instances share them.
 */
package com.vc.hwlib;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;

import com.vc.app.App;
import com.vc.interfaces.IBatteryHelper;
import com.vc.interfaces.IPreferenceHolder;

import java.util.concurrent.atomic.AtomicReference;

public class BatteryHelper implements IBatteryHelper {
    private static final String TAG = "BatteryHelper";
    private static final boolean PRINT_LOG = false;
    /**
     * Set by ACTION_BATTERY_LOW and cleared only when update leaves low mode.
     */
    private static boolean batteryLow;
    /**
     * Last mode pushed to the native layer; update checks it so SetVideoParams runs only when the
     * mode changes.
     */
    private static boolean lowMode;
    /**
     * Starts with a healthy, USB-powered, full default, so getState never returns null.
     */
    private final AtomicReference<BatteryState> mState
    = new AtomicReference<BatteryState>(BatteryState.DEFAULT_STATE);

    @Override
    public void update(Intent intent) {
        // An intent without extras keeps the previous snapshot, and only the action check below
        // has an effect.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            final BatteryState state = new BatteryState(bundle);
            mState.set(state);
        }
        final boolean hasBatteryPower = (mState.get().mPlugged == BatteryManager.BATTERY_PLUGGED_AC)
                || (mState.get().mPlugged == BatteryManager.BATTERY_PLUGGED_USB);
        // Reads batteryLow before this intent's action is applied, so a low warning cannot cancel
        // itself in the same call.
        final boolean batteryLowInIntent = (mState.get().mHealth == BatteryManager.BATTERY_HEALTH_GOOD)
                && hasBatteryPower && batteryLow;

        if (intent.getAction() != null
                && intent.getAction().equals(Intent.ACTION_BATTERY_LOW)) {
            batteryLow = true;
        }

        // A low intent while unplugged sets batteryLow and enters low mode. A later intent on AC
        // or USB power with good health makes batteryLowInIntent true, so low mode ends and the
        // flag resets. Any health other than GOOD, including -1 for a missing extra, enters low
        // mode.
        if ((mState.get().mHealth == BatteryManager.BATTERY_HEALTH_GOOD)
                && (!batteryLow || batteryLowInIntent)) {
            if (lowMode) {
                switchLowPerfomanceMode(false);
                batteryLow = false;
            }
        }
        else {
            if (!lowMode) {
                switchLowPerfomanceMode(true);
            }
        }
    }

    /**
     * lowMode is updated before the native call. Leaving low mode restores the bandwidth defaults
     * from preferences, and both paths end with a connection-info refresh.
     */
    private void switchLowPerfomanceMode(boolean turnOnLowMode) {
        if (turnOnLowMode) {
            lowMode = true;
            App.getManagers().getAppLogic().getJniManager().SetVideoParams(true, 0, 0, 0, 0, 15,
                    15, 384, 384, 0, 0, 0, 0);
        }
        else {
            lowMode = false;
            App.getManagers().getAppLogic().getJniManager().
                SetVideoParams(false, 0, 0, 0, 0, 0, 0,
                        getPreferenceHolder().getDefaultBandwidthInput(),
                        getPreferenceHolder().getDafaultBandwidthOutput(), 0, 0, 0, 0);
        }

        App.getManagers().getAppLogic().getCheckNetworkHelper().refreshConnectionInfo(false);
    }

    @Override
    public BatteryState getState() {
        return mState.get();
    }

    @Override
    public void startManager() {

    }

    @Override
    public void stopManager() {

    }

    @Override
    public void configureManager() {

    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public boolean isLowMode() {
        return lowMode;
    }

    private IPreferenceHolder getPreferenceHolder() {
        return App.getManagers().getData().getPreferenceHolder();
    }

    public static final class BatteryState {
        private final static int UNKNOWN = -1;
        private final static int DEFAULT_LEVEL = 100;
        private static final int DEFAULT_TEMPERATURE = 300;
        private static final int DEFAULT_SCALE = 100;
        private static final int DEFAULT_VOLTAGE = 5000;
        private static final String DEFAULT_TECHNOLOGY = "Li-ion";
        private static final boolean DEFAULT_BATTERY_PRESENT = true;

        public final static BatteryState DEFAULT_STATE = new BatteryState();
        private final int mHealth;
        private final int mIconSmall;
        private final int mLevel;
        private final int mPlugged;
        private final boolean mPresent;
        private final int mScale;
        private final int mStatus;
        private final String mTechnology;
        private final int mTemperature;
        private final int mVoltage;

        /**
         * A missing int extra becomes -1, a missing EXTRA_PRESENT becomes false and a missing
         * EXTRA_TECHNOLOGY becomes null.
         */
        public BatteryState(Bundle bundle) {
            mHealth = bundle.getInt(BatteryManager.EXTRA_HEALTH, UNKNOWN);
            mIconSmall = bundle.getInt(BatteryManager.EXTRA_ICON_SMALL, UNKNOWN);
            mLevel = bundle.getInt(BatteryManager.EXTRA_LEVEL, UNKNOWN);
            mPlugged = bundle.getInt(BatteryManager.EXTRA_PLUGGED, UNKNOWN);
            mPresent = bundle.getBoolean(BatteryManager.EXTRA_PRESENT);
            mScale = bundle.getInt(BatteryManager.EXTRA_SCALE, UNKNOWN);
            mStatus = bundle.getInt(BatteryManager.EXTRA_STATUS, UNKNOWN);
            mTechnology = bundle.getString(BatteryManager.EXTRA_TECHNOLOGY);
            mTemperature = bundle.getInt(BatteryManager.EXTRA_TEMPERATURE, UNKNOWN);
            mVoltage = bundle.getInt(BatteryManager.EXTRA_VOLTAGE, UNKNOWN);
        }

        public BatteryState() {
            mHealth = BatteryManager.BATTERY_HEALTH_GOOD;
            mIconSmall = UNKNOWN;
            mLevel = DEFAULT_LEVEL;
            mPlugged = BatteryManager.BATTERY_PLUGGED_USB;
            mPresent = DEFAULT_BATTERY_PRESENT;
            mScale = DEFAULT_SCALE;
            mStatus = BatteryManager.BATTERY_STATUS_FULL;
            mTechnology = DEFAULT_TECHNOLOGY;
            mTemperature = DEFAULT_TEMPERATURE;
            mVoltage = DEFAULT_VOLTAGE;
        }

        @Override
        public String toString() {
            return "BatteryState [health=" + mHealth + ", iconSmall=" + mIconSmall + ", level="
                    + mLevel + ", plugged=" + mPlugged + ", present=" + mPresent + ", scale="
                    + mScale + ", status=" + mStatus + ", technology=" + mTechnology
                    + ", temperature=" + mTemperature + ", voltage=" + mVoltage + "]";
        }

        /**
         * FULL also counts, so the default state reports charging.
         */
        public boolean isCharging() {
            return mStatus == BatteryManager.BATTERY_STATUS_CHARGING
                    || mStatus == BatteryManager.BATTERY_STATUS_FULL;
        }

        /**
         * The value is in tenths of a degree Celsius; integer division gives 30 for the default
         * 300 and 29 for 297.
         */
        public int getTemperature() {
            return (mTemperature / 10);
        }

        /**
         * Level 45 of scale 50 gives 90, and both missing (-1/-1) gives 100. A zero scale makes
         * Infinity or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
         */
        public int batteryPercentage() {
            return (int)(100f * mLevel / mScale);
        }
    }
}
