/*
 * Holds the signed-in user's profile state in static fields for the whole app. The user's id and
 * display name are read from the JNI manager on each call and are not cached. It also gives out
 * single shared instances of the contact storage, search handler, conference peer storage and
 * contact-sending helper. Autologin state begins as UNKNOWN and changes only through
 * setAutologinAvailable; isAuthorized and handleAutologinResult then branch on it. Social settings
 * are kept per server, and the ids passed to contactAdded are tracked in an in-memory set.
 */
package com.vc.data.contacts;

import android.text.TextUtils;
import android.util.Log;

import com.vc.app.App;
import com.vc.data.SocialSettings;
import com.vc.data.enums.AppLoginState;
import com.vc.data.enums.AutoLoginType;
import com.vc.data.preference.PreferencesManager;
import com.vc.jnilib.callbacks.LoginCallback;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.model.SearchHandler;
import com.vc.model.SendContactsHelper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public class MyProfile {
    private static final String TAG = MyProfile.class.getSimpleName();

    private static final PreferencesManager pm = new PreferencesManager(App.getAppContext());
    private static final PeerStorage sContacts = new PeerStorage();
    private static final SearchHandler sSearchHandler = new SearchHandler();
    private static final SocialSettings sSocialSettings = new SocialSettings();
    /**
     * Starts as UNKNOWN until setAutologinAvailable is called; isAuthorized uses a different test
     * for each of the three states.
     */
    private static final AtomicReference<ProfileAutologinState> sAutologin = new AtomicReference<>(ProfileAutologinState.UNKNOWN);
    private static final ConferencePeerStorage sConferencePeerStorage = new ConferencePeerStorage();
    private static final SendContactsHelper sSendContactsHelper = new SendContactsHelper();

    private static final boolean PRINT_LOG = true;
    private static final Set<String> mAddedContacts = new HashSet<>();

    /**
     * Asks the JNI manager on every call, so the value follows whatever login the native layer
     * currently holds.
     */
    public static String getMyId() {
        return getJniManager().GetLogin();
    }

    public static String getMyIdNoDomain() {
        Log.i(TAG, "idWithoutDomain " + getJniManager().GetShortPeerId(getMyId()));
        return getJniManager().GetShortPeerId(getMyId());
    }

    private static JniMethodConvention getJniManager() {
        return App.getManagers().getAppLogic().getJniManager();
    }

    /**
     * Throws IllegalArgumentException when the native layer gives a null or empty name, so callers
     * get either a name or an exception.
     */
    public static String getDisplayName() {
        String id = getMyId();
        String displayName = getJniManager().GetDisplayName(id);

        Log.i(TAG, "id: " + id + " displayName: " + displayName);
        if (TextUtils.isEmpty(displayName)) {
            throw new IllegalArgumentException("displayName = " + displayName);
        }
        return displayName;
    }

    public static PeerStorage getContacts() {
        return sContacts;
    }

    public static SearchHandler getSearchHandler() {
        return sSearchHandler;
    }

    /**
     * Needs an '@' that is neither the first nor the last character, for example "a@b" passes
     * (index 1, length 3) while "ab@" fails because index 2 is not below 2.
     */
    private static boolean isMyIdValid() {
        String myId = getMyId();
        return myId != null && myId.length() > 2 && myId.indexOf("@") > 0 && myId.indexOf("@") < (myId.length() - 1);
    }

    public static boolean isAuthorized() {
        boolean isValid = false;
        ProfileAutologinState autologState = sAutologin.get();
        final String lastLogin = pm.getLogin();

        // While the state is UNKNOWN only the stored login is checked; AVAILABLE also needs a
        // well-formed id from the native layer; NOT_AVAILABLE relies only on the live connection
        // login state.
        switch (autologState) {
            case UNKNOWN:
                if (App.getConfig().isDebug)
                    Log.e(TAG, "isAuthorized auto = " + ProfileAutologinState.UNKNOWN + " lastLogin = " + lastLogin);
                isValid = lastLogin.length() > 0;
                break;
            case AVAILABLE:
                if (App.getConfig().isDebug)
                    Log.e(TAG, "isAuthorized auto = " + ProfileAutologinState.AVAILABLE + " getMyId = " + getMyId());
                isValid = lastLogin.length() > 0 && isMyIdValid();
                break;
            case NOT_AVAILABLE:
                boolean isLoggedIn = App.getManagers().getAppLogic().getConnectionChangesHandler().getLoginState() == AppLoginState.LOGGED_IN;
                isValid = isLoggedIn;
                if (App.getConfig().isDebug)
                    Log.e(TAG, "isAuthorized auto = " + ProfileAutologinState.NOT_AVAILABLE + " isLoggedIn=" + isLoggedIn);
                break;
            default:
                if (App.getConfig().isDebug)
                    Log.e(TAG, "default ");
        }

        return isValid;
    }

    public static void handleAutologinResult(LoginCallback.LoginResult result) {
        // The five listed rejection results clear the stored login, but only when autologin was
        // marked available; every other result changes nothing.
        switch (result) {
            case ACCESS_DENIED:
            case LICENSE_USER_LIMIT:
            case NO_USER_LOGGEDIN:
            case SILENT_REJECT_LOGIN:
            case USER_DISABLED:
                if (sAutologin.get() == ProfileAutologinState.AVAILABLE) {
                    pm.clearLogin();
                }
                break;
        }
    }

    /**
     * True only when the native layer reports cookie-based autologin.
     */
    public static boolean isAutologinAvailable() {
        final AutoLoginType type = getJniManager().GetAutoLoginType();
        return type == AutoLoginType.COOKIE;
    }

    public static void setAutologinAvailable(boolean isAvailable) {
        if (App.getConfig().isDebug)
            Log.e(TAG, "setAutologinAvailable " + isAvailable);
        // Calling this moves isAuthorized out of the UNKNOWN branch for the rest of the process
        // unless it is called again.
        sAutologin.set(isAvailable ? ProfileAutologinState.AVAILABLE : ProfileAutologinState.NOT_AVAILABLE);
    }

    /**
     * When the cached settings belong to another server than the last one connected to, a fresh
     * empty instance is returned and the cache is left unchanged.
     */
    public static SocialSettings getSocialSettings() {
        String currentServer = pm.getLastPerformConnectionServer();
        if (!sSocialSettings.getServer().equals(currentServer)) {
            return new SocialSettings();
        }
        return sSocialSettings;
    }

    /**
     * Loading goes through the shared instance, keyed by the last server connected to, so
     * getSocialSettings returns it only while that server stays the same.
     */
    public static void loadSocialSettings() {
        String currentServer = pm.getLastPerformConnectionServer();
        sSocialSettings.loadIfNeed(currentServer);
    }

    public static ConferencePeerStorage getConferenceInterlocutors() {
        return sConferencePeerStorage;
    }

    public static SendContactsHelper getSendContactsHelper() {
        return sSendContactsHelper;
    }

    /**
     * Set semantics make adding the same id twice harmless, and removing an id that is absent does
     * nothing.
     */
    public static void contactAdded(String peerId) {
        mAddedContacts.add(peerId);
    }

    public static void contactRemoved(String peerId) {
        mAddedContacts.remove(peerId);
    }

    public static boolean isContactAdded(String peerId) {
        return mAddedContacts.contains(peerId);
    }

    /**
     * UNKNOWN is the state before the app learns whether autologin exists.
     */
    private enum ProfileAutologinState {
        UNKNOWN,
        AVAILABLE,
        NOT_AVAILABLE
    }
}
