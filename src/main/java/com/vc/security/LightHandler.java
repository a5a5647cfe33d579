package com.vc.security;

import android.os.Handler;
import android.os.Looper;

import com.vc.interfaces.ILightHandler;

public class LightHandler extends Handler implements ILightHandler
{
    public LightHandler()
    {
        super(Looper.getMainLooper());
    }

    /** Returns this handler, first dropping its queued work when clearPending. */
    public ILightHandler getSafeHandler(boolean clearPending)
    {
        if (clearPending)
        {
            removeCallbacksAndMessages(null);
        }
        return this;
    }
}
