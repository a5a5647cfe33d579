package com.vc.hwlib.audio.ringtone.interfaces;

public interface IRingtoneVibration {
    /**
     * @return true if the device supports vibration;
     * otherwise false.
     */
    boolean hasVibration();

    /**
     * This method attempts to vibrate with short pattern.
     */
    void shortVibration();

    /**
     * This method attempts to vibrate with long pattern.
     */
    void longVibration();

    /**
     * This method attempts to vibrate with default pattern.
     */
    void defaultVibration();

    /**
     * This method stops the vibration.
     */
    void stopVibrate();

    /**
     * This method attempts to vibrate only in the silent mode.
     */
    void vibrateOnlyInTheSilentMode();
}
