package com.vc.interfaces;

/** A broadcast receiver that registers itself, with its own filter, on the application context. */
public interface SimpleBroadcastReceiver {

    void register();

    void unregister();
}
