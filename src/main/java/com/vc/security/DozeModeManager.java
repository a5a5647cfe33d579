package com.vc.security;

import android.util.Log;

import com.vc.app.App;
import com.vc.interfaces.ICheckNetworkHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Follows the device's doze (idle) mode: while the device dozes the network is cut off, so the engine's
 * transport is stopped (no reconnect attempts); on return from idle the network state is sent to the
 * engine again, which reconnects. A call in progress is left alone.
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

    /** The device has entered doze mode. */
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

    /** The device has left doze mode. */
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
