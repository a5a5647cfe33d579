/*
 * Reacts to three broadcast actions and ignores all others: boot completed, this app's package
 * being replaced, and a custom delete action. On boot it starts the keep-alive service and
 * refreshes the app-state notification, but only when the autorun preference allows it. After a
 * package replacement it always starts the service and refreshes the notification only if the
 * show-status preference is on. The delete action finishes the current call through the conference
 * manager.
 */
package com.vc.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.vc.app.App;
import com.vc.service.keepAliveService.PreOKeepAliveServiceWrapper;
import com.vc.videochat.R;

public class AutorunReceiver extends BroadcastReceiver
{
    private static final String TAG = "AutorunReceiver";

    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        final String action = intent.getAction();
        // Returning here matters because a switch on a null String throws NullPointerException.
        if(action == null)
            return;

        switch(action)
        {
            case Intent.ACTION_BOOT_COMPLETED:
                {
                    // Defaults to true, so autorun stays on until the user turns it off.
                    boolean run = PreferenceManager.getDefaultSharedPreferences(App.getAppContext())
                                                   .getBoolean(App.getAppContext().getString(R.string.pr_cb_key_autorun_app), true);
                    if(run)
                    {
                        PreOKeepAliveServiceWrapper.startService();

                        App.getManagers().getData().getNotificationsStorage().updateAppStateNotify();
                    }
                }
                break;
            case Intent.ACTION_MY_PACKAGE_REPLACED:
                // Started without any preference check, unlike the boot case.
                PreOKeepAliveServiceWrapper.startService();

                {
                    // Defaults to false, so the status notification is refreshed only when the
                    // user has turned it on.
                    boolean update_icon = PreferenceManager.getDefaultSharedPreferences(App.getAppContext())
                                                           .getBoolean(App.getAppContext().getString(R.string.pr_cb_key_show_notifications_status), false);
                    if(update_icon)
                        App.getManagers().getData().getNotificationsStorage().updateAppStateNotify();
                }
                break;
            case "com.vc.intent.delete_intent":
                App.getManagers().getAppLogic().getConferenceManager().finishCall();
                break;
        }
    }
}
