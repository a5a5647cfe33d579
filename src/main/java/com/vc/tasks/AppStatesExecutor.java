/*
 * Application start and stop run on one background thread. runInit and runStop empty a command
 * queue, enqueue a START or STOP command and submit a drain runnable, so only the latest pending
 * request usually runs. START loads the native library and, on success, prepares logging and
 * storage paths, starts the native manager and connects. Otherwise it records crash data. Either
 * outcome is written into the caller's AtomicReference<AppState>, and follow-up work is posted to
 * the main handler. STOP shuts down native code and moves the state to SUSPENDED unless a crash
 * report is pending.
 */
package com.vc.tasks;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.vc.app.App;
import com.vc.data.enums.AppState;
import com.vc.data.enums.LogType;
import com.vc.data.preference.CrashInfoPreferencesManager;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.logic.opengl.sdl.SDLJniHelper;
import com.vc.hwlib.DeviceInfo;
import com.vc.intent.EventLibLoad;
import com.vc.intent.EventUpdateFormOrder;
import com.vc.interfaces.SimpleBroadcastReceiver;
import com.vc.jnilib.JniMethods;
import com.vc.jnilib.callbacks.JniCallbackHolder;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.receivers.RunTimeReceiver;
import com.vc.security.ManagersStorage;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.OsVersionInfo;
import com.vc.utils.PackageHelper;
import com.vc.utils.log.MemoryCheckHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Application initializations handler
 */
public class AppStatesExecutor {
    private static final String TAG = "AppStatesExecutor";
    private static final boolean PRINT_LOG = true;
    private static final int RECYCLER_TIME = 0;
    /**
     * Equals 5,242,880; passed to FileLogTune as its second argument.
     */
    private static final int DIR_SIZE = 5 * 1024 * 1024;
    /**
     * Equals 204,800; passed to FileLogTune as its first argument.
     */
    private static final int FILE_SIZE = 200 * 1024;
    /**
     * Fourteen days counted in seconds: 14 * 24 * 60 * 60 = 1,209,600.
     */
    private static final int FILE_TIMEOUT = 14 * 24 * 60 * 60;
    //bit mask for UI
    private static final int JCF_UI_MODE_ANDROID_TV = 1;
    /**
     * Flags are ORed into jcf: Android TV mode on an emulator gives 1 | 2 = 3.
     */
    private static final int JCF_IS_EMULATOR = 1 << 1;

    private enum AppAction {
        START,
        STOP
    }

    /**
     * A single worker means START and STOP never overlap and run in submission order.
     */
    private final ExecutorService mThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Holds pending commands; a command already polled by the worker still runs to the end even if
     * the queue is cleared meanwhile.
     */
    private final ConcurrentLinkedQueue<AppCommand> mCustomCommandsQueue = new ConcurrentLinkedQueue<>();
    /**
     * One runnable instance is submitted on every request. Each run drains whatever is queued, so
     * a later submission may find the queue empty and return at once.
     */
    private final AppActionRunnable mAppActionRunnable = new AppActionRunnable();
    private final SimpleBroadcastReceiver mSystemBroadcastReceiver = RunTimeReceiver.newInstance();

    /**
     * Posted to the main handler at the end of every start, whether the library loaded or a crash
     * report was chosen. It reloads preferences and refreshes audio, network, codec and cardboard
     * settings.
     */
    private final static Runnable afterAppInitedRunnable = new Runnable() {
        @Override
        public void run() {
            App.getManagers().getData().getPreferenceHolder().update(new PreferencesManager(App.getAppContext()));
            App.getManagers().getHardware().getAudio().reqReinitNativeAudio();
            App.getManagers().getAppLogic().getCheckNetworkHelper().resetSdk();
            App.getManagers().getAppLogic().getCheckNetworkHelper().refreshConnectionInfo(false);
            App.getManagers().getAppLogic().getCodecManager().inquiryInstalledCodecList();
            SDLJniHelper.getInstance();
            // Cardboard is enabled only when the stored preference string is exactly "1".
            App.getManagers().getAppLogic().getJniManager().CardboardEnable(App.getManagers().getData().getPreferenceHolder().isUseCardBoard().equals("1"));
            Log.e(TAG, "App start logic sequence finished");
        }
    };

    public static AppStatesExecutor getInstance() {
        // The holder idiom creates the instance on first call, and JVM class initialization makes
        // that creation happen once across threads.
        return AppStatesExecutor.SingletonHolder.HOLDER_INSTANCE;
    }
    private static class SingletonHolder {
        public static final AppStatesExecutor HOLDER_INSTANCE = new AppStatesExecutor();
    }

    /**
     * Returns the OpenGL ES version reported by the package manager.
     */
    public static int getVersionFromPackageManager(Context context) {
        FeatureInfo[] featureInfos = context.getPackageManager().getSystemAvailableFeatures();
        if (featureInfos != null && featureInfos.length > 0) {
            for (FeatureInfo featureInfo : featureInfos) {
                // Null feature name means this feature is the open gl es version feature.
                if (featureInfo.name == null) {
                    if (featureInfo.reqGlEsVersion != FeatureInfo.GL_ES_VERSION_UNDEFINED) {
                        return featureInfo.reqGlEsVersion;
                    } else {
                        return 0x00020000; // Lack of property means OpenGL ES version 2.0
                    }
                }
            }
        }
        return 0x00020000; // Lack of property means OpenGL ES version 2.0
    }

	/*
     * QUEUE HANDLING METHODS
	 */
    public void runInit(final AtomicReference<AppState> state) {
        // Pending commands are discarded first. If runInit and then runStop arrive before the
        // worker polls, the START is dropped and only the STOP runs.
        clearTasks();
        mCustomCommandsQueue.add(new AppCommand(AppAction.START, state));
        mThreadExecutor.submit(mAppActionRunnable);
    }

    public void runStop(final AtomicReference<AppState> state) {
        clearTasks();
        mCustomCommandsQueue.add(new AppCommand(AppAction.STOP, state));
        mThreadExecutor.submit(mAppActionRunnable);
    }

    private void clearTasks() {
        // Polls until empty; a command added concurrently by another caller can be discarded too.
        while (mCustomCommandsQueue.poll() != null) {
        }
    }

    private class AppActionRunnable implements Runnable {
        @Override
        public void run() {
            try {
                // Any exception ends this drain; commands still queued wait for the next
                // submission.
                while (true) {
                    AppCommand command = mCustomCommandsQueue.poll();
                    if (command == null) {
                        return;
                    }

                    switch (command.action) {
                        case START:
                            start(command);
                            break;

                        case STOP:
                            stop(command);
                            break;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

	/*
     * FINAL APPLICATION STATES
	 */

    private void start(final AppCommand command) {


        final Context context = App.getAppContext();
        PreferencesManager prefMgr = new PreferencesManager(context);

        String lastSavedVersion = prefMgr.getPreviousLaunchVersionName();
        String currentVersion = PackageHelper.getVersionName(context, true);

        // The UUID is generated only on the first launch and then reused; it is passed to
        // PrepareJni.
        if (prefMgr.getUUID() == null) {
            uuidToPM(prefMgr);
        }

        // A different version name from the last launch is saved and flags the version change.
        if (!lastSavedVersion.equals(currentVersion)) {
            prefMgr.putPreviousLaunchVersionName(currentVersion);
            prefMgr.putAppVersionChanged(true);
        }

        CrashInfoPreferencesManager crashInfoPrefMgr = new CrashInfoPreferencesManager();

        // The library is loaded if any holds: ICS or newer, enough memory, or the low-memory
        // dialog not yet shown. Otherwise the low-memory crash-report branch below is taken.
        if (OsVersionInfo.hasICS() || !MemoryCheckHelper.isHaveNotMinMemory() || !crashInfoPrefMgr.isLowMemoryDialogShowed()) {
            // The checking flag brackets the native load, so if loadNativeLibrary never returns,
            // the flag remains set for the next start.
            crashInfoPrefMgr.possibleAbiIncompatibilityStateChecking(true);

            String loadedLibraryName = new JniMethods().loadNativeLibrary(DeviceInfo.isNeonCPU());

            crashInfoPrefMgr.possibleAbiIncompatibilityStateChecking(false);

            Log.i("UncaughtExcHandler", loadedLibraryName != null ? loadedLibraryName : "null");

            // A null name means the load succeeded; non-null text is an error, stored below as the
            // last uncaught exception. The native part is also skipped when an ABI incompatibility
            // is already recorded.
            if (loadedLibraryName == null && !crashInfoPrefMgr.isPossibleAbiIncompatibilityOccurred()) {
                JniMethodConvention jniConvention = new JniMethods();

                final JniCallbackHolder jniCallbackWrapper = new JniCallbackHolder();

                jniCallbackWrapper.initCallbackManagers(jniConvention);
                Log.i(TAG, "Native part inited");

                //Log path

                String internalPath = context.getFilesDir().getPath() + File.separator;
                String logPath = internalPath + "logs" + File.separator;

                // The internal files directory is the default. It is replaced by the app's
                // external files directory only when external storage is mounted, not emulated,
                // and that directory is non-null.
                App.setJniExternalStoragePath(internalPath);

                if (!Environment.isExternalStorageEmulated()) {
                    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){

                        File file = context.getExternalFilesDir(null);
                        if(file != null) {
                            App.setJniExternalStoragePath(file.getAbsolutePath() + File.separator);
                        }
                    }
                }

                //Open client
                if (PRINT_LOG) Log.i(TAG, "OpenClient");

                int jcf = 0x00000000;

                jcf = ConfigurationHelper.isAndroidTvMode(App.getAppContext()) ? jcf | JCF_UI_MODE_ANDROID_TV : jcf;
                jcf = DeviceInfo.isEmulator() ? jcf | JCF_IS_EMULATOR : jcf;

                // Logs always go under the internal files directory, whatever external path was
                // chosen.
                jniConvention.FileLogOpen(logPath);

                PowerManager power = (PowerManager) App.getAppContext().getSystemService(Context.POWER_SERVICE);

                jniConvention.PrepareJni(internalPath, App.getJniExternalStorageDirPath(), prefMgr.getUUID(), currentVersion,
                        context.getAssets(), power, Build.VERSION.SDK_INT, jcf);

                jniConvention.FileLogTune(FILE_SIZE, DIR_SIZE, FILE_TIMEOUT, RECYCLER_TIME);

                // Stored as three lines: library build, "debug" or "release", and the NEON string.
                crashInfoPrefMgr.putCrashReportNativeVersionName(jniConvention.GetLibraryBuild()
                        + "\n" + (jniConvention.IsDebug() ? "debug" : "release") + "\n" + DeviceInfo.isNeonCPUStr());

                // The caller sees NORMAL before the native manager is started.
                command.state.set(AppState.NORMAL);

                // The checking flag is set again around manager startup and connection, and is
                // cleared at the end of this branch only if isPossibleAbiIncompatibilityOccurred
                // reports true.
                if (!crashInfoPrefMgr.isPossibleAbiIncompatibilityOccurred()) {
                    crashInfoPrefMgr.possibleAbiIncompatibilityStateChecking(true);
                }

                jniConvention.FileLog(LogType.ANDROID_LOG_ERROR, "NEW_LOGS", "Start init lib");

                jniConvention.startManager();
                jniConvention.configureManager();

                ((ManagersStorage) App.getManagers()).updateState(null, AppState.NORMAL);

                // Subscribers are notified only after the manager is started and configured.
                EventBus.getDefault().post(new EventLibLoad());

                App.connectToServer();

                if (crashInfoPrefMgr.isPossibleAbiIncompatibilityOccurred()) {
                    crashInfoPrefMgr.possibleAbiIncompatibilityStateChecking(false);
                }

                Log.i("UncaughtExcHandler", "Client opened");

                // The receiver is registered only on this success path, while stop() always
                // unregisters it.
                mSystemBroadcastReceiver.register();

            } else {
                // The load error text and an empty native version are saved, and the UI is asked
                // to reorder its forms for the crash report.
                crashInfoPrefMgr.putLastUncaughtException(loadedLibraryName);
                crashInfoPrefMgr.putCrashReportNativeVersionName("");
                command.state.set(AppState.CRASH_REPORT);
                EventBus.getDefault().post(new EventUpdateFormOrder());
            }
        } else {
            // Marks the device as low on memory and resets the dialog flag so the dialog can be
            // shown.
            crashInfoPrefMgr.putLowDeviceMemoryState(true);
            crashInfoPrefMgr.putLowMemoryDialogShowed(false);
            command.state.set(AppState.CRASH_REPORT);
            EventBus.getDefault().post(new EventUpdateFormOrder());
        }
        Log.e(TAG, "version 7");
        App.getHandler().post(afterAppInitedRunnable);


        // Display.Mode and getSupportedModes exist from API 23 (M) on.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            updateDisplayModes();
        }


        // A non-default theme forces Android TV mode.
        if (!PreferencesManager.isDefaultAppTheme()) {
            ConfigurationHelper.forceAndroidTvMode(true);
        }
    }

    public void updateDisplayModes()
    {
        // Modes must be pushed between BeginDisplayEnumerate and EndDisplayEnumerate; each
        // supported mode sends its physical width, height and refresh rate.
        App.getManagers().getAppLogic().getJniManager().BeginDisplayEnumerate();

        WindowManager manager = (WindowManager)App.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        for(final Display.Mode display: manager.getDefaultDisplay().getSupportedModes()) {
            App.getManagers().getAppLogic().getJniManager().PushDisplayMode(
                    display.getPhysicalWidth(),
                    display.getPhysicalHeight(),
                    display.getRefreshRate());
        }

        App.getManagers().getAppLogic().getJniManager().EndDisplayEnumerate();
    }

    private void stop(final AppCommand command) {
        if (PRINT_LOG) Log.i(TAG, "Stop application");
        PreferencesManager prefManager = new PreferencesManager(App.getAppContext());
        // Unregisters unconditionally, even when start took a crash-report branch and never
        // registered.
        mSystemBroadcastReceiver.unregister();

        App.getManagers().getAppLogic().getConferenceManager().stopRinging();
        App.getManagers().getAppLogic().getLoginFormsStateHelper().resetFormStates();
        prefManager.putNeedQuit(false);

        // A CRASH_REPORT state is kept so the crash screen survives the stop; any other state
        // becomes SUSPENDED.
        if (command.state.get() != AppState.CRASH_REPORT) {
            prefManager.setAppSuspended(true);
            command.state.set(AppState.SUSPENDED);
        }

        App.getManagers().getAppLogic().getJniManager().Shutdown();
        // the fakes take the running managers' places, so that a later start creates and opens them again
        ((ManagersStorage) App.getManagers()).updateState(AppState.NORMAL, command.state.get());
    }

    private void uuidToPM(PreferencesManager pm) {
        pm.putUUID(java.util.UUID.randomUUID().toString());
    }

    /**
     * Pairs an action with the caller's state reference, so the worker's writes are visible to
     * whoever holds that reference.
     */
    private static final class AppCommand {

        private final AppAction action;
        private final AtomicReference<AppState> state;

        public AppCommand(AppAction action, AtomicReference<AppState> state) {
            this.action = action;
            this.state = state;
        }
    }
}
