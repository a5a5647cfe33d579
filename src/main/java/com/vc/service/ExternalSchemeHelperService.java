/*
 * Takes a link's scheme-specific part and carries out what it asks: connect to a host, log in,
 * call a peer, join a conference, or open a chat or profile. parseCommandString splits the link
 * into commandsStore, and each action step removes the keys it has used. onStartCommand starts the
 * work based on the JNI FSM state at that moment. Later FSM, logout, peer-status and conference
 * events arrive through EventBus on the main thread and move the work on. All real work is queued
 * to CommandHandler on the main looper. stopServiceIfNeed ends the service once no connect, login,
 * id or action key is left and no peer wait is pending.
 */
package com.vc.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.AutoLoginType;
import com.vc.data.enums.ConnectionEvents;
import com.vc.data.enums.PeerStatus;
import com.vc.data.preference.PreferencesManager;
import com.vc.data.struct.Triple;
import com.vc.gui.dialogs.AlertGenerator;
import com.vc.gui.logic.actions.ContactActions;
import com.vc.intent.CustomIntent;
import com.vc.intent.EventCallRejected;
import com.vc.intent.EventConferenceFinish;
import com.vc.intent.EventConferenceResult;
import com.vc.intent.EventFSMStateChanged;
import com.vc.intent.EventLogout;
import com.vc.intent.EventPeerStatusUpdated;
import com.vc.intent.EventServerConnectionStateChanged;
import com.vc.intent.EventServerNotChanged;
import com.vc.jnilib.callbacks.LoginCallback;
import com.vc.model.ActivitySwitcher;
import com.vc.model.ServerConnectionStateHandler;
import com.vc.security.ManagersStorage;
import com.vc.utils.txt.AppName;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExternalSchemeHelperService extends Service {

	private static final String TAG = "ExternalSchemeHelperService";
	/**
	 * Private message codes that are queued to CommandHandler by this class.
	 */
	private static final int MSG_CONNECT_TO_SERVER = 0x70;
	private static final int MSG_LOGIN_USER = 0x71;
	private static final int MSG_JOIN_TO_CONFERENCE = 0x72;
	private static final int MSG_MAKE_CALL = 0x73;
	private static final int MSG_WAIT_USER_TIMEOUT = 0x74;
	private static final int MSG_START_CHAT = 0x78;
	private static final int MSG_START_PROFILE = 0x79;

	/**
	 * MSG_CANCEL_WAITING can be sent through the bound Messenger; it drops a pending wait timeout
	 * and posts STATUS_CANCEL.
	 */
	public static final int MSG_CANCEL_WAITING = 0x75;
	public static final int MSG_SERVICE_SHUT_DOWN = 0x76;
	public static final int MSG_SERVICE_DOES_NOT_SHUT_DOWN = 0x77;
	public static final int MSG_SERVICE_LOGIN_FILED = 0x78;

	// FSM states reported by the JNI manager
	private static final int OFFLINE_STATE = 0;
	private static final int ONLINE_STATE = 1;
	private static final int CONNECTED_STATE = 2;
	private static final int LOGGED_IN_STATE = 3;
	private static final int IN_CONFERENCE_STATE = 5;

	/**
	 * The templogin value is compared as a string, so only the exact value "1" turns temporary
	 * login on.
	 */
	private static final String TEMPLOGIN_ON = "1";
	private static final String TEMPLOGIN_OFF = "0";
	private static final String ID = "id";
	public static final  String COMMAND_PASSWORD = "password";
	public static final String COMMAND_LOGIN = "login";
	public static final String COMMAND_CONFERENCE = "conftype";
	public static final String COMMAND_HOST = "h";
	public static final String COMMAND_FORCE = "force";
	public static final String COMMAND_AUTOCLOSE = "autoclose";
	public static final String COMMAND_TEMPLOGIN = "templogin";
	public static final String COMMAND_ENCRYPT = "encrypt";
	public static final String COMMAND_DNS = "d";

	public static final String COMMAND_CONFERENCE_MULTI = "multi";
	/**
	 * As a Java literal this is backslash, c, backslash; it is put in front of the id to form the
	 * conference id for MSG_JOIN_TO_CONFERENCE.
	 */
	public static final String MULTY_CONFERENCE_PREFIX = "\\c\\";
	private static final String COMMAND_CONFERENCE_CALL = "hotquery";
	private static final String COMMAND_DO_ACTION = "do";
	private static final String COMMAND_DO_ACTION_CHAT = "chat";
	private static final String COMMAND_DO_ACTION_HISTORY = "history";
	private static final String COMMAND_DO_ACTION_PROFILE = "profile";
	private static final String COMMAND_DO_ACTION_BAN = "ban";
	private static final String COMMAND_DO_ACTION_UNBAN = "unban";
	private static final String COMMAND_DO_ACTION_ADD_TO_AB = "add_to_addressbook";
	private static final String COMMAND_DO_ACTION_REMOVE_FROM_AB = "remove_from_addressbook";

	private static final String ENCRYPT_ON = "1";
	private static final String ENCRYPT_OFF = "0";
	private static final boolean PRINT_LOG = true;

	/**
	 * Codes sent in EventConferenceResult: 0 when the conference finishes, 1 when the wait for a
	 * peer times out, 4 when waiting is cancelled.
	 */
	private static final int STATUS_COMPLETE = 0;
	private static final int STATUS_NON_COMPLETE = 1;
	private static final int STATUS_BUSY = 2;
	private static final int STATUS_CANCEL = 4;

	private final PreferencesManager preferencesManager = new PreferencesManager(App.getAppContext());
	/**
	 * Parsed link parameters keyed by name, with a bare segment stored under "id". Each action
	 * step removes the keys it has used, so what is left is the work still to do.
	 */
	private final Map<String, String> commandsStore = new HashMap<String, String>();
	private static boolean isReceived = false;
	/**
	 * Set after stopServiceIfNeed switches back to the server used before a temporary login; while
	 * it is set, the SDK transport reset on stop is skipped.
	 */
	private static boolean hasConnectToPreviosServer = false;

	/**
	 * These fields are static, so isServiceRunning and isTempLoginOn work without an instance,
	 * including from the static CommandHandler.
	 */
	private static boolean isRunnig = false;
	/**
	 * Key of the last command sent to the handler; it is only written to the log.
	 */
	private static String nowHandlingMsg = "";
	private static String tempLoginStatus = "0";
	private CommandHandler commandHandler;
	private Messenger serviceMessenger;
	/**
	 * Server to restore once a temporary-login session ends.
	 */
	private String previousServer;
	private String specificPart;
	private String id;
	/**
	 * Passed straight to sendMessageDelayed, so it is in milliseconds. A value of 0 means the call
	 * is placed at once, even if the peer is offline.
	 */
	private long waitUserTimeOut = 0;
	private boolean isSDK = true;
	/**
	 * Hosts from the last comma-separated h value. The head is the current target, and
	 * doConnectAction drops it when it is called with no host key.
	 */
	private List<String> hosts = new ArrayList<>();


	/**
	 * The value passed as sec ends up in waitUserTimeOut unchanged and is then used as a
	 * millisecond delay.
	 */
	public static Intent generateIntent(final Context context, final String schemePart, long sec){
		Intent intent = new Intent(context, ExternalSchemeHelperService.class);
		intent.putExtra(CustomIntent.EXTRA_SCHEME_SPECIFIC_PART, schemePart);
		intent.putExtra(CustomIntent.EXTRA_WAIT_CALL_TIME, sec);
		return intent;
	}

	/** The link as it may be logged: its password value is shown as ***. */
	public static String hidePassword(final String schemePart) {
		// Example: "login=a&password=x1&h=s" becomes "login=a&password=***&h=s". The match stops
		// at the next '&'.
		return schemePart.replaceAll("(" + COMMAND_PASSWORD + "=)[^&]*", "$1***");
	}

	@Override
	public void onCreate() {
		log("onCreate");

		// The handler runs on the main looper, the same thread as the onEventMainThread callbacks,
		// so queued actions and events run one after another.
		commandHandler = new CommandHandler(this, Looper.getMainLooper());
		serviceMessenger = new Messenger(commandHandler);

		// Needed for the onEventMainThread handlers below; onDestroy undoes it.
		EventBus.getDefault().register(this);
		isRunnig = true;
		isReceived = false;
		isSDK = getResources().getBoolean(R.bool.is_sdk);

		nowHandlingMsg = "";

	}

	@Override
	public IBinder onBind(Intent intent) {
		// Clients that bind get a Messenger to CommandHandler and can send it MSG_CANCEL_WAITING.
		return serviceMessenger.getBinder();
	}

	@Override
	public void onRebind(Intent intent) {

	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes later binds go to onRebind instead of onBind.
		return true;
	}

	@Override
	public void onDestroy() {
		log("onDestroy");
		EventBus.getDefault().unregister(this);
		isRunnig = false;
		isReceived = true;
		nowHandlingMsg = "";
	}

	public static boolean isServiceRunning(){
		return isRunnig;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start with no scheme part only checks whether the service can stop.
		if (intent.getStringExtra(CustomIntent.EXTRA_SCHEME_SPECIFIC_PART) == null) {
			stopServiceIfNeed();
			return START_NOT_STICKY;
		}

		final String schemeSpecificPart = intent.getStringExtra(CustomIntent.EXTRA_SCHEME_SPECIFIC_PART);
		log("onStartCommand SchemePart " + hidePassword(schemeSpecificPart));
		// parseIntent must run first because parseCommandString reads specificPart. commandsStore
		// is not cleared here, so keys left from an earlier start are merged with the new ones.
		parseIntent(intent);
		parseCommandString(specificPart);
		// The state is read only once here; later progress comes from EventFSMStateChanged.
		int appState = App.getManagers().getAppLogic().getJniManager().GetFSMState();
		log("onStartCommand [ AppState "+appState+" ]");
		processAppCurrentState(appState);
		return START_NOT_STICKY;
	}

	private void parseIntent(final Intent intent) {
		specificPart = intent.getStringExtra(CustomIntent.EXTRA_SCHEME_SPECIFIC_PART);
		waitUserTimeOut = intent.getLongExtra(CustomIntent.EXTRA_WAIT_CALL_TIME, 0);
	}

	private void processAppCurrentState(int appState) {
		log("Process App state");
		// In OFFLINE and CONNECTED, a host key takes priority over login. In OFFLINE, the stop
		// check after ConnectLast still leaves the service running while any host, login, id or do
		// key remains.
		switch (appState) {
			case OFFLINE_STATE:
				if (hasHost())
					doConnectAction();
				else
					App.getManagers().getAppLogic().getJniManager().ConnectLast();
				stopServiceIfNeed();
				break;
			case ONLINE_STATE:
				log("Start connect to server");
				if (hasHost())
					doConnectAction();
				break;
			case CONNECTED_STATE:
				if (hasHost())
					doConnectAction();
				else
					doLoginAction();
				break;
			case LOGGED_IN_STATE:
				// When logged in, a store with no force key goes straight to the call or
				// address-book step. With force, the store logs out first and keeps the remaining
				// keys for the state-change handlers.
				if (commandsStore.size() == 0) {
					doLoginAction();
				} else {
					if (!hasForce()) {
						if (hasConference() || hasAbAction()) {
							// Both steps are called, but only one acts: doConferenceAction skips
							// when a do key exists, and doAbAction runs only when one does.
							doConferenceAction();
							doAbAction();
						} else
							stopServiceIfNeed();
					} else {
						// Removed before logout so the next pass through LOGGED_IN_STATE does not
						// log out again.
						commandsStore.remove("force");
						if (isTempLoginOn())
							App.getManagers().getAppLogic().getJniManager().Logout(true);
						else
							App.getManagers().getAppLogic().getJniManager().Logout(false);
					}
				}
				break;
			case IN_CONFERENCE_STATE:
				log("App in conference");
				break;
		}
	}

	private void parseCommandString(String schemeSpecificPart) {
		// Example: "alice?h=a,b&force=1" becomes the segments "alice" (stored under id), "h=a,b"
		// and "force=1". A segment whose value contains '=' splits into three parts and is
		// dropped, and empty segments are skipped. For duplicate keys the last one wins.
		String removeHead = schemeSpecificPart.replaceAll("trueconf:", "");
		removeHead = removeHead.replaceAll("visicall:", "");
		String replaceQuestion = removeHead.replaceAll("\\?", "&");
		String[] commandArray = replaceQuestion.split("&");
		log("parseCommandString: CommandArray Length " + commandArray.length);
		for (String command : commandArray) {
			String[] params = command.split("=");
			log("parseCommandString: Params Length " + params.length);
			if (params.length == 1) {
				if (!TextUtils.isEmpty(params[0]))
					commandsStore.put(ID, decodeUrlValue(params[0]));
			} else if (params.length == 2) {
				// Values are decoded after splitting, so an encoded & or = inside a value is kept.
				commandsStore.put(params[0], decodeUrlValue(params[1]));
			}
		}
		// tempLoginStatus is static, so it keeps its value after this service stops until a link
		// or stopServiceIfNeed changes it.
		if (commandsStore.containsKey(COMMAND_TEMPLOGIN))
			tempLoginStatus = commandsStore.get(COMMAND_TEMPLOGIN);

		// With cookie auto-login and no force, the credentials and host are dropped so the saved
		// session is used.
		if (!commandsStore.containsKey(COMMAND_FORCE) && App.getManagers().getAppLogic().getJniManager().GetAutoLoginType() == AutoLoginType.COOKIE) {
			commandsStore.remove(COMMAND_LOGIN);
			commandsStore.remove(COMMAND_PASSWORD);
			commandsStore.remove(COMMAND_HOST);
		}
	}

	private String decodeUrlValue(String value){
		try {
			// URLDecoder also turns '+' into a space. On the exception the raw value is returned,
			// although UTF-8 is always available.
			value = URLDecoder.decode(value,"UTF-8");
		} catch (UnsupportedEncodingException e) {

		}
		return value;
	}

	private void doConnectAction() {
		Log.d(TAG, "doConnectAction: StoreSize: " + commandsStore.size() + " Store: " + commandsStore.keySet());

		// The status was already captured during parsing, so the key itself is no longer needed.
		if (commandsStore.containsKey(COMMAND_TEMPLOGIN)) {
			Log.d(TAG, "TempLoginStatus " + tempLoginStatus);
			commandsStore.remove(COMMAND_TEMPLOGIN);
		}

		// A d key is removed and this call returns without connecting. Any host key stays for a
		// later call.
		if (commandsStore.containsKey(COMMAND_DNS)){
			commandsStore.remove(COMMAND_DNS);
			return;
		}

		// A null host can get here when stopServiceIfNeed puts back a previousServer that was
		// never set. Removing it sends the call down the next-host path.
		if (commandsStore.containsKey(COMMAND_HOST) && commandsStore.get(COMMAND_HOST) == null)
			commandsStore.remove(COMMAND_HOST);

		if (commandsStore.containsKey(COMMAND_HOST)) {
			// With temporary login, the server saved before the new one replaces it is kept so it
			// can be restored later.
			if (isTempLoginOn()) {
				previousServer = preferencesManager.getServerIp();
				log("TL = ON Previous Server " + previousServer);
			} else {
				previousServer = commandsStore.get(COMMAND_HOST);
				log("TL = OFF Current server " + previousServer);
			}
			// Example: "a,b" gives hosts [a, b], and a is stored as the server IP. The full string
			// goes in the message, but the handler only checks whether it is empty.
			String[] hosts = commandsStore.get(COMMAND_HOST).split(",");

			this.hosts.clear();
			for (int i = 0; i < hosts.length; i++)
				this.hosts.add(hosts[i]);

			preferencesManager.putServerIp(this.hosts.get(0));
			commandHandler.obtainAndSend(MSG_CONNECT_TO_SERVER, commandsStore.get(COMMAND_HOST));
			log("Remove Host");
			commandsStore.remove(COMMAND_HOST);
			nowHandlingMsg = COMMAND_HOST;
			hasConnectToPreviosServer = false;
			return;
		}

		// no host given: move on to the next host of the earlier list
		if (!hosts.isEmpty())
			hosts.remove(0);

		// Example: with hosts [a, b], a call with no host key drops a and connects to b. The next
		// such call drops b and sends nothing.
		if (hosts.size() > 0){
			preferencesManager.putServerIp(this.hosts.get(0));
			commandHandler.obtainAndSend(MSG_CONNECT_TO_SERVER, this.hosts.get(0));
		}

	}

	private void doLoginAction() {
		// Both keys must be present. encrypt defaults to true, and any value other than "1" makes
		// it false.
		if (commandsStore.containsKey(COMMAND_LOGIN) && commandsStore.containsKey(COMMAND_PASSWORD)) {
			String login = commandsStore.get(COMMAND_LOGIN);
			String password = commandsStore.get(COMMAND_PASSWORD);
			boolean isEncrypt = true;
			if (commandsStore.containsKey(COMMAND_ENCRYPT)) {
				isEncrypt = commandsStore.get(COMMAND_ENCRYPT).equals("1");
				commandsStore.remove(COMMAND_ENCRYPT);
			}
			// If login or password is empty, they stay in the store, so hasLogin keeps the service
			// running.
			if (!TextUtils.isEmpty(login) && !TextUtils.isEmpty(password)) {
				Triple<String, String, Boolean> triple = new Triple<>(login, password, isEncrypt);
				commandHandler.obtainAndSend(MSG_LOGIN_USER, triple);
				log("Remove Login and Pass");
				commandsStore.remove(COMMAND_LOGIN);
				commandsStore.remove(COMMAND_PASSWORD);
				nowHandlingMsg = COMMAND_LOGIN;
				log("Remove Login and Pass. Marker is " + nowHandlingMsg);
			}
		}
		log("Login and Pass is empty. Marker is " + nowHandlingMsg);
	}

	private void doConferenceAction() {
		if (!commandsStore.containsKey(COMMAND_DO_ACTION)) {
			// A plain id is called at once if the peer is online or no wait time was given.
			// Otherwise a timeout is scheduled, and EventPeerStatusUpdated can place the call
			// earlier. Example: with a wait of 30000 and the peer offline, the call waits up to 30
			// s for the peer to come online.
			if (commandsStore.containsKey(ID) && !commandsStore.containsKey(COMMAND_CONFERENCE)) {
				int status = App.getManagers().getAppLogic().getJniManager().GetStatus(commandsStore.get(ID));
				id = commandsStore.get(ID);
				Log.d(TAG, "PeerID " + id  + " Status " + status);
				if ((status != PeerStatus.ONLINE.toInt() && waitUserTimeOut == 0) || status == PeerStatus.ONLINE.toInt())
					commandHandler.obtainAndSend(MSG_MAKE_CALL, id);
				else {
					log("Wait time " + waitUserTimeOut);
					Message msg = commandHandler.obtainMessage(MSG_WAIT_USER_TIMEOUT);
					commandHandler.sendMessageDelayed(msg, waitUserTimeOut);
				}
				commandsStore.remove(ID);
			} else if (commandsStore.containsKey(COMMAND_CONFERENCE)) {
				String confType = commandsStore.get(COMMAND_CONFERENCE);
				// hotquery checks the MULTIHOST status instead of ONLINE. multi joins the prefixed
				// conference id. Any other conftype only has its keys removed.
				if (!TextUtils.isEmpty(confType) && confType.equals(COMMAND_CONFERENCE_CALL)) {
					int status = App.getManagers().getAppLogic().getJniManager().GetStatus(commandsStore.get(ID));
					id = commandsStore.get(ID);
					Log.d(TAG, "PeerID " + id  + " Status " + status);
					if ((status != PeerStatus.MULTIHOST.toInt() && waitUserTimeOut == 0) || status == PeerStatus.MULTIHOST.toInt())
						commandHandler.obtainAndSend(MSG_MAKE_CALL, id);
					else {
						log("Wait time " + waitUserTimeOut);
						Message msg = commandHandler.obtainMessage(MSG_WAIT_USER_TIMEOUT);
						commandHandler.sendMessageDelayed(msg, waitUserTimeOut);
					}
				}
				if (!TextUtils.isEmpty(confType) && confType.equals(COMMAND_CONFERENCE_MULTI))
					commandHandler.obtainAndSend(MSG_JOIN_TO_CONFERENCE, MULTY_CONFERENCE_PREFIX + commandsStore.get(ID));
				commandsStore.remove(COMMAND_CONFERENCE);
				commandsStore.remove(ID);
				nowHandlingMsg = COMMAND_CONFERENCE;
			}
		}
	}

	private void doAbAction() {
		// chat and profile act on the id value. Address-book and ban actions clear the whole store
		// and show a toast. Unknown values are only removed.
		if (commandsStore.containsKey(COMMAND_DO_ACTION)) {
			String action = commandsStore.get(COMMAND_DO_ACTION);
			if (!TextUtils.isEmpty(action)){
				if (action.equals(COMMAND_DO_ACTION_CHAT))
					startChat(commandsStore.get(ID));
				else if (action.equals(COMMAND_DO_ACTION_HISTORY))
					openCallHistory();
				else if (action.equals(COMMAND_DO_ACTION_PROFILE))
					showProfile(commandsStore.get(ID));
				else if (action.equals(COMMAND_DO_ACTION_ADD_TO_AB) ||action.equals(COMMAND_DO_ACTION_REMOVE_FROM_AB) || action.equals(COMMAND_DO_ACTION_BAN) || action.equals(COMMAND_DO_ACTION_UNBAN))
					unexpectedAction();
			}
			commandsStore.remove(COMMAND_DO_ACTION);
			commandsStore.remove(ID);
		}
	}

	private boolean hasLogin() {
		return commandsStore.containsKey(COMMAND_LOGIN) && commandsStore.containsKey(COMMAND_PASSWORD);
	}

	private boolean hasHost() {
		return commandsStore.containsKey(COMMAND_HOST);
	}

	private boolean hasForce() {
		return commandsStore.containsKey(COMMAND_FORCE);
	}

	/**
	 * True whenever an id exists, whatever the conftype.
	 */
	private boolean hasConference() {
		return commandsStore.containsKey(ID);
	}

	private boolean hasAbAction() {
		return commandsStore.containsKey(COMMAND_DO_ACTION);
	}

	private void openCallHistory (){
	}

	private void startChat(String name) {
		commandHandler.obtainAndSend(MSG_START_CHAT, name);
	}

	private void showProfile(String profile) {
		commandHandler.obtainAndSend(MSG_START_PROFILE, profile);
	}

	public static boolean isTempLoginOn() {
		return tempLoginStatus.equals(TEMPLOGIN_ON);
	}

	private void stopServiceIfNeed() {
		// A store holding only keys such as force or encrypt also counts as finished. A pending
		// wait timeout keeps the service alive.
		if (commandsStore.isEmpty() || !(hasHost() || hasLogin() || hasAbAction() || hasConference())) {
			if (commandHandler.isNeedWaitUser())
				return;
			if (isTempLoginOn()) {
				log("Put Previous server " + previousServer);
				// Temporary login is switched off first, so doConnectAction saves this host as
				// previousServer. The flag is set after that call, because doConnectAction resets
				// it when a host key is present.
				commandsStore.put(COMMAND_HOST, previousServer);
				tempLoginStatus = TEMPLOGIN_OFF;
				doConnectAction();
				hasConnectToPreviosServer = true;
			} else {
				// Resets the JNI transport and connection info when leaving unless the previous
				// server was just restored.
				if (isSDK && !hasConnectToPreviosServer) {
					log("IS_SDK");
					App.getManagers().getAppLogic().getCheckNetworkHelper().stopJniTransport();
					App.getManagers().getAppLogic().getConnectionChangesHandler().resetConnectionStates();
					App.getManagers().getAppLogic().getCheckNetworkHelper().setSdk(isSDK);
					App.getManagers().getAppLogic().getCheckNetworkHelper().refreshConnectionInfo(false);
				}
				notifyAndStopService(MSG_SERVICE_SHUT_DOWN);
			}
		}
	}

	private void notifyAndStopService(int msgCode) {
		log("CommandHandler " + commandHandler);
		commandHandler.obtainMessage(msgCode);
		log("ShutDownService");
		// onDestroy then clears the running flag and the marker.
		stopSelf();
	}

	private void notifyAndDontStop() {
		commandHandler.obtainMessage(MSG_SERVICE_DOES_NOT_SHUT_DOWN);
		log("Service is work");
	}

	private static void log(String message) {
		if (PRINT_LOG)
			Log.d(TAG, message);
	}

	/**
	 * EventBus picks these handlers by the onEventMainThread name and calls them on the main
	 * thread.
	 */
	public void onEventMainThread(EventServerConnectionStateChanged event) {
		log("connection event " + event.getConnectEvent());
		log("Is commandStore is empty " + commandsStore.isEmpty() + " " + commandsStore.keySet() );
		log("AppState from ServiceConnection " + App.getManagers().getAppLogic().getJniManager().GetFSMState());
		log("Marker " + nowHandlingMsg);

		if (event.getConnectEvent().equals(ConnectionEvents.SERVER_UNAVAILABLE) ||
				event.getConnectEvent().equals(ConnectionEvents.LOGIN_FILED))
			commandHandler.obtainMessage(MSG_SERVICE_LOGIN_FILED);
	}

	public void onEventMainThread(EventServerNotChanged event) {
		log("EventServerNotChanged");
		// Login comes first, then the call or join, then the address-book action;
		// stopServiceIfNeed runs only when none of them applies.
		if (hasLogin()){
			doLoginAction();
			return;
		} else if (hasConference()) {
			// not logged in yet: the LOGGED_IN_STATE change places it
			if (App.getManagers().getAppLogic().getJniManager().GetFSMState() == LOGGED_IN_STATE)
				doConferenceAction();
			return;
		} else if (hasAbAction()){
			doAbAction();
			return;
		}
		stopServiceIfNeed();
	}

	private void unexpectedAction() {
		// The whole store is cleared so that the stop check below finds nothing left to do.
		commandsStore.clear();
		AlertGenerator.showToast(AppName.format(R.string.app_name_this_action_can_not_be_performed));
		stopServiceIfNeed();
	}

	public void onEventMainThread(EventFSMStateChanged event) {
		log("App state from CALLBACK " + event.getNewState());
		processAppStates(event.getNewState(), event.getOldState());
	}

	/**
	 * After a forced logout, the keys still waiting keep the service running.
	 */
	public void onEventMainThread(EventLogout event) {
		stopServiceIfNeed();
	}

	private void processAppStates(int newState, int oldState) {
		log("ProcessAppState state = " + newState);
		log("Marker " + nowHandlingMsg);
		switch (newState) {
			case CONNECTED_STATE:
				log("Is autologin " + MyProfile.isAutologinAvailable());
				try {
					// This sleep blocks the main thread for 300 ms before the connect or login
					// step.
					Thread.sleep(300);
				} catch (InterruptedException e) {
				}
				if (hasHost())
					doConnectAction();
				else
					doLoginAction();
				stopServiceIfNeed();
				break;
			case ONLINE_STATE:
				log("Start connect to server");
				// Called even with no host key; in that case it moves on to the next host in the
				// list.
				doConnectAction();
				break;

			case LOGGED_IN_STATE:
				// transitions coming from state 6 are ignored
				if (oldState != 6) {
					if (hasConference())
						doConferenceAction();
					else if (hasAbAction())
						doAbAction();
					else
						stopServiceIfNeed();
				}
				break;
		}
	}

	public void onEventMainThread(EventPeerStatusUpdated event) {
		log("EventPeerStatusUpdated: peerID " + event.getPeerId() + " Status " +
				App.getManagers().getAppLogic().getJniManager().GetStatus(event.getPeerId()));
		// The pending-timeout check comes before id is compared. Once the awaited peer is online,
		// the timeout is cancelled and the call is placed.
		if (commandHandler.isNeedWaitUser() && id.equals(event.getPeerId())) {
			if (App.getManagers().getAppLogic().getJniManager().GetStatus(id) == PeerStatus.ONLINE.toInt() ) {
				commandHandler.removeMessages(MSG_WAIT_USER_TIMEOUT);
				commandHandler.obtainAndSend(MSG_MAKE_CALL, id);
			}
		}
	}

	public void onEventMainThread(EventConferenceFinish event) {
		log("EventConferenceFinish");
		// STATUS_COMPLETE is posted before the stop check, and the marker is cleared afterwards.
		notifyAboutConferenceResult(STATUS_COMPLETE);
		stopServiceIfNeed();
		nowHandlingMsg = "";
	}

	private void notifyAboutConferenceResult(int peerCode) {
		EventBus.getDefault().post(new EventConferenceResult(peerCode));
	}

	public void onEventMainThread(EventCallRejected event) {
		stopServiceIfNeed();
	}

	/**
	 * Static, with a weak reference, so queued or delayed messages do not keep the service alive.
	 * The timeout handlers check it for null.
	 */
	private static final class CommandHandler extends Handler {

		private final WeakReference<ExternalSchemeHelperService> serviceRef;

		public CommandHandler(final ExternalSchemeHelperService service, final Looper looper) {
			super(looper);
			serviceRef = new WeakReference<ExternalSchemeHelperService>(service);
		}

		public void obtainAndSend(final int what, final Object obj) {
			final Message message = obtainMessage(what);
			message.obj = obj;
			sendMessage( message );
		}

		/**
		 * The pending timeout message is itself the waiting state. Removing it, on cancel or when
		 * the peer comes online, ends the wait.
		 */
		public boolean isNeedWaitUser() {
			return hasMessages(MSG_WAIT_USER_TIMEOUT);
		}

		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "handleMessage: [what " + msg.what + " ]");
			final ExternalSchemeHelperService service = serviceRef.get();
			switch (msg.what) {
				case MSG_CONNECT_TO_SERVER:
					// The host text is not passed on here; doConnectAction has already stored the
					// first host with putServerIp.
					if (msg.obj == null || TextUtils.isEmpty((String)msg.obj))
						App.getManagers().getAppLogic().getJniManager().ConnectService();
					else
						ServerConnectionStateHandler.getInstance().updateServerConnection();
					break;
				case MSG_LOGIN_USER:
					Triple<String, String, Boolean> triple = (Triple<String, String, Boolean>)msg.obj;
					LoginCallback.resetMyId();
					// The last argument turns on the login cookie only when temporary login is
					// off.
					App.getManagers().getAppLogic().getJniManager().LoginUser(triple.first,triple.second,triple.third,!isTempLoginOn());
					Log.d(TAG, "handleMessage: Login user  " +
							"/nLogin " + triple.first +
							"/nPass ***" +
							"/nEncrypt " + triple.third +
							"/nEnable Cookie " +!isTempLoginOn());
					break;
				case MSG_JOIN_TO_CONFERENCE:
					try {
						// The sleep blocks the main looper for 1 s before the call starts.
						Thread.sleep(1000);
					} catch (InterruptedException e) {

					}
					ContactActions.makeCall(App.getAppContext(), (String)msg.obj, false, true, false);
					break;
				case MSG_MAKE_CALL:
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {

					}
					ContactActions.makeCall(App.getAppContext(), (String) msg.obj, false, false, false);
					break;
				case MSG_START_CHAT:
					// Opens the chat with the id from the link before bringing the chat screen to
					// the front in a new task.
					String chatTitle = App.getManagers().getAppLogic().getConferenceManager().getGroupChatName();
					ManagersStorage managersStorage = new ManagersStorage();
					managersStorage.getData().getChatDbManager().openChat(MyProfile.getMyId(), (String) msg.obj, "", chatTitle);
					Intent chatIntent = new Intent(App.getAppContext(), App.getActivity(ActivitySwitcher.ActivityType.CHAT));
					chatIntent.setFlags(chatIntent.getFlags() | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					App.getAppContext().startActivity(chatIntent);
					break;
				case MSG_START_PROFILE:
					Intent intent = new Intent(App.getAppContext(), App.getActivity(ActivitySwitcher.ActivityType.USER_PROFILE));
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra(CustomIntent.EXTRA_PEER_ID, msg.obj.toString());
					App.getAppContext().startActivity(intent);
					break;
				case MSG_WAIT_USER_TIMEOUT:
					log("Time out gone");
					// STATUS_NON_COMPLETE is posted even if the service is already gone.
					EventBus.getDefault().post(new EventConferenceResult(STATUS_NON_COMPLETE));
					if (service != null)
						service.stopServiceIfNeed();
					break;
				case MSG_CANCEL_WAITING:
					// Clears any wait that is still pending, then reports STATUS_CANCEL.
					Log.e(TAG, "Has MSG " + hasMessages(MSG_WAIT_USER_TIMEOUT));
					removeMessages(MSG_WAIT_USER_TIMEOUT);
					EventBus.getDefault().post(new EventConferenceResult(STATUS_CANCEL));
					if (service != null)
						service.stopServiceIfNeed();
					break;
			}
		}
	}
}
