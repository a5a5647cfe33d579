/*
 * Holds process-wide application state in static fields and hands it out through static getters:
 * the application context, native storage path, device preset, manager storage, GUI helpers and an
 * atomic app state. Host rotation is split between setHosts, which parses a comma-separated list
 * and arms a first connection, and connectToServer, which picks the next host from the shared
 * hosts, index and firstConnect fields. The static handler is fetched lazily from the SDK
 * singleton on first use and cached after that.
 */
package com.vc.app;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Pair;

import com.vc.TrueConfSDK;
import com.vc.data.enums.AppState;
import com.vc.data.value_object.JniExternalStorageDir;
import com.vc.gui.activities.Call;
import com.vc.gui.activities.PermissionActivity;
import com.vc.gui.activities.TCBaseActivity;
import com.vc.gui.logic.GuiHelper;
import com.vc.gui.model.AppCustomLogic;
import com.vc.hwlib.DevicePreset;
import com.vc.interfaces.AppCustomizableBehavior;
import com.vc.interfaces.AppGuiCompatibilityHelper;
import com.vc.interfaces.ILightHandler;
import com.vc.interfaces.IManagersStorage;
import com.vc.model.ActivitySwitcher;
import com.vc.model.JsonDeviceDataParser;
import com.vc.model.RunConfig;
import com.vc.security.LightHandler;
import com.vc.security.ManagersStorage;
import com.vc.utils.PackageHelper;
import com.vc.videochat.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Object contains information about application. Main part of application global
 * state. Contains methods and fields, which are necessary for application. Also
 * contains in, common for several, components: default config values, hosts to
 * connect, storage path, bool markers.
 *
 */
public class App {
    /**
     * getNativeLibPath, getName and checkIsAccountExist call methods on this directly, so they
     * throw while it is still null.
     */
    public static Context AppContext;

    public static LightHandler handler;
    private static JniExternalStorageDir jniExternalStorageDir = new JniExternalStorageDir();

    public static final String LOAD_NATIVE_LIBRARY_FAILED = "loadNativeLibrary() failed";
    public static final int STOP_APP_CODE = -1;
    /**
     * Starts at INIT; getAppState hands out the reference itself, so callers read and change the
     * state atomically without going through App.
     */
    private static final AtomicReference<AppState> mState = new AtomicReference<>(AppState.INIT);
    

    public static String ACCOUNT_NAME = "";
    public static String ACCOUNT_TYPE = "";
    private static final GuiHelper mGuiHelper = new GuiHelper();
    private static final AppCustomLogic mAppCustomLogic = new AppCustomLogic();
    /**
     * hosts, index and firstConnect are shared by setHosts and connectToServer: index points at
     * the host tried last, and firstConnect forces a connection to the first host whatever the
     * current connection state.
     */
    private static List<String> hosts = new ArrayList<>();
    private static int index = 0;
    private static boolean firstConnect = false;
    /**
     * Default-constructed until initDeviceInfo replaces it with the preset parsed for this device.
     */
    private static DevicePreset m_devicePreset = new DevicePreset();
    private static ManagersStorage managersStorage = new ManagersStorage();


    public static void setJniExternalStoragePath(String path) {
        App.jniExternalStorageDir.path = path;
    }

    public static String getJniExternalStorageDirPath() {
        return App.jniExternalStorageDir.path;
    }

    public static Pair<String, String> getNativeLibPath() {
        return new Pair<>(App.getAppContext().getApplicationInfo().nativeLibraryDir, "TrueConf");
    }

    /**
     * Always clears the list and resets index, even for null or empty input, but sets firstConnect
     * only when there is something to parse. Entries are split on commas without trimming, so "a,
     * b" yields "a" and " b".
     */
    public static void setHosts(String hostsStr) {
        hosts.clear();
        index = 0;
        if (hostsStr == null || hostsStr.isEmpty())
            return;
        else
            firstConnect = true;

        String[] arrayHosts = hostsStr.split(",");
        for (int i = 0; i < arrayHosts.length; i++) {
            hosts.add(arrayHosts[i]);
        }
    }

    /**
     * Instance method, yet it replaces the static preset that every caller of getDevPreset sees.
     */
    public void initDeviceInfo() {
        m_devicePreset = JsonDeviceDataParser.fillPresetData(App.getAppContext());
    }

    public static DevicePreset getDevPreset() {
        return m_devicePreset;
    }

    /**
     * Connects when a first connection is pending, or when the SDK reports no connection and there
     * are at least two hosts, so a single host is never retried here. With hosts a,b,c the first
     * call connects to a at index 0. Later calls while disconnected move to b, then c, and from
     * the last index wrap back to a.
     */
    public static void connectToServer() {
        if ((!TrueConfSDK.getInstance().isConnectedToServer() && hosts.size() >= 2) || firstConnect) {
            if (firstConnect || index == hosts.size() - 1) {
                index = 0;
                TrueConfSDK.getInstance().connectToServer(hosts.get(index));
            } else {
                index++;
                TrueConfSDK.getInstance().connectToServer(hosts.get(index));
            }
            firstConnect = false;
        }
    }

    /**
     * Only builds File objects and never checks that they exist; for libName x it gives libx.so
     * and libxv7a.so inside dirPath.
     */
    public static Pair<File, File> getCustomNativeLibs(String dirPath, String libName) {
        File dir = new File(dirPath);
        File fCustomNotOpt = new File(dir, "lib"+libName+".so");
        File fCustomOpt = new File(dir, "lib"+libName+"v7a.so");
        return new Pair<>(fCustomNotOpt,fCustomOpt);
    }
    
    public static boolean isAppForeground() {
        return TCBaseActivity.isAppForeground();
    }

    public static boolean isCrashReportMode() {
        return false;
    }

    public static String getCrashInfo() {
        return "";
    }

    public static String getHost() {
        return "";
    }

    public static String getVersionName() {
        return PackageHelper.getVersionName(App.getAppContext(), true);
    }

    public static String getName() {
        return App.getAppContext().getString(R.string.app_name);
    }

    public static Context getAppContext() {
        return AppContext;
    }

    public static IManagersStorage getManagers() {
        return managersStorage;
    }

    /**
     * Caches the SDK handler in the public static field on the first call, and later calls reuse
     * it.
     */
    public static ILightHandler getHandler() {
        if (handler == null)
            handler = TrueConfSDK.getInstance().getHandler();
        return handler.getSafeHandler(false);
    }

    /**
     * Builds a new RunConfig on every call instead of caching one.
     */
    public static RunConfig getConfig() {
        return new RunConfig(App.getAppContext());
    }

    /**
     * Only CALL and PERMISSIONS map to an activity class; every other type yields null, which
     * callers must handle.
     */
    public static Class<?> getActivity(ActivitySwitcher.ActivityType type) {
        Class<?> activityClass = null;
        switch (type) {
            case CALL:
                activityClass = Call.class;
                break;
            case PERMISSIONS:
                activityClass = PermissionActivity.class;
                break;
            default:
                activityClass = null;
                break;
        }
        return activityClass;
    }

    public static AppGuiCompatibilityHelper getGuiHelper() {
        return mGuiHelper;
    }

    public static AppCustomizableBehavior getCustomizableLogicHelper() {
        return mAppCustomLogic;
    }

    /**
     * Returns true when at least one raw contact has an account type equal to ACCOUNT_TYPE. A null
     * cursor counts as no match, and the cursor is closed on both paths.
     */
    public static boolean checkIsAccountExist() {
        String[] projection = null;
        String selection = ContactsContract.RawContacts.ACCOUNT_TYPE + "= ?";
        String[] selectionArgs = {ACCOUNT_TYPE};
        String sortOrder = null;
        Cursor cursor = App.getAppContext().getContentResolver().query(
                ContactsContract.RawContacts.CONTENT_URI,
                projection, selection, selectionArgs, sortOrder);

        if ((cursor != null) && cursor.getCount() > 0) {
            cursor.close();
            return true;
        }
        if (cursor != null)
            cursor.close();
        return false;
    }

    public static AtomicReference<AppState> getAppState() {
        return mState;
    }

}
