package com.vc.listeners;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.vc.app.App;

/** Tells whether the phone (GSM) is in a call of its own, from the telephony call state. */
public class PhoneStateChangeHandler {

    private static final String TAG = "PhoneStateChangeHandler";

    private final TelephonyManager mTelephonyManager;

    public PhoneStateChangeHandler() {
        mTelephonyManager = (TelephonyManager) App.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** @return true when the phone neither rings nor has a call (also when there is no telephony or no access to it) */
    public boolean isCallStateIdle() {
        if (mTelephonyManager == null) {
            return true;
        }
        try {
            return mTelephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE;
        } catch (SecurityException e) {
            Log.w(TAG, "isCallStateIdle. no access to the call state: " + e.getMessage());
            return true;
        }
    }
}
