/*
 * Handles notification-clearing intents on IntentService's worker thread, one at a time. For a
 * call action, it clears call status-bar notifications through the call history manager. For a
 * chat action, it downgrades chat history rows from APP_AND_STATUS_BAR to APP visibility through
 * the content resolver. Every intent ends with an EventNotificationStateChanged post on the
 * default EventBus, including intents with a missing or unrecognized action.
 */
package com.vc.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.vc.app.App;
import com.vc.data.db.CallsHistoryDatabaseManager;
import com.vc.data.enums.NotifyVisibilityType;
import com.vc.intent.CustomIntent;
import com.vc.intent.EventNotificationStateChanged;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

public class CleanerService extends IntentService {
    private final static String TAG = CleanerService.class.getSimpleName();

    /**
     * Android instantiates the service through this no-argument constructor, which uses TAG as the
     * worker thread name.
     */
    public CleanerService() {
        super(TAG);
    }

    public CleanerService(String name) {
        super(name);
        if (App.getConfig().isDebug) {
            Log.i(TAG, "name = " + name);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (App.getConfig().isDebug) {
            Log.i(TAG, "onHandleIntent. clear notifications");
        }
        String action = intent.getAction();
        // A null action is only logged; control still reaches the event post below.
        if (action == null) {
            Log.e(TAG, "onHandleIntent. No action");
        } else if (action.equals(CustomIntent.ACTION_CLEAR_NEW_CONTACT_NOTIFICATION_ROW)) {
            // nothing to clear for new contact rows
        } else if (action.equals(CustomIntent.ACTION_CLEAR_CALL_NOTIFICATION_ROW)) {
            new CallsHistoryDatabaseManager().clearCallStatusBarNotifications();
        } else if (action.equals(CustomIntent.ACTION_CLEAR_CHAT_NOTIFICATION_ROW)) {
            ContentResolver resolver = getContentResolver();
            ContentValues values = new ContentValues();
            // The new value is APP, and the selection argument limits the update to rows whose
            // notify_type is currently APP_AND_STATUS_BAR.
            values.put("notify_type", NotifyVisibilityType.APP.toInt());
            String[] selectionArgs = { String.valueOf(NotifyVisibilityType.APP_AND_STATUS_BAR.toInt())
            };
            try {

                // The URI comes from a string resource formatted with the package name and
                // "chat_history"; an IllegalArgumentException from the update is printed and
                // swallowed, and the event is still posted.
                resolver.update(Uri.parse(getString(R.string.uri_content_chat, getPackageName(),
                        "chat_history")), values, "notify_type = ?", selectionArgs);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
        EventBus.getDefault().post(new EventNotificationStateChanged());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (App.getConfig().isDebug) {
            Log.d(TAG, "onDestroy");
        }
    }
}
