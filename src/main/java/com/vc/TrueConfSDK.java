package com.vc;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.AppState;
import com.vc.data.enums.CallState;
import com.vc.data.enums.JniConferenceType;
import com.vc.data.enums.LogType;
import com.vc.data.enums.UserStatus;
import com.vc.data.enums.tUserPresStatus;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.activities.contract.CallEventObserver;
import com.vc.gui.fragments.PlaceCallFragment;
import com.vc.gui.fragments.ReceiveCallFragment;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.hwlib.video.VideoDeviceManager;
import com.vc.interfaces.Func;
import com.vc.interfaces.TrueConfListener;
import com.vc.interfaces.observer.Command;
import com.vc.jnilib.callbacks.LoginCallback;
import com.vc.model.ConferenceManager;
import com.vc.security.LightHandler;
import com.vc.service.ExternalSchemeHelperService;
import com.vc.tasks.AppStatesExecutor;
import com.vc.utils.ExternalSchemeSpecificPartProvider;
import com.vc.utils.LibUtils;
import com.vc.utils.UserInfoProvider;
import com.vc.utils.file.AppFilesHelper;
import com.vc.utils.file.LogsFilenameFilter;
import com.vc.utils.network.SafeIdn;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Public SDK entry point. Contains simple functions for
 * managing video conferences.
 *
 */
public class TrueConfSDK {
    private static final String TAG = "TrueConfSDK";

    private static final String LOGS_ZIP_FILE_NAME = "logs.zip";

    /**
     * Copy-on-write lists let a listener add or remove listeners from inside a callback: the
     * notify loops iterate a snapshot and cannot throw ConcurrentModificationException. These
     * lists are static and are not cleared by stop(), so registrations survive a stop and start
     * cycle.
     */
    private static List<TrueConfListener.ConferenceEventsCallback> callTrueConfCallbacks = new CopyOnWriteArrayList<>();

    private static List<TrueConfListener.UserStatusEventsCallback> userTrueConfCallbacks = new CopyOnWriteArrayList<>();

    private static List<TrueConfListener.ServerStatusEventsCallback> serverTrueConfCallbacks = new CopyOnWriteArrayList<>();

    private static List<TrueConfListener.LoginEventsCallback> loginTrueConfCallbacks = new CopyOnWriteArrayList<>();

    private static List<TrueConfListener.ChatEventsCallback> chatTrueConfCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Only a weak reference is kept, so a fragment that is no longer referenced elsewhere can be
     * collected. The getter then falls back to the default fragment.
     */
    private WeakReference<Fragment> placeCallFragment;

    private WeakReference<Fragment> receiveCallFragment;

    private View customButton;

    private CallEventObserver callEventObserver;

    private PreferencesManager pm;

    // Contains value what if logout was made
    private boolean isLogoutMade = false;

    // if microphone disabled
    private boolean isMuted = false;

    // if need always check permission
    private boolean isNeedCheckPermission = true;

    private boolean clientStarted = false;

    // Enables SDK debug logging
    public boolean trueConfSDKLogEnable = false;

    private TrueConfSDK() {}

    /**
     * This class holds an instance of the SDK class.
     * It is initialized lazily by the class loader, which makes it thread-safe.
     */
    static class InstanceHolder {
        static final TrueConfSDK SDK_INSTANCE = new TrueConfSDK();
    }

    /**
     * TrueConfSDK singleton class
     * @return TrueConfSDK object
     */
    public static TrueConfSDK getInstance() {
        return InstanceHolder.SDK_INSTANCE;
    }

    /**
     * Get application global context
     * @return Application context
     */
    public Context getAppContext(){
        return App.getAppContext();
    }

    /**
     * Starts TrueConfSDK with specified context.
     *
     * @param context              Application context like Activity or Application instance
     * @param isNeedCheckPermission Need always check permission before call
     */
    public void start(Context context, boolean isNeedCheckPermission) {
        // clientStarted is set only after startSDK returns, because startSDK reads it through
        // isStarted() to decide whether to run initLibs. Setting it first would skip native
        // initialisation on the first start.
        this.isNeedCheckPermission = isNeedCheckPermission;
        startSDK(context, null);
        clientStarted = true;
    }

    /**
     * Starts TrueConfSDK with specified context and server.
     *
     * @param context               Application context like Activity or Application instance
     * @param server                The server to which connect is established
     * @param isNeedCheckPermission Need always check permission before call
     */
    public void start(Context context, String server, boolean isNeedCheckPermission) {
        this.isNeedCheckPermission = isNeedCheckPermission;
        startSDK(context, server);
        clientStarted = true;
    }

    /**
     * Send a message to another user of string type
     *
     * @param user    ID of user to. Need set empty String if you will created conference with 3 and more participants.
     * @param message String message
     * @return if message was send
     */
    public boolean sendChatMessage(String user, String message) {
        if (trueConfSDKLogEnable) Log.d(TAG, "sendChatMessage: " + user + ", '" + message + "'" );
        // A message is sent unless the user is blank outside a multistream conference, in which
        // case false is returned. An empty user inside a multistream conference goes to the group
        // chat of the current conference. user must not be null, since trim() is called on it.
        if (!(user.trim().isEmpty() && JniConferenceType.getCurrentType() != JniConferenceType.CT_MULTISTREAM)) {
            if (user.isEmpty()) {
                return LibUtils.getInstance().sendChatGroupMessage(message, App.getManagers().getAppLogic().getJniManager().GetConferenceSID());
            } else {
                return LibUtils.getInstance().sendChatMessage(user, message);
            }
        }
        return false;
    }

    public boolean isNeedCheckPermission() {
        return isNeedCheckPermission;
    }

    /**
     * Convert a server address to its ASCII form
     *
     * @param hostIp Server address or IP
     * @return ASCII representation of server address
     */
    public String checkServer(String hostIp) {
        return SafeIdn.toASCII(hostIp);
    }

    public void connectToServer(String hostIp) {
        // hostIp must not be null. Surrounding whitespace is removed before the address is stored
        // and the connection is updated.
        String sIp = hostIp.trim();
        getPreferencesManager().putServerIp(sIp);
        App.getManagers().getAppLogic().getConnectionChangesHandler().updateServerConnection();
        App.getManagers().getAppLogic().getLoginFormsStateHelper().setSelectServer(false);
    }

    /**
     * Login to a server
     *
     * @param username Login
     * @param password Password
     * @return @code true - if login starts, else @code false.
     */
    public boolean loginAs(String username, String password, boolean guest, boolean displayName) {
        // The password is never written to the log.
        if (trueConfSDKLogEnable) Log.d(TAG, "loginAs: " + username + ", ***, " + guest + ", " + displayName);
        return LoginCallback.loginUser(username, password, guest, displayName);
    }

    public void scheduleLoginAs(String username, String password, boolean guest, String call, boolean autoCall, boolean mute, boolean hideName, String displayName, String patientID, boolean involved) {
        if (trueConfSDKLogEnable) Log.d(TAG, "scheduleLoginAs: " + username + ", ***, " + guest + ", " + call + ", " + autoCall + ", " + mute + ", " + hideName + ", " + displayName + ", " + patientID + ", " + involved);
        String schemeSpecificPart = ExternalSchemeSpecificPartProvider.provide(call, username, password, displayName, patientID, guest, autoCall, hideName, mute, involved);
        Intent intent = ExternalSchemeHelperService.generateIntent(App.getAppContext(), schemeSpecificPart, 0);
        App.getAppContext().startService(intent);
    }

    /**
     * Mute the microphone to the opponent
     *
     * @param mute mute the microphone if true
     */
    public void muteMicrophone(boolean mute) {
        if (trueConfSDKLogEnable) Log.d(TAG, "muteMicrophone: " + mute);
        App.getManagers().getHardware().getAudio().muteRecorder(mute);
        // microphoneMuted() reports only this flag, which starts as false and is set only here.
        isMuted = mute;
    }

    /***
     * Set the camera state for the opponent
     *
     * @param mute value passed to the video device as its enabled state
     */
    public void muteCamera(boolean mute) {
        if (trueConfSDKLogEnable) Log.d(TAG, "muteCamera: " + mute);
        VideoDeviceManager.Instance().SetVideoEnabled(mute);
    }

    /**
     * Check if microphone is mute
     *
     * @return @code true - microphone is mute, else @code false.
     */
    public boolean microphoneMuted() {
        final boolean res = isMuted;
        if (trueConfSDKLogEnable) Log.d(TAG, "microphoneMuted: " + res);
        return res;
    }

    /***
     * Get the camera state
     *
     * @return the enabled state of the video device
     */
    public boolean cameraMuted() {
        final boolean res = VideoDeviceManager.Instance().GetVideoEnabled();
        if (trueConfSDKLogEnable) Log.d(TAG, "cameraMuted: " + res);
        return res;
    }

    /**
     * Parse a protocol link and start the join to conference
     *
     * @param link protocol link
     */
    public void parseProtocolLink(String link) {
        // The link is logged only after hidePassword has processed it.
        if (trueConfSDKLogEnable) Log.d(TAG, "parseProtocolLink: " + ExternalSchemeHelperService.hidePassword(link));
        App.getAppContext().startService(ExternalSchemeHelperService.generateIntent(
                App.getAppContext(), link, 0));
    }

    /**
     * Get user status
     *
     * @param id User ID
     * @return user status {@link tUserPresStatus}
     */
    public tUserPresStatus getUserStatus(String id) {
        if (trueConfSDKLogEnable) Log.d(TAG, "getUserStatus: " + id);
        final UserStatus userStatus =
                UserStatus.getType(MyProfile.getContacts().getPeerStatus(id));
        switch (userStatus) {
            case ONLINE:
                return tUserPresStatus.userOnline;
            case BUSY:
                return tUserPresStatus.userBusy;
            case INVALID:
                return tUserPresStatus.userUnknown;
            case LOGOFF:
                return tUserPresStatus.userOffline;
            case PUBLIC:
                return tUserPresStatus.userBusy1;
            case VIP_PUBLIC:
                return tUserPresStatus.userBusy2;
            case MULTIHOST:
                return tUserPresStatus.userBusy3;
        }
        // Any status without a case above maps to userUndef.
        return tUserPresStatus.userUndef;
    }

    /**
     * Set your own fragment with PlaceCall layout to initialize placing a call, cancelling before establishing a communication
     *
     * @param clazz placeCall fragment
     */
    public <T extends Fragment> void setPlaceCallFragment(T clazz) {
        // null is ignored, so a fragment that was set cannot be cleared through this setter.
        if (clazz != null) {
            placeCallFragment = new WeakReference<>(clazz);
        }
    }

    /**
     * Get placeCall layout. If it's not set, default placeCall fragment is returned
     *
     * @return PlaceCall fragment
     */
    public Fragment getPlaceCallFragment() {
        // When no fragment is set, or the set one was collected, a new default PlaceCallFragment
        // is built on every call.
        return placeCallFragment != null && placeCallFragment.get() != null ? placeCallFragment.get() : new PlaceCallFragment();
    }

    /**
     * Set your own fragment with receiveCall layout event
     *
     * @param clazz receiveCall fragment
     */
    public <T extends Fragment> void setReceiveCallFragment(T clazz) {
        if (clazz != null) {
            receiveCallFragment = new WeakReference<>(clazz);
        }
    }

    /***
     * The receiveCall layout getter. If it's not set, default receiveCall fragment is returned
     *
     * @return ReceiveCall fragment
     */
    public Fragment getReceiveCallFragment() {
        // Same fallback as getPlaceCallFragment: a new ReceiveCallFragment is built on each call
        // when none is held.
        return receiveCallFragment != null && receiveCallFragment.get() != null ? receiveCallFragment.get() : new ReceiveCallFragment();
    }

    /**
     * Adding your custom button to the ReceiveCall fragment
     *
     * @param view your custom button
     */
    public void addCustomButton(View view) {
        // null is ignored. The button is held strongly and is not cleared by stop().
        if (view != null) {
            customButton = view;
        }
    }

    /**
     * Getter for your custom button
     *
     * @return your custom button
     */
    public View obtainCustomButton() {
        return customButton;
    }

    /***
     * The callEventObserver observer saver
     *
     * @param observer the observes call event
     */
    public void provideCallEventObserver(CallEventObserver observer) {
        callEventObserver = observer;
    }

    /**
     * Unbind the observes call event
     */
    public void unbindCallEventObserver() {
        callEventObserver = null;
    }

    /**
     * Decision about incoming call
     *
     * @param accept call decision
     * @return call handling
     */
    public boolean acceptCall(boolean accept) {
        if (trueConfSDKLogEnable) Log.d(TAG, "acceptCall: " + accept);
        // 0 is passed to the observer to accept and 1 to reject. With no observer bound, nothing
        // is sent and false is returned.
        return callEventObserver != null && callEventObserver.apply(accept ? 0 : 1);
    }

    /**
     * Hang up the current call
     *
     * @return hangup result
     */
    public boolean hangup() {
        if (trueConfSDKLogEnable) Log.d(TAG, "hangup");
        // HangupStack(true) is used only while the call state is CONFERENCE; every other state
        // hangs up with false.
        if (App.getManagers().getAppLogic().getConferenceManager().getCallState() == CallState.CONFERENCE) {
            return App.getManagers().getAppLogic().getJniManager().HangupStack(true);
        } else {
            return App.getManagers().getAppLogic().getJniManager().HangupStack(false);
        }
    }

    /**
     * Hang up the current call
     *
     * @param isConf leaving a conference
     * @return hangup result
     */
    public boolean hangup(boolean isConf) {
        if (trueConfSDKLogEnable) Log.d(TAG, "hangup: " + isConf);
        // isConf takes effect only in the CONFERENCE state. Outside it, false is always passed,
        // whatever the caller asked for.
        if (App.getManagers().getAppLogic().getConferenceManager().getCallState() == CallState.CONFERENCE) {
            return App.getManagers().getAppLogic().getJniManager().HangupStack(isConf);
        } else {
            return App.getManagers().getAppLogic().getJniManager().HangupStack(false);
        }
    }

    /**
     * Start saving logs to the file
     */
    public void startSavingLogs() {
        if (trueConfSDKLogEnable) Log.d(TAG, "startSavingLogs");
        // The preference is stored first, so a later start resumes file logging through startSDK.
        getPreferencesManager().putSaveSystemLog(true);
        // A new log file is prepared before capture starts.
        App.getManagers().getUtils().getLogcat().prepareNewLogFile();
        App.getManagers().getUtils().getLogcat().start(null);
        App.getManagers().getAppLogic().getJniManager().FileLogSetLevels(LogType.ANDROID_LOG_DEFAULT.toInt(), LogType.ANDROID_LOG_DEBUG.toInt());
    }

    /**
     * Stop saving logs to the file
     */
    public void stopSavingLogs() {
        if (trueConfSDKLogEnable) Log.d(TAG, "stopSavingLogs");
        getPreferencesManager().putSaveSystemLog(false);
        App.getManagers().getUtils().getLogcat().stop();
        // The zip has to be built in the cache before it is copied, and the copy looks for it
        // under the same fixed name.
        AppFilesHelper.collectFiles(LOGS_ZIP_FILE_NAME, new LogsFilenameFilter(), null);
        AppFilesHelper.copyToExternalStorageFromCache(new String[]{LOGS_ZIP_FILE_NAME});
        // Native file logging goes back to the library default level for both arguments.
        App.getManagers().getAppLogic().getJniManager().FileLogSetLevels(LogType.JNILIB_LOG_DEFAULT.toInt(), LogType.JNILIB_LOG_DEFAULT.toInt());
    }

    /**
     * Check if user is already login
     *
     * @return @code true - user is already login, else @code false.
     */
    public boolean isLoggedIn() {
        final boolean res = UserInfoProvider.isLoggedIn();
        if (trueConfSDKLogEnable) Log.d(TAG, "isLoggedIn: " + res);
        return res;
    }

    /**
     * Check if user is already connected to server
     *
     * @return @code true - user is already connected to server, else @code false.
     */
    public boolean isConnectedToServer() {
        final boolean res = UserInfoProvider.isConnectedToServer();
        if (trueConfSDKLogEnable) Log.d(TAG, "isConnectedToServer: " + res);
        return res;
    }

    /**
     * Check if user is already connected to conference
     *
     * @return @code true - user is already connected to conference, else @code false.
     */
    public boolean isInConference() {
        // Any native state value of 5 or above counts as being in a conference.
        final boolean res = App.getManagers().getAppLogic().getJniManager().GetFSMState() >= 5;
        if (trueConfSDKLogEnable) Log.d(TAG, "isInConference: " + res);
        return res;
    }

    /**
     * Get MyId
     *
     * @return user ID
     */
    public String getMyId() {
        final String res = UserInfoProvider.getMyId();
        if (trueConfSDKLogEnable) Log.d(TAG, "getMyId: " + res);
        return res;
    }

    /**
     * Get Display name
     *
     * @return display name
     */
    public String getMyName() {
        final String res = UserInfoProvider.getDisplayName();
        if (trueConfSDKLogEnable) Log.d(TAG, "getMyName: " + res);
        return res;
    }

    /**
     * Call to <code>to</code>
     *
     * @param to Who you calls
     * @return @code true - user call is started, else @code false.
     */
    public boolean callTo(String to) {
        if (trueConfSDKLogEnable) Log.d(TAG, "callTo: " + to);
        return ContactActions.makeCall(App.getAppContext(), to, false, false, false);
    }

    /**
     * Join to conference
     *
     * @param conferenceID The ID conference
     * @return @code true - join/creation of conference has started, else @code false
     */
    public boolean joinConf(String conferenceID) {
        if (trueConfSDKLogEnable) Log.d(TAG, "joinConf: " + conferenceID);
        // This is the same call path as callTo, except that the fourth flag is true.
        return ContactActions.makeCall(App.getAppContext(), conferenceID, false, true, false);
    }

    /**
     * Accept or reject request for record
     *
     * @param accept true to accept, else false
     * @param userId user ID
     */
    public void acceptRecord(boolean accept, String userId) {
        if (trueConfSDKLogEnable) Log.d(TAG, "acceptRecord: " + accept + ", " + userId);
        if (!accept)
            App.getManagers().getAppLogic().getJniManager().RejectRecordRequest(userId);
        else
            App.getManagers().getAppLogic().getJniManager().AcceptRecordRequest(userId);
    }

    /**
     * Subscribe an object as listener
     *
     * @param clazz listener implemented from {@link TrueConfListener}
     */
    public void addTrueconfListener(Object clazz) {
        // One object that implements several listener interfaces is registered in every matching
        // list. An object already present (by equals) is not added twice, and an object matching
        // no interface is ignored.
        if (clazz instanceof TrueConfListener.UserStatusEventsCallback &&
                !userTrueConfCallbacks.contains(clazz)) {
            userTrueConfCallbacks.add((TrueConfListener.UserStatusEventsCallback) clazz);
            if (trueConfSDKLogEnable) Log.d(TAG, "addTrueconfListener: UserStatusEventsCallback");
        }
        if (clazz instanceof TrueConfListener.ConferenceEventsCallback &&
                !callTrueConfCallbacks.contains(clazz)) {
            callTrueConfCallbacks.add((TrueConfListener.ConferenceEventsCallback) clazz);
            if (trueConfSDKLogEnable) Log.d(TAG, "addTrueconfListener: ConferenceEventsCallback");
        }
        if (clazz instanceof TrueConfListener.LoginEventsCallback &&
                !loginTrueConfCallbacks.contains(clazz)) {
            loginTrueConfCallbacks.add((TrueConfListener.LoginEventsCallback) clazz);
            if (trueConfSDKLogEnable) Log.d(TAG, "addTrueconfListener: LoginEventsCallback");
        }
        if (clazz instanceof TrueConfListener.ServerStatusEventsCallback &&
                !serverTrueConfCallbacks.contains(clazz)) {
            serverTrueConfCallbacks.add((TrueConfListener.ServerStatusEventsCallback) clazz);
            if (trueConfSDKLogEnable) Log.d(TAG, "addTrueconfListener: ServerStatusEventsCallback");
        }
        if (clazz instanceof TrueConfListener.ChatEventsCallback &&
                !chatTrueConfCallbacks.contains(clazz)) {
            chatTrueConfCallbacks.add((TrueConfListener.ChatEventsCallback) clazz);
            if (trueConfSDKLogEnable) Log.d(TAG, "addTrueconfListener: ChatEventsCallback");
        }
    }

    /**
     * Unsubscribe an object as listener
     *
     * @param clazz listener implemented from {@link TrueConfListener}
     */
    public void removeTrueconfListener(Object clazz) {
        // Removing a listener that was never added leaves the list unchanged.
        if (clazz instanceof TrueConfListener.UserStatusEventsCallback) {
            userTrueConfCallbacks.remove(clazz);
            if (trueConfSDKLogEnable) Log.d(TAG, "removeTrueconfListener: UserStatusEventsCallback");
        }
        if (clazz instanceof TrueConfListener.ConferenceEventsCallback) {
            callTrueConfCallbacks.remove(clazz);
            if (trueConfSDKLogEnable) Log.d(TAG, "removeTrueconfListener: ConferenceEventsCallback");
        }
        if (clazz instanceof TrueConfListener.LoginEventsCallback) {
            loginTrueConfCallbacks.remove(clazz);
            if (trueConfSDKLogEnable) Log.d(TAG, "removeTrueconfListener: LoginEventsCallback");
        }
        if (clazz instanceof TrueConfListener.ServerStatusEventsCallback) {
            serverTrueConfCallbacks.remove(clazz);
            if (trueConfSDKLogEnable) Log.d(TAG, "removeTrueconfListener: ServerStatusEventsCallback");
        }
        if (clazz instanceof TrueConfListener.ChatEventsCallback) {
            chatTrueConfCallbacks.remove(clazz);
            if (trueConfSDKLogEnable) Log.d(TAG, "removeTrueconfListener: ChatEventsCallback");
        }
    }

    public void userStatusChanged(String peer) {
        final tUserPresStatus status = getUserStatus(peer);
        // The status is resolved once, so every listener receives the same value.
        applyFunctionForUserStatus(callback -> callback.onUserStatusUpdate(peer, status));
        if (trueConfSDKLogEnable) Log.d(TAG, "onUserStatusUpdate: " + peer + ", " + status);
    }

    public void startConference() {
        applyFunctionForCall(TrueConfListener.ConferenceEventsCallback::onConferenceStart);
        if (trueConfSDKLogEnable) Log.d(TAG, "onConferenceStart");
    }

    public void endConference() {
        applyFunctionForCall(TrueConfListener.ConferenceEventsCallback::onConferenceEnd);
        if (trueConfSDKLogEnable) Log.d(TAG, "onConferenceEnd");
    }

    public void onAccept(String user) {
        // The display name is looked up once, before any listener runs, so all listeners see the
        // same name.
        final String name = obtainDisplayName(user);
        applyFunctionForCall(callback -> callback.onAccept(user, name));
        if (trueConfSDKLogEnable) Log.d(TAG, "onAccept: " + user + ", " + name);
    }

    public void reject(String user) {
        final String name = obtainDisplayName(user);
        applyFunctionForCall(callback -> callback.onReject(user, name));
        if (trueConfSDKLogEnable) Log.d(TAG, "onReject: " + user + ", " + name);
    }

    public void recordRequest(String user) {
        final String name = obtainDisplayName(user);
        applyFunctionForCall(callback -> callback.onRecordRequest(user, name));
        if (trueConfSDKLogEnable) Log.d(TAG, "onRecordRequest: " + user + ", " + name);
    }

    public void rejectByTimeout(String user) {
        final String name = obtainDisplayName(user);
        applyFunctionForCall(callback -> callback.onRejectTimeout(user, name));
        if (trueConfSDKLogEnable) Log.d(TAG, "onRejectTimeout: " + user + ", " + name);
    }

    public void onInvite(String user) {
        final String name = obtainDisplayName(user);
        applyFunctionForCall(callback -> callback.onInvite(user, name));
        if (trueConfSDKLogEnable) Log.d(TAG, "onInvite: " + user + ", " + name);
    }

    public void onLogin(boolean success, String userId) {
        applyFunctionForLogin(callback -> callback.onLogin(success, userId));
        // The flag is cleared even when success is false, so any later logout is reported again.
        isLogoutMade = false;
        if (trueConfSDKLogEnable) Log.d(TAG, "onLogin: " + success + ", " + userId);
    }

    public void onLogout() {
        // Listeners get onLogout at most once per session. Repeated logout events are dropped
        // until onLogin clears the flag.
        if (isLogoutMade) return;

        applyFunctionForLogin(TrueConfListener.LoginEventsCallback::onLogout);
        isLogoutMade = true;
        if (trueConfSDKLogEnable) Log.d(TAG, "onLogout");
    }

    public void serverStateChanged() {
        applyFunctionForServerStatus(TrueConfListener.ServerStatusEventsCallback::onStateChanged);
        if (trueConfSDKLogEnable) Log.d(TAG, "onStateChanged");
    }

    public void onServerStatus(boolean isOnline, String server, int port) {
        applyFunctionForServerStatus(callback -> callback.onServerStatus(isOnline, server, port));
        if (trueConfSDKLogEnable) Log.d(TAG, "onServerStatus: " + isOnline + ", " + server + ", " + port);
    }

    public void onChatMessageReceived(String from, String fromName, String message, String to) {
        applyFunctionForChat(callback -> callback.onChatMessageReceived(from, fromName, message, to));
        if (trueConfSDKLogEnable) Log.d(TAG, "onChatMessageReceived: " + from + ", " + fromName + ", '" + message + "', " + to);
    }

    /**
     * Stop TrueConfSDK
     */
    public void stop() {
        // The native file log is closed before the stop sequence runs.
        App.getManagers().getAppLogic().getJniManager().FileLogClose();
        AppStatesExecutor.getInstance().runStop(new AtomicReference<>(AppState.NORMAL));
        // unbind also drops the cached preferences manager, so the next start creates a new one
        // from the context set at that time.
        unbind();
        // Clearing the flag makes the next start run initLibs again instead of only reconnecting.
        clientStarted = false;
        Log.d(TAG, "stop");
    }

    /**
     * Logout to the server
     *
     * @return @code true - user is logged out, else @code false.
     */
    public boolean logout() {
        if (trueConfSDKLogEnable) Log.d(TAG, "logout");
        return LibUtils.getInstance().logOut(false);
    }

    private void startSDK(Context context, String server) {
        Log.d(TAG, "version: 1.3.3.106");
        Log.d(TAG, "start with server list: " + server);

        // The first start, and the first start after stop(), creates the conference manager and
        // initialises the libraries. A repeated start without stop only replaces the host list and
        // reconnects.
        if (!isStarted()) {
            new ConferenceManager();
            initLibs(context);
            App.setHosts(server);
        } else {
            App.setHosts(server);
            App.connectToServer();
        }
        // If log saving was left on by an earlier run, it is resumed on every start.
        // startSavingLogs also stores the preference as true again.
        if (getPreferencesManager().isSaveSystemLog()) {
            startSavingLogs();
        }
    }

    private void initLibs(Context context) {
        // The context must be stored before getPreferencesManager() runs below, because that call
        // builds the manager from App.getAppContext().
        App.AppContext = context;
        App.handler = new LightHandler();

        // The init task is built here but run only after the preferences have been updated, so it
        // sees the refreshed values.
        final Command libsInit = () -> AppStatesExecutor.getInstance().runInit(new AtomicReference<>(AppState.INIT));

        getPreferencesManager().updatePreferences();

        libsInit.execute();
    }

    static private Pair<File, File> getCustomNativeLibs() {
        File customDir = new File(App.getAppContext().getApplicationInfo().dataDir, "lib");

        File lib = new File(customDir, "libTrueConf.so");
        File libArm64 = new File(customDir, "arm64/libTrueConf.so");

        return new Pair<>(lib, libArm64);
    }

    private PreferencesManager getPreferencesManager() {
        // Created lazily from App.getAppContext(), so the application context must be set before
        // the first call.
        if (pm == null) pm = new PreferencesManager(App.getAppContext());
        return pm;
    }

    private void applyFunctionForUserStatus(Func<TrueConfListener.UserStatusEventsCallback> function) {
        for (TrueConfListener.UserStatusEventsCallback callback : userTrueConfCallbacks) {
            // instanceof rejects null, so addTrueconfListener never stores a null. This check only
            // guards the loop.
            if (callback == null) continue;
            function.apply(callback);
        }
    }

    private void applyFunctionForLogin(Func<TrueConfListener.LoginEventsCallback> function) {
        for (TrueConfListener.LoginEventsCallback callback : loginTrueConfCallbacks) {
            if (callback == null) continue;
            function.apply(callback);
        }
    }

    private void applyFunctionForServerStatus(Func<TrueConfListener.ServerStatusEventsCallback> function) {
        for (TrueConfListener.ServerStatusEventsCallback callback : serverTrueConfCallbacks) {
            if (callback == null) continue;
            function.apply(callback);
        }
    }

    private void applyFunctionForChat(Func<TrueConfListener.ChatEventsCallback> function) {
        for (TrueConfListener.ChatEventsCallback callback : chatTrueConfCallbacks) {
            if (callback == null) continue;
            function.apply(callback);
        }
    }

    private void applyFunctionForCall(Func<TrueConfListener.ConferenceEventsCallback> function) {
        for (TrueConfListener.ConferenceEventsCallback callback : callTrueConfCallbacks) {
            if (callback == null) continue;
            function.apply(callback);
        }
    }

    private String obtainDisplayName(String userId){
        return LibUtils.getInstance().getDisplayName(userId);
    }

    private void unbind() {
        unbindCallEventObserver();
        pm = null;
    }

    /**
     * Each call returns a new handler, not the one stored in App.handler by initLibs.
     */
    public LightHandler getHandler() {
        return new LightHandler();
    }

    /**
     * Check if TrueConfSDK is started
     *
     * @return true if SDK is started
     */
    public boolean isStarted() {
        final boolean res = clientStarted;
        if (trueConfSDKLogEnable) Log.d(TAG, "isStarted: " + res);
        return res;
    }
}
