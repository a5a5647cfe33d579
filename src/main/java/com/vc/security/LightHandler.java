package com.vc.security;

import android.os.Handler;
import android.os.Looper;

import com.vc.interfaces.ILightHandler;

/**
 * The SDK's handler of the main thread: work posted through it runs on the main looper, whichever
 * thread posts it.
 */
public class LightHandler extends Handler implements ILightHandler
{
    public LightHandler()
    {
        super(Looper.getMainLooper());
    }

    /**
     * @param clearPending true to drop the work still queued on this handler first
     * @return this handler, as the {@link ILightHandler} the app posts its main-thread work to
     */
    public ILightHandler getSafeHandler(boolean clearPending)
    {
        if (clearPending)
        {
            removeCallbacksAndMessages(null);
        }
        return this;
    }
}
