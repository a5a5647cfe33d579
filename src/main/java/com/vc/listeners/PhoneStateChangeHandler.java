/*
 * Answers whether the phone's call state is idle, using a TelephonyManager looked up once from the
 * application context at construction. The SecurityException is caught, so callers never see it;
 * they get an idle answer and the log gets a warning.
 */
package com.vc.listeners;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.vc.app.App;

public class PhoneStateChangeHandler {

    private static final String TAG = "PhoneStateChangeHandler";

    private final TelephonyManager mTelephonyManager;

    public PhoneStateChangeHandler() {
        mTelephonyManager = (TelephonyManager) App.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** Also true when there is no telephony or no access to the call state. */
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
