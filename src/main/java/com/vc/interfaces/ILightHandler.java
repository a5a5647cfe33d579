/*
 * Handler-like scheduling contract: post now, post after a delay in milliseconds, or cancel.
 */
package com.vc.interfaces;

public interface ILightHandler {

    boolean post(Runnable r);

    boolean postDelayed(Runnable r, long delayMillis);

    void removeCallbacks(Runnable r);
}
