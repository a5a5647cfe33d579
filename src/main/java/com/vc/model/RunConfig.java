/*
 * Holds run-time switches fixed at construction: a debug flag taken from the installed
 * application's flags and a set of trace switches, all final so an instance cannot change after it
 * is built.
 */
package com.vc.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/** The trace switches stay off: they log chat texts, contact lists or every audio buffer. */
public class RunConfig {

    public final boolean isDebug;
    public final boolean isLogJniCallbacks;
    public final boolean isShowAudioRenderCallbacks;
    public final boolean isShowChatMessages;
    public final boolean isShowChatSmilesSet;
    public final boolean isShowConferenceStates;
    public final boolean isShowContacts;
    public final boolean isShowContactsUpdate;
    public final boolean isShowLoginFormsSwitchState;
    public final boolean isShowReceivedIntents;
    public final boolean isShowSocialSettingsStates;

    public RunConfig(Context context) {
        // True only when the application is built debuggable (FLAG_DEBUGGABLE set); a null context
        // or missing application info gives false instead of throwing. PropertiesChecker prints
        // properties only when this is true.
        isDebug = context != null && context.getApplicationInfo() != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        isLogJniCallbacks = false;
        isShowAudioRenderCallbacks = false;
        isShowChatMessages = false;
        isShowChatSmilesSet = false;
        isShowConferenceStates = false;
        isShowContacts = false;
        isShowContactsUpdate = false;
        isShowLoginFormsSwitchState = false;
        isShowReceivedIntents = false;
        isShowSocialSettingsStates = false;
    }
}
