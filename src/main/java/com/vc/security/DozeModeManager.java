package com.vc.security;

import android.util.Log;

import com.vc.app.App;
import com.vc.interfaces.ICheckNetworkHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * In doze the network is cut off, so the engine transport is stopped (no reconnect attempts) unless
 * a call is in progress; on return from idle the network state is sent again and the engine reconnects.
 */
public class DozeModeManager
{
    private static final String TAG = "DozeModeManager";

    private final AtomicBoolean mTransportStopped = new AtomicBoolean(false);

    private static class SingletonHolder
    {
        public static final DozeModeManager HOLDER_INSTANCE = new DozeModeManager();
    }

    public static DozeModeManager getInstance()
    {
        return SingletonHolder.HOLDER_INSTANCE;
    }

    private DozeModeManager()
    {
    }

    public void processIdleState()
    {
        if (!App.getManagers().getAppLogic().getConferenceManager().isIdle())
        {
            Log.i(TAG, "idle: a call is in progress, transport kept");
            return;
        }
        Log.i(TAG, "idle: stop transport");
        mTransportStopped.set(true);
        getCheckNetworkHelper().stopJniTransport();
    }

    public void processReturnFromIdle()
    {
        if (mTransportStopped.compareAndSet(true, false))
        {
            Log.i(TAG, "return from idle: restore transport");
            getCheckNetworkHelper().refreshConnectionInfo(false);
        }
    }

    private ICheckNetworkHelper getCheckNetworkHelper()
    {
        return App.getManagers().getAppLogic().getCheckNetworkHelper();
    }
}
