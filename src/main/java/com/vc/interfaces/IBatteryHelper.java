/*
 * Fed battery broadcast intents through update, then queried for its state and for low mode.
 */
package com.vc.interfaces;

import android.content.Intent;

import com.vc.hwlib.BatteryHelper;

public interface IBatteryHelper extends IManagers {

    void update(Intent batteryBroadcast);

    BatteryHelper.BatteryState getState();

    boolean isLowMode();
}
