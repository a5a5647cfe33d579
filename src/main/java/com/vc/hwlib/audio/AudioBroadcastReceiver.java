/*
 * Forwards audio-related system broadcasts to a single listener: a becoming-noisy event reports
 * HeadsetType.NONE, a ringer-mode change passes on the new mode, and a headset-plug event is
 * mapped to HEADSET, HEADPHONES or NONE. register stores the listener and registers this receiver
 * with the application context. onReceive calls the stored listener without a null check, so it
 * relies on register having been called. unregister does something only while a listener is
 * stored.
 */
package com.vc.hwlib.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.vc.app.App;
import com.vc.data.enums.HeadsetType;
import com.vc.intent.SystemActions;
import com.vc.utils.log.TraceHelper;

public class AudioBroadcastReceiver extends BroadcastReceiver {

    private static final boolean PRINT_LOG = false;

    private static final String TAG = "AudioBroadcastReceiver";

    public interface IAudioBroadcastListener {
        public void setRingerMode(int newMode);
        public void setWiredHeadset(HeadsetType t);
    }
    private IAudioBroadcastListener m_listener = null;

    public void register(IAudioBroadcastListener listener) {
        // Drops any earlier registration first, so the receiver is not registered with the context
        // twice.
        unregister();
        m_listener = listener;

        IntentFilter intf = SystemActions.getAudioIntentFilter();
        App.getAppContext().registerReceiver(this, intf);
    }

    public void unregister() {
        if (m_listener != null) {
            App.getAppContext().unregisterReceiver(this);
            m_listener = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (App.getConfig().isShowReceivedIntents) {
            TraceHelper.printTraceMethodName("action =  "+  action);
        }

        if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            m_listener.setWiredHeadset(HeadsetType.NONE);

        } else if (action.equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
            // Falls back to RINGER_MODE_NORMAL when the broadcast carries no ringer-mode extra.
            int st = intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_NORMAL);

            m_listener.setRingerMode(st);
        } else if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
              int state = intent.getIntExtra("state", 0);
              // A state of 0 means unplugged; any other value counts as plugged in.
              boolean isPlugged = (state != 0);
              int hasMic = intent.getIntExtra("microphone", 0);
              boolean hasMicrophone = (hasMic != 0);

              HeadsetType hs = HeadsetType.NONE;

              // The microphone flag matters only when plugged, e.g. state=1, microphone=0 gives
              // HEADPHONES; state=0 gives NONE whatever the microphone value.
              if (isPlugged) {
                  hs = hasMicrophone ? HeadsetType.HEADSET : HeadsetType.HEADPHONES;
              }

              m_listener.setWiredHeadset(hs);
        } else {
            throw new IllegalStateException("Unknown action: "+ action);
        }
    }
}
