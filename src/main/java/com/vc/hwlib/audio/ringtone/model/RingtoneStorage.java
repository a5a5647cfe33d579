/*
 * Process-wide holder for four integer ringtone, notification and vibration settings, reached
 * through getInstance. Most setters just overwrite their field; setRingtoneType also posts a
 * sticky EventBus event, so subscribers that register afterwards still receive the latest post.
 */
package com.vc.hwlib.audio.ringtone.model;

import de.greenrobot.event.EventBus;

public class RingtoneStorage {
    private int vibrationMode;

    private int ringtoneType;

    private int notificationSoundType;

    private int notificationVibrationMode;

    /**
     * Private, so other classes can reach only the shared instance.
     */
    private RingtoneStorage() {
    }

    /**
     * Holder is loaded only when getInstance first touches it, so the JVM's class-initialization
     * lock creates INSTANCE lazily and exactly once.
     */
    static class Holder {
        static final RingtoneStorage INSTANCE = new RingtoneStorage();
    }

    public static RingtoneStorage getInstance() {
        return Holder.INSTANCE;
    }

    public int getVibrationMode() {
        return vibrationMode;
    }

    public void setVibrationMode(int vibrationMode) {
        this.vibrationMode = vibrationMode;
    }

    public int getRingtoneType() {
        return ringtoneType;
    }

    public void setRingtoneType(int ringtoneType) {
        this.ringtoneType = ringtoneType;
        EventBus.getDefault().postSticky(new RingtoneStorage());
    }

    public void setNotificationSound(int notificationSoundType) {
        this.notificationSoundType = notificationSoundType;
    }

    public int getNotificationSoundType() {
        return notificationSoundType;
    }

    public int getNotificationVibrationMode() {
        return notificationVibrationMode;
    }

    public void setNotificationVibrationMode(int notificationVibrationMode) {
        this.notificationVibrationMode = notificationVibrationMode;
    }
}
