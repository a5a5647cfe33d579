package com.vc.data.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.vc.app.App;
import com.vc.utils.PackageHelper;

/**
 * What is known about the last crash, in preferences of its own so that it outlives the crashed process.
 * Every write is committed at once, as the process may die right after it.
 */
public class CrashInfoPreferencesManager {

    private static final String PREFERENCES_NAME = "crash_info";

    private static final String KEY_LAST_UNCAUGHT_EXCEPTION = "last_uncaught_exception";
    private static final String KEY_LAST_JNI_FAILURE = "last_jni_failure";
    private static final String KEY_LOW_DEVICE_MEMORY_STATE = "low_device_memory_state";
    private static final String KEY_LOW_MEMORY_DIALOG_SHOWED = "low_memory_dialog_showed";
    private static final String KEY_CRASH_REPORT_NATIVE_VERSION_NAME = "crash_report_native_version_name";
    private static final String KEY_ABI_INCOMPATIBILITY_CHECKING = "possible_abi_incompatibility_checking";

    private final Context mContext;
    private final SharedPreferences mPreferences;

    private boolean mAbiCheckStarted;
    private boolean mAbiCheckLeftUnfinished;

    public CrashInfoPreferencesManager() {
        mContext = App.getAppContext();
        mPreferences = mContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public boolean haveLastUncaughtException() {
        return !TextUtils.isEmpty(getLastUncaughtException());
    }

    public String getLastUncaughtException() {
        return mPreferences.getString(KEY_LAST_UNCAUGHT_EXCEPTION, "");
    }

    public void putLastUncaughtException(String exception) {
        if (TextUtils.isEmpty(exception)) {
            clearLastUncaughtException();
        } else {
            mPreferences.edit().putString(KEY_LAST_UNCAUGHT_EXCEPTION, exception).commit();
        }
    }

    public void clearLastUncaughtException() {
        mPreferences.edit().remove(KEY_LAST_UNCAUGHT_EXCEPTION).commit();
    }

    public void putJniFailure(String failure) {
        putJniFailure(failure, null);
    }

    public void putJniFailure(String failure, String info) {
        String text = failure == null ? "" : failure;
        if (!TextUtils.isEmpty(info)) {
            text = text.isEmpty() ? info : text + "\n" + info;
        }
        mPreferences.edit().putString(KEY_LAST_JNI_FAILURE, text).commit();
    }

    public String getLastJniFailureString() {
        return mPreferences.getString(KEY_LAST_JNI_FAILURE, "");
    }

    public boolean isLowDeviceMemoryState() {
        return mPreferences.getBoolean(KEY_LOW_DEVICE_MEMORY_STATE, false);
    }

    public void putLowDeviceMemoryState(boolean lowMemory) {
        mPreferences.edit().putBoolean(KEY_LOW_DEVICE_MEMORY_STATE, lowMemory).commit();
    }

    public boolean isLowMemoryDialogShowed() {
        return mPreferences.getBoolean(KEY_LOW_MEMORY_DIALOG_SHOWED, false);
    }

    public void putLowMemoryDialogShowed(boolean showed) {
        mPreferences.edit().putBoolean(KEY_LOW_MEMORY_DIALOG_SHOWED, showed).commit();
    }

    public String getCrashReportVersionName() {
        String versionName = PackageHelper.getVersionName(mContext, true);
        String nativeVersion = mPreferences.getString(KEY_CRASH_REPORT_NATIVE_VERSION_NAME, "");
        if (TextUtils.isEmpty(nativeVersion)) {
            return versionName;
        }
        return versionName + " (" + nativeVersion.trim().replace('\n', ' ') + ")";
    }

    public void putCrashReportNativeVersionName(String nativeVersionName) {
        mPreferences.edit().putString(KEY_CRASH_REPORT_NATIVE_VERSION_NAME,
                nativeVersionName == null ? "" : nativeVersionName).commit();
    }

    /**
     * Marks the start (true) or the end (false) of a step that kills the process when the native library does not
     * suit the device. The first start also looks whether an earlier process left such a step unfinished.
     */
    public void possibleAbiIncompatibilityStateChecking(boolean checking) {
        if (checking && !mAbiCheckStarted) {
            mAbiCheckStarted = true;
            mAbiCheckLeftUnfinished = mPreferences.getBoolean(KEY_ABI_INCOMPATIBILITY_CHECKING, false);
        }
        mPreferences.edit().putBoolean(KEY_ABI_INCOMPATIBILITY_CHECKING, checking).commit();
    }

    /** True when an earlier process died inside a marked step, or while a step of this process is still marked. */
    public boolean isPossibleAbiIncompatibilityOccurred() {
        return mAbiCheckLeftUnfinished || mPreferences.getBoolean(KEY_ABI_INCOMPATIBILITY_CHECKING, false);
    }
}
