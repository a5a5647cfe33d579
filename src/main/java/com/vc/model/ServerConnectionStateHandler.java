/*
 * Tracks the client's connection to a video-chat server and its login result, and broadcasts each
 * change. connectToServer resets the states to CONNECTING and NOT_COMPLETED and hands a host and
 * port to the native JNI manager. The outcome arrives later as EventBus events on the main thread,
 * which the onEventMainThread handlers route to onServerUpdate, onServerUnavailable, onLogin or
 * onPropertiesUpdated. These update the atomic state fields, persist values through
 * PreferencesManager and call notifyAboutChanges, which posts EventServerConnectionStateChanged
 * and informs TrueConfSDK. Most paths also refresh the app-state notification.
 */
package com.vc.model;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.AppLoginState;
import com.vc.data.enums.ConnectionEvents;
import com.vc.data.enums.FutureLoginType;
import com.vc.data.enums.ServerState;
import com.vc.data.enums.ServerType;
import com.vc.data.preference.PreferencesManager;
import com.vc.intent.EventLogin;
import com.vc.intent.EventServerConnectionStateChanged;
import com.vc.intent.EventServerPropertyUpdate;
import com.vc.intent.EventServerUnavailable;
import com.vc.intent.EventServerUpdate;
import com.vc.interfaces.IConnectionChangesHandler;
import com.vc.jnilib.callbacks.LoginCallback;
import com.vc.jnilib.callbacks.TransportCallback;
import com.vc.utils.network.SafeIdn;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class ServerConnectionStateHandler extends ContextWrapper implements IConnectionChangesHandler {

    private static final String TAG = ServerConnectionStateHandler.class.getSimpleName();
    private static final boolean PRINT_LOG = true;
    /**
     * Passed as the error code on every notification that carries no server error; a failed
     * handshake passes its own result code instead.
     */
    private static final int     NO_ERROR = -1;

    private final PreferencesManager                    pm                              = new PreferencesManager(App.getAppContext());

    /**
     * True only when the last server update reported HANDSHAKE_ERROR_OLD_CLIENT; any other result
     * sets it back to false.
     */
    private final AtomicBoolean                         mOldClient                      = new AtomicBoolean(false);
    private final AtomicBoolean                         mKeepAlive                      = new AtomicBoolean(false);
    private final AtomicReference<ServerState>          mServerState                    = new AtomicReference<>(ServerState.CONNECTING);
    private final AtomicReference<AppLoginState>        mLoginState                     = new AtomicReference<>(AppLoginState.NOT_COMPLETED);
    private final AtomicBoolean                         mIsServerChange                 = new AtomicBoolean(false);
    private final ExternalInitiatedLoginStateHolder     externalInitiatedLoginState     = new ExternalInitiatedLoginStateHolder();
    private final AtomicReference<ServerType>           mServerType                     = new AtomicReference<>(ServerType.ONLINE_SERVICE);
    /**
     * Set by callers before a login; onLogin reads it through afterLoginSpam and resets it to NONE
     * after each handled result.
     */
    private final AtomicReference<FutureLoginType>      mFutureLoginType                = new AtomicReference<>(FutureLoginType.NONE);

    /**
     * Singleton holder
     */
    private static class SingletonHolder {
        /**
         * The holder class is initialised on the first getInstance call, so the instance is
         * created lazily and exactly once under JVM class-initialisation rules.
         */
        public static final ServerConnectionStateHandler HOLDER_INSTANCE = new ServerConnectionStateHandler(App.getAppContext());
    }

    /**
     * Get instance singletone
     */
    public static ServerConnectionStateHandler getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }

    public ServerConnectionStateHandler(Context base) {
        super(base);
        // Registering in the constructor means the event handlers receive bus events from the
        // moment the instance exists.
        listenCallbacks();
    }

    @Override
    public boolean isOldClient() {
        return mOldClient.get();
    }

    @Override
    public void setFutureLoginType(FutureLoginType type) {
        mFutureLoginType.set(type);
    }

    @Override
    public boolean isServerChange() {
        return mIsServerChange.get();
    }

    @Override
    public void setServerChange(boolean isServerChange) {
        mIsServerChange.set(isServerChange);
    }

    @Override
    public boolean isConnected() {
        return (mServerState.get() == ServerState.CONNECTED);
    }

    @Override
    public boolean isKeepAlive() {
        return mKeepAlive.get();
    }

    public boolean isDisconnected() {
        return (mServerState.get() == ServerState.DISCONNECTED);
    }

    public boolean isConnecting() {
        return (mServerState.get() == ServerState.CONNECTING);
    }

    @Override
    public boolean isLoggedInOnlineMode() {
        // Reads the native FSM state directly rather than mServerState; the threshold is higher
        // than the one in isConnectedInOnlineMode, so any state passing this check also passes
        // that one.
        return App.getManagers().getAppLogic().getJniManager().GetFSMState() >= 3;
    }

    @Override
    public boolean isConnectedInOnlineMode() {
        return App.getManagers().getAppLogic().getJniManager().GetFSMState() >= 2;
    }

    @Override
    public ServerState getServerState() {
        return mServerState.get();
    }

    @Override
    public ServerType getServerType() {
        return mServerType.get();
    }

    @Override
    public AppLoginState getLoginState() {
        return mLoginState.get();
    }

    @Override
    public ExternalInitiatedLoginStateHolder getExternalInitiatedLoginState() {
        return externalInitiatedLoginState;
    }

    @Override
    public void configureManager() {

    }

    @Override
    public void startManager() {

    }

    @Override
    public void stopManager() {

    }

    @Override
    public void updateServerConnection() {
        // connectToServer returns true on every path, so this always sets the server-change flag
        // to true.
        boolean isServerChange = connectToServer(pm.getServerIp());
        mIsServerChange.set(isServerChange);

    }

    @Override
    public void toLoginNotCompletedState() {
        mLoginState.set(AppLoginState.NOT_COMPLETED);
    }

    @Override
    public void toLoggedInState() {
        mLoginState.set(AppLoginState.LOGGED_IN);
    }

    @Override
    public void toLoginInProcessState() {
        mLoginState.set(AppLoginState.IN_PROCESS);
    }

    private void listenCallbacks() {
        // Refuses to register the same instance twice, throwing with a message from the app
        // resources instead.
        if (EventBus.getDefault().isRegistered(this)) {
            throw new IllegalStateException(getApplicationContext().getResources().getString(R.string.exception_eventbus));
        }
        EventBus.getDefault().register(this);
    }

    private void notListenCallbacks() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Recive BusEVENT if  Properties Updated
     */
    public void onEventMainThread(EventServerPropertyUpdate updateproperty) {
        Log.i(TAG, "Recive EventServerPropertyUpdate");
        onPropertiesUpdated();
    }

    /**
     * Recive BusEVENT if Server Unavaliable
     */
    public void onEventMainThread(EventServerUnavailable unavailable) {
        Log.i(TAG, "Recive EventServerUnavailable");
        onServerUnavailable();
    }

    /**
     * Recive BusEVENT if Login
     */
    public void onEventMainThread(EventLogin eventLogin) {
        Log.i(TAG, "Recive EventLogin");
        onLogin(eventLogin.getUserId(), eventLogin.getLoginResult(), eventLogin.getCookie(), eventLogin.getUid());
    }

    /**
     * Recive BusEVENT if ServerUpdate
     */
    public void onEventMainThread(EventServerUpdate serverUpdate) {
        Log.i(TAG, "Recive EventServerUpdate");

        // Both flags are set before onServerUpdate, so listeners notified inside it already see
        // the new values.
        mOldClient.set(serverUpdate.getResult() == TransportCallback.ServerUpdateResults.HANDSHAKE_ERROR_OLD_CLIENT.toInt());
        mKeepAlive.set(serverUpdate.isKeepAlive());
        onServerUpdate(ServerType.getType(serverUpdate.getServerType()), serverUpdate.getResult(), serverUpdate.isAutologin());
    }


    /**
     * Send Connection Services Notify
     */
    private void notifyAboutChanges(ConnectionEvents controlChanel, int serverConnectionError) {
        // Each change reaches both EventBus subscribers and the SDK, in that order.
        EventBus.getDefault().post(new EventServerConnectionStateChanged(controlChanel, serverConnectionError));
        TrueConfSDK.getInstance().serverStateChanged();
    }


    private void onPropertiesUpdated() {
        // The debug check and the social-settings reload run before listeners hear about the new
        // properties, so listeners see the refreshed settings.
        PropertiesChecker.showPropertiesForDebugIfNeed();
        MyProfile.loadSocialSettings();
        notifyAboutChanges(ConnectionEvents.NEW_PROPERTIES, NO_ERROR);
    }


    public void onServerUpdate(ServerType serverType, int error, boolean autoLogin) {
        android.util.Log.e(TAG, "SC OnServerUpdate result = " + error + " autologin = " + autoLogin + " type = " + serverType);
        // The autologin flag and the result code are saved whether or not the handshake succeeded.
        pm.putBackupFlag(autoLogin);

        mServerType.set(serverType);
        pm.putLastServerConnectionError(error);

        // Only HANDSHAKE_OK counts as connected; any other code, including the old-client code,
        // leaves the state DISCONNECTED and is forwarded to listeners.
        boolean isConnected = error == TransportCallback.ServerUpdateResults.HANDSHAKE_OK.toInt();

        if (isConnected) {
            mServerState.set(ServerState.CONNECTED);
            MyProfile.loadSocialSettings();
            notifyAboutChanges(ConnectionEvents.SERVER_UPDATE, NO_ERROR);
        } else {
            mServerState.set(ServerState.DISCONNECTED);
            notifyAboutChanges(ConnectionEvents.SERVER_UPDATE, error);
        }
        // The server last attempted in connectToServer is added to the saved server list on both
        // outcomes.
        pm.addToServersArray(pm.getLastPerformConnectionServer());
        App.getManagers().getData().getNotificationsStorage().updateAppStateNotify();
    }

    private void onServerUnavailable() {
        // No result code is available on this path, so listeners get NO_ERROR with
        // SERVER_UNAVAILABLE.
        mServerState.set(ServerState.DISCONNECTED);
        Log.i("BusEvent", "SendBrodcast ServerUnavaliable");
        notifyAboutChanges(ConnectionEvents.SERVER_UNAVAILABLE, NO_ERROR);
        App.getManagers().getData().getNotificationsStorage().updateAppStateNotify();
    }

    public void onLogin(String myid, int result,  String cookie, String uid) {
        if (App.getConfig().isDebug) Log.e(TAG, "OnLogin myId = " + myid + " result = " + result);
        // SILENT_REJECT_LOGIN and USER_DISABLED both produce USER_DISABLED; ACCESS_DENIED and any
        // unrecognised code produce LOGIN_FILED.
        if (result == LoginCallback.LoginResult.SILENT_REJECT_LOGIN.toInt()) {
            notifyAboutChanges(ConnectionEvents.USER_DISABLED, NO_ERROR);
        } else if (result == LoginCallback.LoginResult.USER_DISABLED.toInt()) {
            notifyAboutChanges(ConnectionEvents.USER_DISABLED, NO_ERROR);
        } else if (result == LoginCallback.LoginResult.ACCESS_DENIED.toInt()) {
            notifyAboutChanges(ConnectionEvents.LOGIN_FILED, NO_ERROR);
        } else if (result == LoginCallback.LoginResult.LICENSE_USER_LIMIT.toInt()) {
            notifyAboutChanges(ConnectionEvents.LISENCE_USER_LIMIT, NO_ERROR);
        } else if (result == LoginCallback.LoginResult.INVALID_CLIENT_TYPE.toInt()) {
            notifyAboutChanges(ConnectionEvents.INVALID_CLIENT_TYPE, NO_ERROR);
        } else if (result == LoginCallback.LoginResult.USER_LOGGEDIN_OK.toInt() || result == LoginCallback.LoginResult.USER_ALREADY_LOGGEDIN.toInt()) {
            // A success result with an empty id throws here, before LOGIN_OK is sent and before
            // the future login type is reset.
            if (TextUtils.isEmpty(myid)) {
                throw new IllegalArgumentException("MyId is empty or null");
            }
            onLoggedIn(myid);
            notifyAboutChanges(ConnectionEvents.LOGIN_OK, NO_ERROR);
        } else {
            notifyAboutChanges(ConnectionEvents.LOGIN_FILED, NO_ERROR);
        }
        // Reset after each handled result so a later login does not inherit the pending type.
        mFutureLoginType.set(FutureLoginType.NONE);
        App.getManagers().getData().getNotificationsStorage().updateAppStateNotify();
    }


    private void onLoggedIn(String myId) {
        // The post-login step runs only on the online service, using the server type stored by the
        // last server update.
        if (getServerType() == ServerType.ONLINE_SERVICE) {
            afterLoginSpam(myId);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Unregisters from EventBus when the object is collected, balancing the registration done
        // in the constructor.
        notListenCallbacks();
        super.finalize();
    }

    public boolean isLoggedInState() {
        return mLoginState.get() == AppLoginState.LOGGED_IN;
    }

    private void afterLoginSpam(final String myId) {
        // Records that the invite was shown for this user only when the pending login type is
        // FACEBOOK.
        if (mFutureLoginType.get() == FutureLoginType.FACEBOOK) {
            pm.putInviteShownForLogin(myId);
        }
    }


    /**
     * Splits "user@server" into a pair, for example "u@host" gives ("u", "host"). Input without
     * "@" makes the index access throw, which is caught and yields null, as does a null login;
     * "a@b@c" has three parts and also yields null.
     */
    private Pair<String, String> getLoginInfo(final String login) {
        try {
            String splitLogin[] = login.split("@");
            String resultLogin = splitLogin[0];
            String server = splitLogin[1];
            if (splitLogin.length != 2 || TextUtils.isEmpty(resultLogin) || TextUtils.isEmpty(server)) {
                return null;
            }
            return new Pair<>(resultLogin, server);
        } catch (Exception ignored) {
        }
        return null;
    }


    @Override
    public void resetConnectionStates() {
        // Resets the same two states as connectToServer but sends no notification and starts no
        // connection.
        mServerState.set(ServerState.CONNECTING);
        mLoginState.set(AppLoginState.NOT_COMPLETED);
    }


    public boolean connectToServer(String serverName) {
        int port = -1;
        // The states are reset, CONNECTING_STARTED is sent and the target is saved before
        // connecting; onServerUpdate later reads that saved name back.
        mServerState.set(ServerState.CONNECTING);
        mLoginState.set(AppLoginState.NOT_COMPLETED);
        notifyAboutChanges(ConnectionEvents.CONNECTING_STARTED, NO_ERROR);
        pm.putLastPerformConnectionServer(serverName);

        // A null or empty name asks the native layer for its default service, and no custom server
        // is stored.
        if (serverName == null || serverName.length() == 0) {
            App.getManagers().getAppLogic().getJniManager().ConnectService();
        } else {
            String server, serverEncode;
            // Splits "host:port"; for example, "host:5000" gives host "host" and port 5000, and a
            // name without a colon uses port 4307.
            if (serverName.contains(":")) {
                String[] serverData = serverName.split(":");
                if (serverData.length == 2) {
                    try {
                        port = Integer.parseInt(serverData[1]);
                    } catch (Exception ignored) {
                    }
                    // An unparsable port leaves -1 and falls here too, so "host:abc" connects to
                    // "host:abc" itself on port 4307.
                    if (port < 0 || port > 99999) {
                        server = serverName;
                        port = 4307;
                    } else {
                        server = serverData[0];
                    }
                } else {
                    // A name with more than one colon, such as "a:b:c", is used whole with port
                    // 4307.
                    port = 4307;
                    server = serverName;
                }
            } else {
                port = 4307;
                server = serverName;
            }
            if (App.getConfig().isDebug) android.util.Log.e("Connect to server", "server: " + server + " port: " + port);
            // The host is converted to ASCII before the native call, and only the converted form
            // is sent.
            serverEncode = SafeIdn.toASCII(server);  // converts unicode domain names to Punycode
            if (App.getConfig().isDebug) android.util.Log.e("Connect to server", "server: " + server + " serverEncode: " + serverEncode + " port: " + port);

            App.getManagers().getAppLogic().getJniManager().ConnectServer(serverEncode, port);
            // Stores the name as the user gave it, port included, rather than the encoded host.
            pm.putCustomServer(serverName);
        }
        App.getManagers().getData().getNotificationsStorage().updateAppStateNotify();
        // Returns true on every path, including the default-service branch.
        return true;
    }

}
