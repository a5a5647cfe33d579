/*
 * Integer codes for the ringtone choice: app default sound, none, or default melody.
 */
package com.vc.hwlib.audio.ringtone.util;

public class RingtoneTypeConstants {
    public static final int DEFAULT_APP_SOUND = 0;

    public static final int NONE = 1;

    public static final int DEFAULT_MELODY = 2;
}
