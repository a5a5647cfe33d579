/*
 * Tracks the app's status-bar notifications by kind and cancels them, either singly or all
 * together. Each kind keeps a NotifyHelper holder; clearing a kind cancels the holder's id through
 * NotifyHelper and then nulls the field. The app-state notification has no holder and is cancelled
 * by its fixed id through the system NotificationManager. updateAppStateNotify reads the call
 * state from the conference manager and starts ringing for an incoming call while the app is in
 * the background on newer systems. The lifecycle methods and updateAutologinFailedNotify have
 * empty bodies.
 */
package com.vc.data;

import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.vc.app.App;
import com.vc.data.chat.ChatMessage;
import com.vc.data.enums.AppLoginState;
import com.vc.data.preference.PreferencesManager;
import com.vc.gui.activities.Call;
import com.vc.intent.CustomIntent;
import com.vc.interfaces.IConferenceManager;
import com.vc.interfaces.IConnectionChangesHandler;
import com.vc.interfaces.INotificationsStorage;
import com.vc.interfaces.StatusBarResources;
import com.vc.model.ConferenceManager;
import com.vc.model.NotifyHelper;
import com.vc.service.CleanerService;
import com.vc.tasks.DecodeAvatarTask;
import com.vc.utils.OsVersionInfo;
import com.vc.videochat.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Extends ContextWrapper so that getString, getResources and getSystemService resolve against the
 * application context given to the constructor.
 */
public class NotificationsStorage extends ContextWrapper implements INotificationsStorage {

    public static final String NOTIFICATION_TYPE_INCOMING_CALL = "notification_type_incoming_call";
    public static final String NOTIFICATION_TYPE_CHAT = "notification_type_chat";
    public static final String EXTRA_NOTIFICATION_ID = "notificationId";
    /**
     * The values 0 and 2 match Android's default and maximum notification priority levels; the
     * maximum level is the one that allows a heads-up display.
     */
    public static final int    NORMAL_NOTIFICATION_PRIORITY = 0;
    public static final int    HEADS_UP_NOTIFICATION_PRIORITY = 2;

    public final static String ACTION_REJECT = "action_reject";
    public final static String ACTION_ANSWER = "action_answer";

    public static final String NOTIFICATION_ACTION_APP_STATUS = "notification_action_app_status";
    public static final String NOTIFICATION_TYPE_APP_STATUS = "notification_tpe_app_status";

    private static final String TAG = "NotificationsStorage";
    private static final boolean PRINT_LOG = false;
    private final NotifyHelper notifHelper = NotifyHelper.getInstance();
    private Handler mHandler;
    /**
     * Holds chat ids for group messages and interlocutor ids for one-to-one messages;
     * filterBlockedChatPeerId drops any message whose id is in this set.
     */
    private Set<String> mBlockedChatNotifyIds = new HashSet<String>();

    /**
     * Each holder refers to the notification currently tracked for one kind, and null means none
     * is tracked. Its id is what gets cancelled, and updatePeerAddedNotify reads its tag.
     */
    private NotifyHelper.NotifyEventHolder callHistoryNotify;
    private NotifyHelper.NotifyEventHolder logoutNotify;
    private NotifyHelper.NotifyEventHolder receiveCallCameBackNotify;
    private NotifyHelper.NotifyEventHolder placeCallCameBackNotify;
    private NotifyHelper.NotifyEventHolder chatNotify;
    private NotifyHelper.NotifyEventHolder sentMessagesNotify;
    private NotifyHelper.NotifyEventHolder addedContactsNotify;

    public static final String NOTIFICATION_TYPE_NORMAL = "notification_type_normal";
    public static final String NOTIFICATION_TYPE_PUSH = "notification_type_push";

    /**
     * Fixed id under which the app-state notification is cancelled in stopAppStateNotify.
     */
    public static final int appStateNotificationId = 100000;

    public static final String NOTIFICATION_ACTION_TYPE_CALL_BACK = "action_call_back";
    public static final String NOTIFICATION_ACTION_TYPE_MESSAGE = "action_mesage";
    /**
     * This has the same string value as NOTIFICATION_TYPE_INCOMING_CALL, so the two constants
     * compare equal.
     */
    public static final String NOTIFICATION_ACTION_TYPE_INCOMING_CALL = "notification_type_incoming_call";
    public static final String NOTIFICATION_ACTION_TYPE_INCOMING_CALL_FAKE = "notification_type_incoming_call_fake";

    /**
     * These flags are static, so every instance and caller shares them.
     */
    public static boolean isHeadsUp = true;
    public static boolean onNotificationBackStackBehavior = false;

    /**
     * Only LOGOUT, PLACE_CALL_CAME_BACK, RECEIVE_CALL_CAME_BACK and APP_STATE have a case in
     * clearNotify; the other values fall to its default and cancel nothing.
     */
    public enum NotifyType {
        PLACE_CALL_CAME_BACK,
        RECEIVE_CALL_CAME_BACK,
        CALL_HISTORY,
        LOGOUT,
        REJECTED_CALL_CAME_BACK,
        APP_STATE,
        AUTOLOGIN_FAILED,
        NEW_CONTACTS_ADDED
    }

    public NotificationsStorage() {
        super(App.getAppContext());
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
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
    public void updateAutologinFailedNotify() {
    }

    /**
     * Returns the peer's avatar scaled to the system large-icon size. It returns null before
     * Honeycomb or when peerId is null or empty.
     */
    public static Bitmap getPeerNotifyBigIcon(String peerId) {
        if (OsVersionInfo.hasHoneycomb() && peerId != null && !peerId.isEmpty()) {
            int height = App.getAppContext().getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
            int width = App.getAppContext().getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
            return DecodeAvatarTask.getAvatarByPeerId(peerId, width, height, true);
        }
        return null;
    }

    /**
     * When the notification is dismissed, this intent goes to CleanerService with the call-row
     * clear action.
     */
    public  Intent getCallNotifyDeleteIntent() {
        Intent intent = new Intent(App.getAppContext(), CleanerService.class);
        intent.setAction(CustomIntent.ACTION_CLEAR_CALL_NOTIFICATION_ROW);
        return intent;
    }

    private Intent getChatNotifyDeleteIntent() {
        Intent intent = new Intent(App.getAppContext(), CleanerService.class);
        intent.setAction(CustomIntent.ACTION_CLEAR_CHAT_NOTIFICATION_ROW);
        return intent;
    }

    private Intent getNewContactNotifyDeleteIntent() {
        Intent intent = new Intent(App.getAppContext(), CleanerService.class);
        intent.setAction(CustomIntent.ACTION_CLEAR_NEW_CONTACT_NOTIFICATION_ROW);
        return intent;
    }

    /**
     * Looks the conference manager up on every call instead of caching it, so it always reflects
     * the current app logic.
     */
    private IConferenceManager getConferenceManager() {
        return App.getManagers().getAppLogic().getConferenceManager();
    }

    private int getIconId(final StatusBarResources.StatusBarResource statusBarResource) {
        return App.getGuiHelper().getStatusBarResources().getIconId(statusBarResource);
    }

    private int getBigIconId(final StatusBarResources.StatusBarResource statusBarResource) {
        return App.getGuiHelper().getStatusBarResources().getBigIconId(statusBarResource);
    }

    /**
     * Null-safe, so callers can pass a field that was never set.
     */
    private void clear(NotifyHelper.NotifyEventHolder holder) {
        if(holder != null) {
            notifHelper.cancelNotification(holder.id);
        }
    }

    /**
     * clearNotify(APP_STATE) already calls stopAppStateNotify, so the app-state id is cancelled
     * twice; cancelling an id that is no longer shown has no effect.
     */
    @Override
    public void clearAll() {
        clearAllCallHistoryNotify();
        clearNotify(NotifyType.RECEIVE_CALL_CAME_BACK);
        clearNotify(NotifyType.PLACE_CALL_CAME_BACK);
        clearNotify(NotifyType.APP_STATE);
        stopAppStateNotify();
        clearNotify(NotifyType.LOGOUT);
        clearChatNotify();
        clearPeerAddedNotify();
        clearSentMessagesNotify();
    }

    @Override
    public void updateAppStateNotify() {
        PreferencesManager preferencesManager = new PreferencesManager(this);
        IConferenceManager conferenceManager = App.getManagers().getAppLogic().getConferenceManager();
        preferencesManager.isShowAppStatus();
        boolean isConference = conferenceManager.isConference();
        // Fake calls count the same as real calls in both directions.
        boolean isPlaceCall = conferenceManager.isPlaceCall() || conferenceManager.isPlaceFakeCall();
        boolean isReceiveCall = conferenceManager.isReceiveCall() || conferenceManager.isReceiveFakeCall();
        if (isConference || isPlaceCall || isReceiveCall) {
            boolean isConferenceRoomCreated = Call.STATE_CONFERENCE_ROOM_CREATED;
            if (isReceiveCall) {
                // Because && binds tighter than ||, this reads as Android Q or later, or a MIUI
                // device on Oreo or later.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || App.getDevPreset().isMIUI() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Ringing is started here only while the app is not in the foreground.
                    if (App.isAppForeground() == false) {
                        App.getManagers().getAppLogic().getConferenceManager().startRinging();
                    }
                }
            } else {
                // For a conference or an outgoing call, this resets the static joining flag.
                if (ConferenceManager.STATE_JOINING_TO_CONFERENCE) {
                    ConferenceManager.STATE_JOINING_TO_CONFERENCE = false;
                }
            }
        }
    }

    @Override
    public void stopAppStateNotify() {
        // Uses the system service directly because the app-state notification has no holder for
        // NotifyHelper to cancel.
        NotificationManager notMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notMgr.cancel(appStateNotificationId);
    }

    /**
     * Mutates the list in place. During a conference it empties the list entirely. Otherwise group
     * messages are matched on chatId and one-to-one messages on interlocutor. With an empty
     * blocked set the list stays unchanged.
     */
    private void filterBlockedChatPeerId(List<ChatMessage> messages) {
        if (getConferenceManager().isConference()) {
            messages.clear();
        } else if (!mBlockedChatNotifyIds.isEmpty()) {
            // Removing through the iterator avoids the ConcurrentModificationException that
            // list.remove would cause inside this loop.
            Iterator<ChatMessage> itr = messages.iterator();
            while (itr.hasNext()) {
                ChatMessage msg = itr.next();
                if (msg.isMultiRecipient) {
                    if (mBlockedChatNotifyIds.contains(msg.chatId)) {
                        itr.remove();
                    }
                } else {
                    if (mBlockedChatNotifyIds.contains(msg.interlocutor)) {
                        itr.remove();
                    }
                }
            }
        }
    }

    /**
     * Counts of 5 or more use the second plural string and smaller counts use the first; for
     * example, 4 selects gcm_messages_title_1 and 5 selects gcm_messages_title_2, each formatted
     * with the count.
     */
    public String getBigContentTitleForMultipleMessages(int newMessageCount) {
        String title;
        if(newMessageCount >= 5)
            title = getString(R.string.gcm_messages_title_2, newMessageCount);
        else
            title = getString(R.string.gcm_messages_title_1, newMessageCount);
        return title;
    }

    @Override
    public void clearSentMessagesNotify() {
        clear(sentMessagesNotify);
        // Nulling the field after cancelling means the next update starts without a tracked
        // notification.
        sentMessagesNotify = null;
    }

    @Override
    public void clearChatNotify() {
        clear(chatNotify);
        chatNotify = null;
    }

    @Override
    public void clearPeerAddedNotify() {
        clear(addedContactsNotify);
        addedContactsNotify = null;
    }

    @Override
    public void clearAllCallHistoryNotify() {
        clear(callHistoryNotify);
        callHistoryNotify = null;
    }

    @Override
    public void clearNotify(final NotifyType type) {
        // For APP_STATE and the default case the holder stays null, so the final clear(holder)
        // does nothing.
        NotifyHelper.NotifyEventHolder holder = null;
        switch (type) {
            case LOGOUT:
                holder = logoutNotify;
                logoutNotify = null;
                break;
            case PLACE_CALL_CAME_BACK:
                holder = placeCallCameBackNotify;
                placeCallCameBackNotify = null;
                break;
            case RECEIVE_CALL_CAME_BACK:
                holder = receiveCallCameBackNotify;
                receiveCallCameBackNotify = null;
                break;
            case APP_STATE:
                stopAppStateNotify();
                break;
            default:
                break;
        }
        clear(holder);
    }

    @Override
    public void updatePeerAddedNotify(HashSet<String> contacts) {
        // If the app is not logged in, it returns at once and leaves any existing contact
        // notification as it is.
        if (getConnectionChangesHandler().getLoginState() != AppLoginState.LOGGED_IN) {
            return;
        }

        // Merges the contacts already stored in the holder's tag with the new ones, and the set
        // removes duplicates. The tag must be a HashSet of strings or the cast throws
        // ClassCastException, and a null contacts argument makes addAll throw
        // NullPointerException.
        HashSet<String> allContacts = new HashSet<String>();
        if (addedContactsNotify != null) {
            @SuppressWarnings("unchecked")
            HashSet<String> oldContacts = (HashSet<String>)addedContactsNotify.getTag();
            if (oldContacts != null) {
                allContacts.addAll(oldContacts);
            }
        }
        allContacts.addAll(contacts);

        // When both the old and the new sets are empty, the tracked notification is cancelled.
        if (allContacts.size() == 0) {
            clearPeerAddedNotify();
        } else {
            ArrayList<String> peers = new ArrayList<String>();
            peers.addAll(allContacts);
            List<String> displayNames = new ArrayList<String>();
            List<String> longNames = new ArrayList<String>();
            // Each line has the form added_contact text, a space, then the name. getDisplayName
            // throws if any peer has no name, which aborts the whole update.
            for (String peer : peers) {
                String displayName = getDisplayName(peer);
                longNames.add(getResources().getString(R.string.added_contact) + " " + displayName);
                displayNames.add(displayName);
            }
            // Only displayNames is sorted; longNames keeps the iteration order of the set.
            Collections.sort(displayNames);
        }
    }

    private IConnectionChangesHandler getConnectionChangesHandler() {
        return App.getManagers().getAppLogic().getConnectionChangesHandler();
    }

    /**
     * Throws IllegalArgumentException when the native layer returns a null or empty name instead
     * of returning a placeholder.
     */
    private String getDisplayName(String peerId) {
        String displayName = App.getManagers().getAppLogic().getJniManager().GetDisplayName(peerId);
        if (TextUtils.isEmpty(displayName)) {
            throw new IllegalArgumentException("displayName = " + displayName);
        }
        return displayName;
    }
}
