/*
 * A started, unbound service that the system recreates after killing the process, used to keep the
 * app alive in the background. A static check scans the running services for this class by name.
 * When the user swipes the app's task away, it stops the native transport and resets the saved
 * address book scroll position before passing the event to the superclass.
 */
package com.vc.service.keepAliveService;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.vc.app.App;
import com.vc.data.preference.PreferencesManager;
import com.vc.model.NetworkStateHandler;

import java.util.List;

/**
 * Sticky service that keeps the application running in background
 */

public class KeepAliveService extends Service {
	public static final String TAG_S = "KeepALive";
	public static final int NOTIFICATION_ID = 2236962; // id of notification
	
	/**
	 * Is service running at the moment
	 */
	public static boolean isServiceRunning() {
		ActivityManager manager = (ActivityManager) App.getAppContext().getSystemService(ACTIVITY_SERVICE);
		
		// Integer.MAX_VALUE requests every running service, so the match is never cut off by a
		// smaller limit. A null list counts as not running.
		List<ActivityManager.RunningServiceInfo> procInfos = manager.getRunningServices(Integer.MAX_VALUE);
        if (procInfos == null) {
            return false;
        }

        for (ActivityManager.RunningServiceInfo procInfo : procInfos) {
            if (procInfo.service.getClassName().equals(KeepAliveService.class.getName())) {
                return true;
            }
        }
        
		return false;
	}
	
	@Override
	public void onCreate() {
		Log.e(TAG_S, "KeepAliveService Started");
	}
	
	@Override
    public IBinder onBind(Intent intent) {
        return null;
    }
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY makes the system recreate the service after the process is killed, possibly
		// with a null intent. The intent is never read here.
		return START_STICKY;
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Log.e(TAG_S, "onTaskRemoved");
		NetworkStateHandler.getInstance().stopJniTransport();
        new PreferencesManager(App.getAppContext()).putAddressBookScrollPosition(0, 0);

        super.onTaskRemoved(rootIntent);
	}
	
	@Override
	public void onDestroy() {
		Log.e(TAG_S, "KeepAliveServiceDestroyed");
		
        super.onDestroy();
	}

}
