/*
 * Bridges the Java side of the app to a native client library: it loads the shared library,
 * prepares and opens the native client, and exposes its functions. Start-up runs in a fixed order:
 * loadNativeLibrary, then configureManager, then startManager; stopManager or Shutdown undoes it.
 * Most public methods turn Java strings into UTF-8 byte arrays for a private native call and turn
 * the bytes it returns back into strings. A few wrappers map enums to ints, fold Java-side device
 * facts into key/value properties, or read and write numbered native state slots described by the
 * StateVar enum.
 */
package com.vc.jnilib;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.util.Pair;

import com.vc.app.App;
import com.vc.data.contacts.PeerConference;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.contacts.PhoneDescription;
import com.vc.data.enums.AudioEngineType;
import com.vc.data.enums.AutoLoginType;
import com.vc.data.enums.ConferenceType;
import com.vc.data.enums.LogType;
import com.vc.data.preference.PreferencesManager;
import com.vc.hwlib.DeviceInfo;
import com.vc.hwlib.display.DeviceScreenInfo;
import com.vc.interfaces.ProfileHelperInterface;
import com.vc.jnilib.callbacks.JniCallbackHolder;
import com.vc.jnilib.convention.IClassRegisterTag;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.jnilib.data.ChatV2MessageJni;
import com.vc.jnilib.data.URLProtocolForVisicall;
import com.vc.jnilib.data.VCodecDescriptor;
import com.vc.listeners.CameraErrorsSender;
import com.vc.model.Participant;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.PackageHelper;
import com.vc.utils.file.AppFilesHelper;
import com.vc.utils.txt.FormatHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements JniMethodConvention. Some members are plain Java wrappers, and many overridden
 * members are declared native and resolved in the loaded library, so calling them before
 * loadNativeLibrary succeeds raises UnsatisfiedLinkError.
 */
public class JniMethods implements JniMethodConvention {

    private static final String TAG = JniMethods.class.getSimpleName();
    /**
     * Set by startManager and cleared by Shutdown; stopManager reads it so that it only shuts the
     * client down while it is running.
     */
    private boolean m_isRunning = false;
    /**
     * Created and initialised in configureManager and released and nulled in Shutdown, so Shutdown
     * needs configureManager to have run since the last Shutdown.
     */
    private JniCallbackHolder m_jniCallbacks = null;

    /**
     * Returns null on success and an error message otherwise; every Throwable, including
     * UnsatisfiedLinkError, is caught and turned into that message instead of being thrown. On API
     * 23 and above the library is loaded by name, while older releases load explicit files from
     * App.getCustomNativeLibs.
     */
    public String loadNativeLibrary(boolean isNeon) {
        Log.e(TAG, "started native library loading");
        String error = null;
        try {
            // The pair's first element is the directory and its second the bare library name; the
            // name is used with a "lib" prefix and ".so" suffix when checking the process maps.
            final Pair<String, String> libPathPair = App.getNativeLibPath();
            final String libPath = libPathPair.first;
            final String libName = libPathPair.second;

            // On this branch a missing library produces no "not found" text of its own;
            // System.loadLibrary throws, and the catch below reports that message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // prevent libraries with .so.1 , by checking if already loaded
                if (!isLibraryLoaded("lib" + libName + ".so")) {
                    System.loadLibrary(libName);
                } else {
                    Log.e(TAG, "Library already loaded");
                }

                // The TCAAudio library is optional and loaded only on API 26 and above; any
                // failure is swallowed, so it never changes the returned error.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !isLibraryLoaded("libTCAAudio.so"))
                    try {
                        System.loadLibrary("TCAAudio");
                    } catch (Throwable e) {
                    }

            } else {
                // The first file is the plain build and the second the NEON build; only their
                // existence decides which one is loaded.
                final Pair<File, File> libraryPair = App.getCustomNativeLibs(libPath, libName);
                final File file = libraryPair.first;
                final File fileNeon = libraryPair.second;

                final String strLibPath = file.toString();
                final String strLibNeonPath = fileNeon.toString();

                // The NEON file wins only when the caller asks for it and it exists. For example,
                // with isNeon true but no NEON file, the plain file is loaded if it exists, and if
                // neither exists the "Library not found" error is returned.
                if (isNeon && fileNeon.exists()) {
                    if (!isLibraryLoaded(fileNeon.getName())) {
                        System.load(strLibNeonPath);
                    }
                } else if (file.exists()) {
                    if (!isLibraryLoaded(file.getName())) {
                        System.load(strLibPath);
                    }
                } else {
                    Log.e(TAG, "FAILED: error loading native library. It's not found. Neon " + isNeon);
                    error = "loadNativeLibrary() failed" + ". Library not found";
                }
            }
        } catch (Throwable e) {
            final String error_msg = e.getMessage();
            Log.e(TAG, "FAILED: error loading native library " + error_msg);
            error = "loadNativeLibrary() failed. " + error_msg;
        }
        // Still null here when loading succeeded or the library was already mapped into the
        // process.
        return error;
    }

    /**
     * Reports whether a shared object with exactly this file name is mapped into the current
     * process, by reading the Linux memory map in /proc/<pid>/maps.
     */
    private static boolean isLibraryLoaded(String libraryName) {
        try {
            final Set<String> libraries = new HashSet<>();
            // Each line of the maps file describes one mapping and ends with the mapped file's
            // path when there is one.
            final String mapFileName = "/proc/" + android.os.Process.myPid() + "/maps";
            final BufferedReader reader = new BufferedReader(new FileReader(mapFileName));
            String line;
            while ((line = reader.readLine()) != null) {
                // Only lines ending in ".so" count, so a library mapped under a name such as
                // "libx.so.1" is never reported as loaded.
                if (line.endsWith(".so")) {
                    // The path is taken as the text after the last space. For example, a line
                    // ending "/data/app/x/lib/arm64/libfoo.so" yields "libfoo.so" after
                    // File.getName.
                    int n = line.lastIndexOf(" ");
                    libraries.add(new File(line.substring(n + 1)).getName());
                }
            }
            reader.close();
            return libraries.contains(libraryName);
        } catch (Exception e) {
            // Any read failure counts as "not loaded", so the caller goes on and tries to load the
            // library.
            return false;
        }
    }

    public JniMethods() {
    }

    /**
     * Must run after the library is loaded and before startManager. It opens file logging, hands
     * the native side the directories, device UUID, version name, asset manager, power manager,
     * SDK level and flags, tunes log rotation, and finally wires up the callback managers.
     */
    @Override
    public void configureManager() {
        final Context context = App.getAppContext();
        final PreferencesManager pm = new PreferencesManager(context);
        // File logging is opened before PrepareJni, so it is already set up when the native client
        // is prepared.
        FileLogOpen(AppFilesHelper.getLogsDirPath());

        // The flags are bit values that are ORed together: TV mode gives 1, an emulator adds 2,
        // and a TV emulator gives 3.
        int flags = ConfigurationHelper.isAndroidTvMode(context) ? JCF_UI_MODE_ANDROID_TV : 0;
        flags = DeviceInfo.isEmulator() ? (flags | JCF_IS_EMULATOR) : flags;

        final PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PrepareJni(AppFilesHelper.getAppFilesDirPath(),
                AppFilesHelper.getJniExternalStorageDirPath(),
                pm.getUUID(),
                PackageHelper.getVersionName(context, true),
                context.getAssets(),
                powerManager,
                Build.VERSION.SDK_INT,
                flags);

        FileLogTune(
                FILE_SIZE,
                DIR_SIZE,
                FILE_TIMEOUT,
                RECYCLER_TIME);

        // The holder receives this object, so callback managers can reach the native methods
        // declared here.
        m_jniCallbacks = new JniCallbackHolder();
        m_jniCallbacks.initCallbackManagers(this);
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    /**
     * Finds the OpenGL ES version the device reports. Android lists it as the system feature whose
     * name is null, with the version packed as major in the high 16 bits and minor in the low 16
     * bits.
     */
    @SuppressWarnings("deprecation")
    private final int getGLESVersionFromPackageManager(final Context appContext) {

        final FeatureInfo fies[] = appContext.getPackageManager().getSystemAvailableFeatures();
        if (fies != null && fies.length > 0)
            for (final FeatureInfo fi : fies) {
                // The first feature with a null name decides the result; a zero reqGlEsVersion
                // there is treated as 2.0.
                if (fi.name == null) {
                    return fi.reqGlEsVersion != 0 ? fi.reqGlEsVersion
                            : (2 << 16); // Lack of property: assume OpenGL ES 2.0
                }
            }
        // Returned when the feature list is null or empty or holds no unnamed entry: 2 << 16 =
        // 0x20000, which is major 2, minor 0.
        return 2 << 16;
    }

    /**
     * Logs the start, reads the GL ES version and opens the native client with it. It expects
     * configureManager to have prepared the native side first, and marks the manager as running.
     */
    @Override
    public void startManager() {

        final Context context = App.getAppContext();
        setJniPrintLog();

        FileLog(LogType.ANDROID_LOG_ERROR, "NEW_LOGS", "Start init lib");

        final int glEsVersion = getGLESVersionFromPackageManager(context);

        // The second argument is always true here; the int result of OpenClient is not examined.
        OpenClient(glEsVersion, true);

        m_isRunning = true;
    }

    private void setJniPrintLog() {
        // No-op
    }

    /**
     * Does nothing unless startManager has run and Shutdown has not yet been called, so repeated
     * stops after the first have no effect.
     */
    @Override
    public void stopManager() {

        if (m_isRunning) {
            Shutdown();
        }
    }

    @Override
    public boolean isRunning() {
        return m_isRunning;
    }

    /**
     * Clears the running flag and frees the callback managers before closing the native client,
     * then drops the holder. A later start needs configureManager again to create a new holder.
     */
    @Override
    public void Shutdown() {
        FileLog(LogType.ANDROID_LOG_ERROR, "NEW_LOGS", "finish native");
        m_isRunning = false;
        m_jniCallbacks.freeCallbackManagers();

        CloseClient();

        m_jniCallbacks = null;
    }

    /**
     * Forwards the network state to the native SetNetworkType unchanged; the connected flag lands
     * in its "foreground" parameter.
     */
    @Override
    public void SetNetworkTypeStack(int networkType, int networkSubtype, int signal, int roaming, boolean connected) {
        SetNetworkType(networkType, networkSubtype, signal, roaming, connected);
    }

    @Override
    public native boolean LoginUser(String login, String password, boolean encryptPassword, boolean sendRegId);

    /**
     * Passes the enum's int level and the message as UTF-8 bytes; the tag stays a Java string.
     */
    @Override
    public void FileLog(LogType logType, String tag, String msg) {
        FileLog_ba(logType.toInt(), tag, FormatHelper.toUTF8(msg));
    }

    /**
     * Like the other String getters here, it decodes a UTF-8 byte array from a private "_ba"
     * native method through FormatHelper.fromUTF8.
     */
    @Override
    public String GetLogin() {
        return FormatHelper.fromUTF8(GetLogin_ba());
    }

    @Override
    public boolean AddToContactList(String peerId) {
        return AddToContactList_ba(FormatHelper.toUTF8(peerId));
    }

    /**
     * A null tag object is ignored. Otherwise the object is registered with the native side under
     * the string from getTag.
     */
    @Override
    public void RegisterClazz(IClassRegisterTag iClassRegisterTag) {
        if (iClassRegisterTag != null) {
            JniRegisterClass(iClassRegisterTag, iClassRegisterTag.getTag());
        }
    }

    /**
     * Unregisters by tag alone, so getTag must return the same string it returned when the object
     * was registered.
     */
    @Override
    public void UnregisterClazz(IClassRegisterTag iClassRegisterTag) {
        if (iClassRegisterTag != null) {
            JniUnregisterClass(iClassRegisterTag.getTag());
        }

    }

    @Override
    public String GetServerAddress() {
        return FormatHelper.fromUTF8(GetServerAddress_ba());
    }

    @Override
    public String GetSID() {
        return FormatHelper.fromUTF8(GetSID_ba());
    }

    @Override
    public String GetConferenceSID() {
        return FormatHelper.fromUTF8(GetConferenceSID_ba());
    }

    @Override
    public String GetLoginSessionKey() {
        return FormatHelper.fromUTF8(GetLoginSessionKey_ba());
    }

    @Override
    public String GetDisplayName(String peerId) {
        return FormatHelper.fromUTF8(GetDisplayName_ba(FormatHelper.toUTF8(peerId)));
    }

    @Override
    public String GetProfileDisplayName() {
        return FormatHelper.fromUTF8(GetProfileDisplayName_ba());
    }

    /**
     * The property name goes to native code as UTF-8 and the value comes back as UTF-8 bytes.
     */
    @Override
    public String GetProperty(String name) {
        return FormatHelper.fromUTF8(GetPropertyByteArray(FormatHelper.toUTF8(name)));
    }

    /**
     * Builds a set of device facts and sends it as the login property batch. The native property
     * set is reset first, so only the pairs added in this call are sent.
     */
    @Override
    public void SendDeviceLoginProperties(boolean monitorParameters) {
        // Clears whatever a previous login or conference batch left in the native property set.
        ResetDeviceProperties();
        final ArrayList<Pair<String, String>> pairArrayList = new ArrayList<>();

        pairArrayList.add(new Pair<String, String>("version", App.getVersionName()));
        pairArrayList.add(new Pair<String, String>("sys_conf", DeviceInfo.getUname()));
        pairArrayList.add(new Pair<String, String>("Processor", DeviceInfo.readCPUinfo()));
        pairArrayList.add(new Pair<String, String>("Architecture", DeviceInfo.getAbi()));
        pairArrayList.add(new Pair<String, String>("Manufacturer", DeviceInfo.getDeviceManufacturer()));
        pairArrayList.add(new Pair<String, String>("OEM name", DeviceInfo.DEVICE_MODEL));
        pairArrayList.add(new Pair<String, String>("Platform name", DeviceInfo.DEVICE_PLATFORM));

        // The network name is given a trailing newline, so its value is never empty even when the
        // name is.
        pairArrayList.add(new Pair<String, String>("Network Info", App.getManagers().getAppLogic().getCheckNetworkHelper().getAvailableNetworkName() + "\n"));
        final DeviceScreenInfo.DisplayInfo displayInfo = DeviceScreenInfo.getFullInfo();
        pairArrayList.add(new Pair<String, String>("Screen Resolution", displayInfo.displaySize));
        pairArrayList.add(new Pair<String, String>("Screen Real Resolution", displayInfo.displayRealSize));
        pairArrayList.add(new Pair<String, String>("Screen DPI", String.valueOf(displayInfo.densityDpi)));
        pairArrayList.add(new Pair<String, String>("Screen Info", displayInfo.displayFullInfo));

        final String audioCapabilities = DeviceInfo.getAudioPropertiesAsString();
        pairArrayList.add(new Pair<String, String>("Audio Capture", audioCapabilities));
        // Hardware details are added only when the caller asks for monitoring parameters.
        if (monitorParameters) {
            final List<String> hwInfo = DeviceInfo.getHWCapabilities();
            pairArrayList.add(new Pair<String, String>("Hardware Config", DeviceInfo.getModeInfo(false, hwInfo)));
            // Reads the third entry of the capability list as the system rating; a fourth entry,
            // when present, is sent as the hardware rating.
            pairArrayList.add(new Pair<String, String>("System Rating", hwInfo.get(2)));
            if (hwInfo.size() > 3)
                pairArrayList.add(new Pair<String, String>("System Rating Hardware", hwInfo.get(3)));
        }
        // Pairs whose key or value is null or empty are skipped, so a missing fact leaves out that
        // key instead of sending a blank value.
        for (final Pair<String, String> pair : pairArrayList) {
            if (pair.first != null && pair.second != null && pair.first.length() > 0 && pair.second.length() > 0) {
                AddDeviceProperty(pair.first, pair.second);
            }
        }

        // Sends the accumulated properties as the login batch; the boolean result is not examined.
        SendDevicePropertiesLogin();
    }

    /**
     * Same reset, filter and send steps as the login batch, but with conference facts: OpenGL
     * info, last conference duration, camera auto-rotation, the user's rating and any recent
     * camera errors.
     */
    @Override
    public void SendDeviceConfProperties(String lastConfDuration, String autoRotation, String last) {
        ResetDeviceProperties();
        final ArrayList<Pair<String, String>> pairArrayList = new ArrayList<>();

        pairArrayList.add(new Pair<String, String>("OpenGL", DeviceInfo.getOpenGl()));
        pairArrayList.add(new Pair<String, String>("Last Conf", "Duration " + lastConfDuration));
        pairArrayList.add(new Pair<String, String>("Camera auto rotation", autoRotation));
        pairArrayList.add(new Pair<String, String>("user_rating", last));

        String cameraErrors;
        // Camera errors are added only when pullLastErrors returns a non-empty string.
        if ((cameraErrors = CameraErrorsSender.pullLastErrors()) != null && cameraErrors.length() > 0) {
            pairArrayList.add(new Pair<String, String>("CameraErrors", cameraErrors));
        }

        for (final Pair<String, String> pair : pairArrayList) {
            if (pair.first != null && pair.second != null && pair.first.length() > 0 && pair.second.length() > 0) {
                AddDeviceProperty(pair.first, pair.second);
            }
        }
        // Sends as the conference batch, unlike SendDeviceLoginProperties, which sends the login
        // batch.
        SendDevicePropertiesConf();
    }

    @Override
    public String GetDomain() {
        return FormatHelper.fromUTF8(GetDomain_ba());
    }

    @Override
    public String[] GetPeerList() {
        return FormatHelper.fromUTF8Array(GetPeerList_ba());
    }

    @Override
    public String[] GetBanList() {
        return FormatHelper.fromUTF8Array(GetBanList_ba());
    }

    @Override
    public String[] GetSearchResults() {
        return FormatHelper.fromUTF8Array(GetSearchResults_ba());
    }

    /**
     * Single-argument form: asks native code for the status without forcing a refresh.
     */
    @Override
    public int GetStatus(String peerId) {
        return GetStatus(peerId, false);
    }

    @Override
    public String GetFirstName(String peerId) {
        return FormatHelper.fromUTF8(GetFirstName_ba(FormatHelper.toUTF8(peerId)));
    }

    @Override
    public String GetLastName(String peerId) {
        return FormatHelper.fromUTF8(GetLastName_ba(FormatHelper.toUTF8(peerId)));
    }

    @Override
    public String GetPhone(String peerId) {
        return FormatHelper.fromUTF8(GetPhone_ba(FormatHelper.toUTF8(peerId)));
    }

    @Override
    public String GetCompany(String peerId) {
        return FormatHelper.fromUTF8(GetCompany_ba(FormatHelper.toUTF8(peerId)));
    }

    @Override
    public String GetPeerId(String peerId) {
        return FormatHelper.fromUTF8(GetPeerId_ba(FormatHelper.toUTF8(peerId)));
    }

    /**
     * Converts the engine type enum to its int and calls the private native overload with the same
     * other arguments.
     */
    @Override
    public boolean InitAudioEngine(boolean isPlayer, AudioEngineType engineType, int sysDevId, int devType, int stream, int sampleRate, int bufferSamples, int presetSamples) {
        return InitAudioEngine(
                isPlayer,
                engineType.toInt(),
                sysDevId,
                devType,
                stream,
                sampleRate,
                bufferSamples,
                presetSamples
        );
    }

    @Override
    public void SwitchOffAudioEngine(boolean isPlayer, AudioEngineType engineType, int sysDevId, int devType) {
        SwitchOffAudioEngine(isPlayer, engineType.toInt(), sysDevId, devType);
    }

    /**
     * Treats every native state-machine value above 3 as being in a call. For example, 4 gives
     * true and 3 gives false.
     */
    @Override
    public boolean isInCall() {
        return GetFSMState() > 3;
    }

    @Override
    public String GetHardwareCapabilities() {
        return FormatHelper.fromUTF8(GetHardwareCapabilities_ba());
    }

    @Override
    public AutoLoginType GetAutoLoginType() {
        return AutoLoginType.getType(GetAutoLoginType_i());
    }

    /**
     * The participant list is converted element by element to UTF-8 byte arrays, and the id and
     * password to single UTF-8 byte arrays.
     */
    @Override
    public boolean MakeConferenceRoom(int confType, boolean allowed, String[] participants, String id, String password) {
        return MakeConferenceRoom_ba(confType, allowed, FormatHelper.toUTF8Array(participants), FormatHelper.toUTF8(id), FormatHelper.toUTF8(password));
    }

    @Override
    public boolean HangupStack(boolean isFatal) {
        Thread.currentThread().getStackTrace();
        return Hangup(isFatal);
    }

    @Override
    public boolean IsInBanListWithLog(String id) {
        return IsInBanList(id);
    }

    /**
     * Always returns the three types in this order: symmetric, asymmetric, role.
     */
    @Override
    public int[] GetConferenceTypes() {
        return new int[]{
                ConferenceType.SYMMETRIC.toInt(),
                ConferenceType.ASYMMETRIC.toInt(),
                ConferenceType.ROLE.toInt(),
        };
    }

    @Override
    public String GetConferenceName() {
        return FormatHelper.fromUTF8(GetConferenceName_ba());
    }

    @Override
    public String GetConferenceOwner() {
        return FormatHelper.fromUTF8(GetConferenceOwner_ba());
    }

    @Override
    public String GetShortPeerId(String peerId) {
        return FormatHelper.fromUTF8(GetShortPeerId_ba(FormatHelper.toUTF8(peerId)));
    }

    /**
     * The ids are sent as UTF-8 bytes; the Participant object is handed to native code along with
     * them, and the native boolean result is returned unchanged.
     */
    @Override
    public boolean GetRoleInfo(String peerId, String roleId, Participant participant) {
        return GetRoleInfo(FormatHelper.toUTF8(peerId), FormatHelper.toUTF8(roleId), participant);
    }

    @Override
    public byte[] StackGetPicture(String peerId, boolean isSmall) {
        return GetPicture(peerId, isSmall);
    }

    /**
     * Reads state slot DisableDirectConnection (index 4); any non-zero value counts as disabled.
     */
    @Override
    public boolean GetForceDisableDirectConnection() {
        return GetStateVarInt(StateVar.DisableDirectConnection.toInt()) != 0;
    }

    /**
     * Writes 1 or 0 into the same slot that GetForceDisableDirectConnection reads.
     */
    @Override
    public void SetForceDisableDirectConnection(boolean isDisable) {
        SetStateVar(StateVar.DisableDirectConnection.toInt(), isDisable ? 1 : 0);
    }

    @Override
    public String GetTariffName() {
        return FormatHelper.fromUTF8(GetTariffName_ba());
    }

    /**
     * Native code fills a fresh URLProtocolForVisicall; it is returned only when parsing reports
     * success, otherwise the result is null.
     */
    @Override
    public URLProtocolForVisicall ParseVisicallUri(String host) {
        final URLProtocolForVisicall urlProtocolForVisicall = new URLProtocolForVisicall();
        return ParseVisicallUri_native(host, urlProtocolForVisicall) ? urlProtocolForVisicall : null;
    }

    @Override
    public void SetScreenSharing(boolean enable) {
        SetStateVar(StateVar.ScreenSharing.toInt(), enable ? 1 : 0);
    }

    /**
     * Shares state slot 3 with SetMiracastRunning: available writes 1 and unavailable writes 0,
     * and the slot keeps whichever of the two methods wrote last.
     */
    @Override
    public void SetMiracastAvailable(boolean available) {
        SetStateVar(StateVar.Miracast.toInt(), (available ? MiracastState.Enabled : MiracastState.Disabled).toInt());
    }

    /**
     * Running writes 2 and stopped writes 3 into the Miracast slot, replacing any availability
     * value written earlier.
     */
    @Override
    public void SetMiracastRunning(boolean isProjectionRunning) {
        SetStateVar(StateVar.Miracast.toInt(), (isProjectionRunning ? MiracastState.Casting : MiracastState.Silence).toInt());
    }


    private static final boolean PRINT_LOG = false;
    /**
     * 200 * 1024 = 204800, passed as the fileSize argument of FileLogTune.
     */
    private static final int FILE_SIZE = 200 * 1024;
    /**
     * 5 * 1024 * 1024 = 5242880, passed as the dirSize argument of FileLogTune.
     */
    private static final int DIR_SIZE = 5 * 1024 * 1024;
    /**
     * 14 * 24 * 60 * 60 = 1209600, the number of seconds in 14 days, passed as the fileTimeout
     * argument of FileLogTune.
     */
    private static final int FILE_TIMEOUT = 14 * 24 * 60 * 60;
    private static final int RECYCLER_TIME = 0;
    /**
     * Bit 0 of the PrepareJni flags; JCF_IS_EMULATOR is bit 1, so both can be set together.
     */
    private static final int JCF_UI_MODE_ANDROID_TV = 1;
    private static final int JCF_IS_EMULATOR = 2;

    /**
     * Appends one key/value pair to the native property set that ResetDeviceProperties clears and
     * the two Send methods transmit.
     */
    private native boolean AddDeviceProperty(String key, String value);

    /**
     * Native methods ending in "_ba" take or return UTF-8 byte arrays; each has a public
     * String-based wrapper above.
     */
    private native boolean AddToContactList_ba(byte[] peerId);

    private native void CloseClient();

    private native void FileLog_ba(int level, String tag, byte[] msg);

    private native int GetAutoLoginType_i();

    /**
     * List getters return one UTF-8 byte array per entry, which FormatHelper.fromUTF8Array turns
     * into a String array.
     */
    private native byte[][] GetBanList_ba();

    private native byte[] GetCompany_ba(byte[] peerId);

    private native byte[] GetConferenceName_ba();

    private native byte[] GetConferenceOwner_ba();

    private native byte[] GetConferenceSID_ba();

    private native byte[] GetDisplayName_ba(byte[] peerId);

    private native byte[] GetDomain_ba();

    private native byte[] GetFirstName_ba(byte[] peerId);

    private native byte[] GetHardwareCapabilities_ba();

    private native byte[] GetLastName_ba(byte[] peerId);

    private native byte[] GetLoginSessionKey_ba();

    @Override
    public native byte[] GetMyPicture();

    @Override
    public native boolean SetDefaultAvatar(byte[] defaultAvatar);

    @Override
    public native boolean IsDebug();

    @Override
    public native boolean IsNeonBuild();

    private native byte[] GetLogin_ba();

    private native byte[] GetPeerId_ba(byte[] peerId);

    private native byte[][] GetPeerList_ba();

    private native byte[] GetPhone_ba(byte[] peerId);

    private native byte[] GetProfileDisplayName_ba();

    /**
     * Backs GetProperty; name and value both travel as UTF-8 bytes.
     */
    private native byte[] GetPropertyByteArray(byte[] name);

    /**
     * Private byte-array overload behind the public String form of GetRoleInfo.
     */
    private native boolean GetRoleInfo(byte[] peerId, byte[] roleId, Participant participant);

    private native byte[] GetSID_ba();

    private native byte[][] GetSearchResults_ba();

    private native byte[] GetServerAddress_ba();

    private native byte[] GetShortPeerId_ba(byte[] peerId);

    private native byte[] GetTariffName_ba();

    private native boolean InitAudioEngine(boolean isPlayer, int engineType, int sysDevId, int devType, int stream, int sampleRate, int bufferSamples, int presetSamples);

    /**
     * Pairs an object with a string tag on the native side; JniUnregisterClass removes it by that
     * tag.
     */
    private native void JniRegisterClass(Object obj, String tag);

    private native void JniUnregisterClass(String tag);

    private native boolean MakeConferenceRoom_ba(int confType, boolean allowed, byte[][] participants, byte[] id, byte[] password);

    /**
     * Receives the packed GL ES version from getGLESVersionFromPackageManager; called once from
     * startManager.
     */
    private native int OpenClient(int version, boolean alwaysFilterVideoInput);

    /**
     * Returns whether the URL parsed; on true, out_url holds the parsed fields.
     */
    private native boolean ParseVisicallUri_native(String in_url, URLProtocolForVisicall out_url);

    /**
     * Empties the native property set so that each Send call transmits only the pairs added after
     * it.
     */
    private native boolean ResetDeviceProperties();

    private native boolean SendDevicePropertiesConf();

    private native boolean SendDevicePropertiesLogin();

    private native void SwitchOffAudioEngine(boolean isPlayer, int engineType, int sysDevId, int devType);

    /**
     * Writes an integer into a numbered native state slot; the indexes used here come from
     * StateVar.
     */
    private native void SetStateVar(int index, int value);

    public native void SetNetworkType(int type, int subType, int signal, int roaming, boolean foreground);

    @Override
    public native int GetFSMState();

    /**
     * Reads a numbered native state slot, the counterpart of SetStateVar.
     */
    private native int GetStateVarInt(int index);

    public native byte[] GetPicture(String peerId, boolean big_picture);

    /**
     * Indexes of native state slots. They follow on from TrackCount (1): ScreenSharing is 2,
     * Miracast 3 and DisableDirectConnection 4, so changing TrackCount shifts all three.
     */
    private enum StateVar {
        Dummy(0),
        TrackCount(1),
        /**
         * Defined from TrackCount rather than as a literal, so the later slots keep their order
         * after it.
         */
        ScreenSharing(TrackCount.toInt() + 1),
        Miracast(TrackCount.toInt() + 2),
        DisableDirectConnection(TrackCount.toInt() + 3),;

        private int value;

        StateVar(int val) {
            value = val;
        }

        public int toInt() {
            return value;
        }
    }

    /**
     * Values written into the Miracast state slot: 0 and 1 come from SetMiracastAvailable, 2 and 3
     * from SetMiracastRunning.
     */
    private enum MiracastState {
        Disabled(0),
        Enabled(1),
        Casting(2),
        Silence(3),;

        private int value;

        MiracastState(int val) {
            value = val;
        }

        public int toInt() {
            return value;
        }
    }

    /*SECTION MainJniImpl */

    @Override
    public native boolean AcceptPeer(String sClassName);

    @Override
    public native boolean AcceptRecordRequest(String sClassName);

    @Override
    public native boolean AcceptRole(String strClassId, int role_id);

    @Override
    public native boolean AddToBanList(String sClassName);

    /**
     * This overload sends a status string for each peer id; the arrays are passed as given, with
     * no Java-side length check.
     */
    @Override
    public native boolean AddToContactList(String[] a_sPeerIds, String[] a_sStatus);

    @Override
    public native boolean AddToContactList(String[] a_sPeerIds);

    /**
     * Overload taking one id and a type string; the byte-array form used by
     * AddToContactList(String) is separate.
     */
    @Override
    public native boolean AddToContactList(String sClassName, String strType);

    @Override
    public native boolean AddToExternalContactList(String[] a_sPhones, String[] a_sFirstNames);

    @Override
    public native boolean AddToExternalContactList(String sPhone, String sFirstName);

    @Override
    public native boolean AnswerRole(final String phone, final int callerRole, final int answer);

    @Override
    public native boolean ApplyAudioAction(boolean isOutgoingStream, int what, long params);

    @Override
    public native void AudioEchoTune(int var);

    @Override
    public native void AudioSessionDone();

    @Override
    public native void BeginCameraEnumerate(boolean haveBackCamera);

    @Override
    public native void BeginDisplayEnumerate();

    @Override
    public native void CardboardBeginFrame();

    @Override
    public native void CardboardDrawCam(int unused);

    @Override
    public native void CardboardDrawEye(int iEye);

    @Override
    public native void CardboardEnable(boolean bEnable);

    @Override
    public native void CardboardEndFrame();

    @Override
    public native void CardboardWaitCam();

    @Override
    public native boolean ChangePassword(String sOldPassword, String sLogin, String sNewPassword, boolean bRegister);

    @Override
    public native boolean ConnectLast();

    @Override
    public native boolean ConnectServer(String sServer, int nPort);

    @Override
    public native boolean ConnectService();

    @Override
    public native void DisconnectServer();

    @Override
    public native void EndCameraEnumerate();

    @Override
    public native void EndDisplayEnumerate();

    @Override
    public native void FileLogClose();

    @Override
    public native void FileLogFlush();

    /**
     * Called first in configureManager with the app's logs directory; FileLogTune and FileLog are
     * used after it.
     */
    @Override
    public native boolean FileLogOpen(String m_logsDirPath);

    @Override
    public native void FileLogSetLevels(int n_levelConsoleLogs, int n_levelFileLogs);

    /**
     * configureManager passes FILE_SIZE, DIR_SIZE, FILE_TIMEOUT and RECYCLER_TIME here in that
     * order.
     */
    @Override
    public native void FileLogTune(int fileSize, int dirSize, int fileTimeout, int periodicity);

    @Override
    public native boolean FindUser(String sPrivateId, String sFirstName, String sLastName);

    @Override
    public native byte[] GetAudioData(int queuedPackets);

    @Override
    public native Object GetAudioRoutingObject(boolean bCreate);

    @Override
    public native int[] GetBandwidthPair();

    @Override
    public native int GetCameraPreviewSizeIndex();

    @Override
    public native int GetConferenceMaxParticipants();

    @Override
    public native int GetConferencePeerLimit(int id);

    @Override
    public native int GetConferenceRolePublic();

    @Override
    public native int GetConferenceSubType();

    @Override
    public native int GetConferenceType();

    @Override
    public native String GetLibraryAbi();

    @Override
    public native String GetLibraryBuild();

    @Override
    public native ArrayList<PhoneDescription> GetPhoneList(String peerId, ArrayList<PhoneDescription> phones);


    @Override
    public native ProfileHelperInterface GetProfile(String sPeerId);

    @Override
    public native int GetRating();

    @Override
    public native int GetRights();

    @Override
    public native int GetServerDefaultPort();

    /**
     * The two-argument form behind GetStatus(String), which passes false for the forced refresh.
     */
    @Override
    public native int GetStatus(String sPeerId, boolean bForceRefresh);

    @Override
    public native int GetTarifRestr();

    @Override
    public native byte[] GetThumbnail(String sJid, int width, int height);

    @Override
    public native int GetType();

    @Override
    public native boolean GotoPodium();

    /**
     * Public native call behind HangupStack, which forwards isFatal and returns this result.
     */
    public native boolean Hangup(boolean isFatal);

    @Override
    public native boolean InviteAccept();

    @Override
    public native boolean InvitePeer(String sClassName);

    @Override
    public native boolean InvitePeerIds(String[] a_sPeerIds);

    @Override
    public native boolean InviteRequest(String sClassName);

    @Override
    public native boolean InviteToPodium(final String strClassId);

    /**
     * Called directly by IsInBanListWithLog with the same id.
     */
    public native boolean IsInBanList(String sClassName);

    @Override
    public native int JoinConference(String sClassName);

    @Override
    public native boolean KickFromPodium(final String strClassId);

    @Override
    public native boolean KickPeer(String sClassName);

    @Override
    public native boolean LeaveFromPodium();

    @Override
    public native void LoadFont(String path, byte[] buffer);

    @Override
    public native boolean Logout(boolean isAnotherLogin);

    @Override
    public native boolean MakeCallP2P(String sPeerId, boolean isVideo);

    @Override
    public native void MuteAudioStream(boolean isOutgoingStream, boolean mute);

    /**
     * Takes a slice of the buffer given by offset and length.
     */
    @Override
    public native boolean OnAudioRecordReady(byte[] buffer, int offset, int length);

    /**
     * Single-buffer frame entry point; format, angle and flags are passed as given.
     */
    @Override
    public native boolean OnVideoRecordReady(byte[] data, int width, int height, int format, int angle, int flags);

    /**
     * Takes the Y, U and V planes as separate buffers, each with its own row and pixel strides, in
     * the layout of an android.media.Image YUV_420_888 frame.
     */
    @Override
    public native boolean OnVideoRecordReady21_YUV_420_888(ByteBuffer yPlane, int yRowStride, int yPixelStride,
            ByteBuffer uPlane, int uRowStride, int uPixelStride,
            ByteBuffer vPlane, int vRowStride, int vPixelStride,
            int width, int height, int angle, int flags, int cameraId);

    /**
     * Screen-capture frames arrive as one buffer with row and pixel strides, in the layout of an
     * android.media.Image plane.
     */
    @Override
    public native boolean OnVideoScreenImageReady(ByteBuffer buffer, int width, int height, int rowStride, int pixelStride, int angle);

    /**
     * configureManager passes the asset and power managers here as plain Objects, together with
     * the SDK level and the JCF flag bits.
     */
    @Override
    public native void PrepareJni(String appFilesDir, String externalStorageDir, String uuid, String versionName, Object assetManager, Object powerManager, int sdkInt, int flags);

    @Override
    public native void PushCameraResolution(int cameraId, int width, int height, int fps);

    @Override
    public native void PushDisplayMode(int width, int height, float refreshRate);

    @Override
    public native boolean RejectPeer(String sPeerId);

    @Override
    public native boolean RejectRecordRequest(String sClassName);

    @Override
    public native boolean RejectRole(String sClassName, int role_id);

    @Override
    public native boolean RemoveFromBanList(String sClassName);

    @Override
    public native boolean RemoveFromContactList(String sClassName);

    @Override
    public native boolean RemoveFromExternalContactList(String sPhone);

    /**
     * Sends a named bitmap to native code, along with an alpha value and a usePNG value.
     */
    @Override
    public native void SDL_Cmd_LoadResource(String name, Bitmap bitmap, int alpha, int usePNG);

    @Override
    public native void SDL_Cmd_LoadStringId(String name, int stringId, int support_rtl);

    @Override
    public native void SDL_Cmd_PostMessage(int base, int id);

    @Override
    public native void SDL_Native_Accel(float x, float y, float z);

    @Override
    public native void SDL_Native_CommitText(String s, int unused);

    @Override
    public native void SDL_Native_Init(Class<?> classCls);

    @Override
    public native void SDL_Native_KeyDown(int keycode);

    @Override
    public native void SDL_Native_KeyUp(int keycode);

    @Override
    public native void SDL_Native_KeyboardFocusLost();

    @Override
    public native void SDL_Native_LowMemory();

    @Override
    public native void SDL_Native_Pause();

    @Override
    public native void SDL_Native_Resize(int w, int h, int format);

    @Override
    public native void SDL_Native_Resume();

    @Override
    public native void SDL_Native_SetComposingText(String s, int iCursorPos);

    @Override
    public native void SDL_Native_SurfaceDestroyed();

    /**
     * Each touch call names the device and pointer and gives the action, the coordinates and a p
     * value.
     */
    @Override
    public native void SDL_Native_Touch(int device_id, int pointer_finger_id, int action, float x, float y, float p);

    @Override
    public native void SDL_View_Pause();

    @Override
    public native void SDL_View_Resume();

    @Override
    public native void SDL_View_Update(int SCR_WIDTH, int SCR_HEIGHT, int raw_w, int raw_h, float scale);

    @Override
    public native boolean SaveProfile(String sFirstName, String sLastName, String sPhone, String sEmail, String sCompany, String sDisplayName);

    @Override
    public native boolean SayReplica(boolean bOn);

    @Override
    public native boolean SendChatMessage(ChatV2MessageJni aMessage);

    @Override
    public native boolean SendCommandCameraFlash(String sPeerId, boolean enable);

    @Override
    public native boolean SendCommandExpertMode(String strClassId, boolean bOn);

    @Override
    public native boolean SendCommandRotate(String sPeerId, int angle);

    @Override
    public native boolean SendCommandShowTarget(String status, int x, int y);

    @Override
    public native boolean SendMyExternalContacts(String[] a_sPhonesWithCode);

    @Override
    public native void SetAudioCapabilites(int iPlaybackLatency, int iHiFi, int iRecordLatency, int a4, boolean bSsnd, boolean bEC);

    @Override
    public native void SetAudioPlaybackVolume(int val);

    @Override
    public native void SetEchoCancel(boolean bEC);

    @Override
    public native void SetHardwareCapabilites(int temperature, int batteryPercentage, boolean isCharging);

    @Override
    public native void SetHardwareVideoDecode(int fourCC, boolean bNouser);

    @Override
    public native void SetHardwareVideoEncode(int fourCC, boolean bNouser);

    @Override
    public native void SetIMEI(String value);

    /**
     * Takes codec descriptors together with an explicit count, so amount may cover fewer entries
     * than the array holds.
     */
    @Override
    public native int SetMediaCodecs(VCodecDescriptor[] decoders, int amount, boolean mediaCodec);

    @Override
    public native boolean SetMyPicture(byte[] buffer);

    @Override
    public native boolean SetMyStatus(int status);

    @Override
    public native boolean SetPeerDisplayName(String strId, String strDisplayName);

    @Override
    public native void SetProximity(boolean bProximity);

    @Override
    public native boolean SetRegId(String regId, String voipRegId, boolean isDebugVoip);

    @Override
    public native void SetThumbnail(String sJid, int width, int height, byte[] data);

    @Override
    public native boolean SetUiCapabilites(boolean bTextChat, boolean bFileTransfer, boolean bMultipartyChat, boolean bSupportVideoId);

    @Override
    public native void SetVideoCapturerCapabilites(boolean isDisabled, boolean isFront, boolean hasFlash, int cameraCount);

    /**
     * Thirteen positional parameters, among them the low-performance switch and the input and
     * output bandwidth.
     */
    @Override
    public native void SetVideoParams(boolean lowPerformance, int a2, int a3, int a4, int a5, int a6, int a7, int bandwidthInput, int bandwidthOutput, int a10, int a11, int a12, int a13);

    @Override
    public native boolean UpdateConferencePeerList(ArrayList<PeerConference> var);

    /**
     * Takes a list and flags and returns an ArrayList of PeerDescription; the single-argument
     * overload below takes the list alone.
     */
    @Override
    public native ArrayList<PeerDescription> UpdateContactList(ArrayList<PeerDescription> list, int flags);

    @Override
    public native ArrayList<PeerDescription> UpdateContactList(ArrayList<PeerDescription> arrayListContact);

    /**
     * Starts a slide show from a directory with a layout, default text, duration, effect, output
     * size, quality and audio path; SlideShowStop is keyed by the same directory path.
     */
    @Override
    public native boolean SlideShowPlay(String csDirPath, String csLayoutPath, String csDefaultText, int nDuration, int nEffect, int width, int height, int quality, String csAudioPath);

    @Override
    public native boolean SlideShowStop(String csDirPath);

    /**
     * Takes the logs path to use; StopEchoDebug takes no arguments.
     */
    @Override
    public native void StartEchoDebug(String logsPath);

    @Override
    public native void StopEchoDebug();

    /*SECTION MainJniImpl */
}
