/*
 * Static utility, closed off by a private constructor, that builds three IntentFilters, one per
 * broadcast group: general device, connectivity, battery, USB and volume actions; Wi-Fi signal and
 * power-saving changes; and audio routing changes. Each call returns a fresh filter, so the groups
 * can be registered and unregistered independently.
 */
package com.vc.intent;

import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

public final class SystemActions {

    /**
     * Written out as a string because AudioManager does not expose this action as a public
     * constant.
     */
    private static final String ACTION_VOLUME_CHANGED = "android.media.VOLUME_CHANGED_ACTION";

    private SystemActions() {
    }

    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // ACTION_BATTERY_CHANGED is sticky, so a receiver registered with this filter gets the
        // last battery state right away.
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_LOW);
        filter.addAction(Intent.ACTION_BATTERY_OKAY);
        filter.addAction(Intent.ACTION_MEDIA_BUTTON);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        filter.addAction(ACTION_VOLUME_CHANGED);
        // An app-defined CustomIntent action sits alongside the system ones, so one receiver
        // handles both.
        filter.addAction(CustomIntent.ACTION_INCOMING_CALL_NOTIFICATION_CLEAR);
        return filter;
    }

    public static IntentFilter getWiFiIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        return filter;
    }

    public static IntentFilter getAudioIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        return filter;
    }
}
