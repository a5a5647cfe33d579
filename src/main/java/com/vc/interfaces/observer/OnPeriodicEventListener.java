package com.vc.interfaces.observer;

/** Called on each period of audio playback. */
public interface OnPeriodicEventListener {

    void onPeriodicNotification();
}
