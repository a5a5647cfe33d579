/*
 * Turns a URI string into a platform Ringtone through RingtoneManager, using the application
 * context from App.
 */
package com.vc.hwlib.audio.ringtone.util;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.vc.app.App;

public class RingtoneMapper {
    public static Ringtone map(String path) {
        Uri ringtoneUri = Uri.parse(path);
        return RingtoneManager.getRingtone(App.getAppContext(), ringtoneUri);
    }
}
