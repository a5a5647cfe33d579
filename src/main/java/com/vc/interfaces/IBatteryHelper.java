package com.vc.interfaces;

import android.content.Intent;

import com.vc.hwlib.BatteryHelper;

/** Battery level and charging state, from the battery broadcasts. */
public interface IBatteryHelper extends IManagers {

    void update(Intent batteryBroadcast);

    BatteryHelper.BatteryState getState();

    boolean isLowMode();
}
