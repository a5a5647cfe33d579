/*
 * Starts a login through the engine and handles the engine's login and logout callbacks. loginUser
 * clears the stored own id and asks the engine to log in; if the engine accepted, it moves the
 * connection handler to the login-in-process state. The outcome arrives later in OnLoginResult,
 * which decodes the UTF-8 byte arrays, maps the number to LoginResult and decides success. Success
 * stores the id in the shared static reference and subscribes to status changes once, while
 * failure or OnLogout clears it. Each outcome is then posted on the EventBus and forwarded to the
 * TrueConfSDK listeners.
 */
package com.vc.jnilib.callbacks;

import android.text.TextUtils;
import android.util.Log;

import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.preference.PreferencesManager;
import com.vc.intent.EventLogin;
import com.vc.intent.EventLogout;
import com.vc.interfaces.IConnectionChangesHandler;
import com.vc.jnilib.convention.IClassRegisterTag;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.model.OnStatusChangeSubscription;
import com.vc.utils.txt.FormatHelper;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicReference;

public class LoginCallback implements IClassRegisterTag
{
	private static final String TAG = LoginCallback.class.getSimpleName();

	/**
	 * Own id of the logged-in user, "" while logged out or while a login is pending; held in an
	 * AtomicReference so that the static value is read and written atomically across threads.
	 */
	private static final AtomicReference<String> sMyId = new AtomicReference<>("");

	public enum LoginResult
	{
		SILENT_REJECT_LOGIN(0),
		USER_DISABLED(1),
		ACCESS_DENIED(2),
		LICENSE_USER_LIMIT(3),
		INVALID_CLIENT_TYPE(4),
		USER_LOGGEDIN_OK(5),
		USER_ALREADY_LOGGEDIN(6),
		NO_USER_LOGGEDIN(7);

		private final int value;

		LoginResult(int value)
		{
			this.value = value;
		}

		public int toInt()
		{
			return value;
		}
	}

	/**
	 * enableAutoLogin is the engine's sendRegId flag (keep the login cookie for autologin).
	 * Returns true when the engine accepted the request; the result follows with OnLoginResult.
	 */
	public static boolean loginUser(String login, String password, boolean encryptPassword, boolean enableAutoLogin)
	{
		resetMyId();
		final boolean started = getJniManager().LoginUser(login, password, encryptPassword, enableAutoLogin);
		Log.i(TAG, "loginUser " + login + " encrypt " + encryptPassword + " autologin " + enableAutoLogin + " started " + started);
		if (started)
		{
			getConnectionChangesHandler().toLoginInProcessState();
		}
		return started;
	}

	public static void resetMyId()
	{
		sMyId.set("");
	}

	/** userIdBytes: own id (login@server), empty on failure; result: a LoginResult value; cookie and uid may be empty. */
	public void OnLoginResult(byte[] userIdBytes, int result, byte[] cookieBytes, byte[] uidBytes)
	{
		final String userId = FormatHelper.fromUTF8(userIdBytes);
		final String cookie = FormatHelper.fromUTF8(cookieBytes);
		final String uid = FormatHelper.fromUTF8(uidBytes);
		final LoginResult loginResult = getLoginResult(result);
		// Both accepted results count only with a non-empty id. For example, result 6 with id ""
		// fails, and an unknown number maps to null and fails as well.
		final boolean success = (loginResult == LoginResult.USER_LOGGEDIN_OK || loginResult == LoginResult.USER_ALREADY_LOGGEDIN)
				&& !TextUtils.isEmpty(userId);
		Log.i(TAG, "OnLoginResult id = " + userId + " result = " + result + " (" + loginResult + ") success = " + success);

		if (success)
		{
			sMyId.set(userId);
			getConnectionChangesHandler().toLoggedInState();
			// one subscription per process: it stays registered when the SDK is stopped without a logout
			if (!EventBus.getDefault().isRegistered(OnStatusChangeSubscription.getInstance()))
			{
				OnStatusChangeSubscription.getInstance().subscribe();
			}
		}
		else
		{
			resetMyId();
			getConnectionChangesHandler().toLoginNotCompletedState();
		}
		// An unknown result number maps to null and is not passed on to the autologin handling.
		if (loginResult != null)
		{
			MyProfile.handleAutologinResult(loginResult);
		}

		EventBus.getDefault().post(new EventLogin(userId, result, cookie, uid));
		TrueConfSDK.getInstance().onLogin(success, userId);
	}

	public void OnLogout(int cause)
	{
		Log.i(TAG, "OnLogout id = " + sMyId.get() + " cause = " + cause);
		resetMyId();
		OnStatusChangeSubscription.getInstance().unsubscribe();
		new PreferencesManager(App.getAppContext()).putLogoutCause(cause);
		getConnectionChangesHandler().toLoginNotCompletedState();

		EventBus.getDefault().post(new EventLogout());
		TrueConfSDK.getInstance().onLogout();
	}

	/**
	 * Linear search over the eight values; any number outside 0..7 returns null.
	 */
	private static LoginResult getLoginResult(int result)
	{
		for (LoginResult loginResult : LoginResult.values())
		{
			if (loginResult.toInt() == result)
			{
				return loginResult;
			}
		}
		return null;
	}

	private static JniMethodConvention getJniManager()
	{
		return App.getManagers().getAppLogic().getJniManager();
	}

	private static IConnectionChangesHandler getConnectionChangesHandler()
	{
		return App.getManagers().getAppLogic().getConnectionChangesHandler();
	}

	@Override
	public String getTag()
	{
		// The engine finds this object by this tag, so the string has to match what the engine
		// looks up.
		return "com.trueconf.videochat.VSJActivityLoginHelper";
	}
}
