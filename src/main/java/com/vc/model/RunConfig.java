package com.vc.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Diagnostic switches of the SDK. {@link #isDebug} follows the host application's {@code debuggable} flag;
 * the detailed trace switches are off: they log chat texts, contact lists or every audio buffer.
 */
public class RunConfig {

    /** General debug logging; true when the host application is debuggable. */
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
