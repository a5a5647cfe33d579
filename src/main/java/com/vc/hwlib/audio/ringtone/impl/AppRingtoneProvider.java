/*
 * Lists the device's ringtones and notification sounds as maps from title to URI and publishes
 * them through LiveData. Each list is loaded once, on a background executor, the first time it is
 * requested. Callers get the same LiveData each time, and its value stays null until the load
 * posts the map.
 */
package com.vc.hwlib.audio.ringtone.impl;

import android.database.Cursor;
import android.media.RingtoneManager;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.vc.app.App;
import com.vc.hwlib.audio.ringtone.interfaces.IRingtoneProvider;
import com.vc.utils.ConcurrencyUtils;

import java.util.Map;
import java.util.TreeMap;

public class AppRingtoneProvider implements IRingtoneProvider {

    /**
     * Null until the first provideDefaultMelodies call, which creates it and starts the one load
     * that fills it.
     */
    private MutableLiveData<Map<String, String>> defaultMelodies;
    private MutableLiveData<Map<String, String>> defaultNotificationSounds;

    private AppRingtoneProvider() {
    }

    public static AppRingtoneProvider getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public LiveData<Map<String, String>> provideDefaultMelodies() {
        if (defaultMelodies == null) {
            defaultMelodies = new MutableLiveData<>();
            // The cursor query runs on the executor, so the caller's thread never waits for it.
            ConcurrencyUtils.provideExecutor().execute(() -> obtainDefaultMelodies(new RingtoneManager(App.getAppContext())));
        }
        return defaultMelodies;
    }

    @Override
    public LiveData<Map<String, String>> provideDefaultNotificationSounds() {
        if (defaultNotificationSounds == null) {
            defaultNotificationSounds = new MutableLiveData<>();
            ConcurrencyUtils.provideExecutor().execute(() -> obtainDefaultNotificationSounds(new RingtoneManager(App.getAppContext())));
        }
        return defaultNotificationSounds;
    }

    private void obtainDefaultMelodies(RingtoneManager ringtoneManager) {
        Map<String, String> map = obtain(ringtoneManager, RingtoneManager.TYPE_RINGTONE);
        // postValue is used because this runs off the main thread; observers receive the map on
        // the main thread.
        defaultMelodies.postValue(map);
    }

    private void obtainDefaultNotificationSounds(RingtoneManager ringtoneManager) {
        Map<String, String> map = obtain(ringtoneManager, RingtoneManager.TYPE_NOTIFICATION);
        defaultNotificationSounds.postValue(map);
    }

    private Map<String, String> obtain(RingtoneManager ringtoneManager, int ringtonesType) {
        ringtoneManager.setType(ringtonesType);
        Cursor c = ringtoneManager.getCursor();
        // TreeMap keeps titles sorted, which RingtonePlayer relies on when indexing by position; a
        // repeated title keeps only the last URI read.
        Map<String, String> defaultRingtoneMap = new TreeMap<>();

        while (c.moveToNext()) {
            // The value is the row's base URI with its id appended: base "X" and id "12" give
            // "X/12".
            defaultRingtoneMap.put(c.getString(RingtoneManager.TITLE_COLUMN_INDEX), c.getString(RingtoneManager.URI_COLUMN_INDEX) + "/" + c.getString(RingtoneManager.ID_COLUMN_INDEX));
        }
        c.close();
        return defaultRingtoneMap;
    }

    /**
     * Holder is initialized on the first getInstance call, and class initialization creates
     * exactly one instance.
     */
    static class Holder {
        static final AppRingtoneProvider INSTANCE = new AppRingtoneProvider();
    }
}
