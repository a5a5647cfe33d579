/*
 * Starts a vibration of a given VibrationType or stops vibrating, within the IManagers lifecycle.
 */
package com.vc.interfaces;

public interface IVibrationManager extends IManagers {

    enum VibrationType {
        RING,
        EXPERT_MODE_ON,
        EXPERT_MODE_OFF,
        CENTRATE_MODE,
        WRONG_ANGEL
    }

    void vibrate(VibrationType type);

    void stopVibrate();
}
