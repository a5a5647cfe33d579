/*
 * Implements IBatteryHelper with no behavior. Lifecycle and update calls do nothing, getState
 * always returns DEFAULT_STATE, and isLowMode always returns false.
 */
package com.vc.security;

import android.content.Intent;

import com.vc.hwlib.BatteryHelper;
import com.vc.interfaces.IBatteryHelper;

public class BatteryHelperFake implements IBatteryHelper
{
    @Override
    public void configureManager()
    {

    }

    @Override
    public void startManager()
    {

    }

    @Override
    public void stopManager()
    {

    }

    @Override
    public void update(final  Intent batteryBroadcast)
    {

    }

    @Override
    public BatteryHelper.BatteryState getState()
    {
        return BatteryHelper.BatteryState.DEFAULT_STATE;
    }

    @Override
    public boolean isLowMode()
    {
        return  false;
    }
}
