/*
 * Receiver lifecycle reduced to two calls: register and unregister.
 */
package com.vc.interfaces;

public interface SimpleBroadcastReceiver {

    void register();

    void unregister();
}
