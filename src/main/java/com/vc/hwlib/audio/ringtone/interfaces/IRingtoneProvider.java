/*
 * Supplies the default ringtone melodies and notification sounds as observable maps from string
 * keys to string values.
 */
package com.vc.hwlib.audio.ringtone.interfaces;

import androidx.lifecycle.LiveData;

import java.util.Map;

public interface IRingtoneProvider {
    LiveData<Map<String, String>> provideDefaultMelodies();

    LiveData<Map<String, String>> provideDefaultNotificationSounds();
}
