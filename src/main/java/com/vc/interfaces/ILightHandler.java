package com.vc.interfaces;

/** Posts work to the main thread (the subset of {@link android.os.Handler} the app uses). */
public interface ILightHandler {

    boolean post(Runnable r);

    boolean postDelayed(Runnable r, long delayMillis);

    void removeCallbacks(Runnable r);
}
