/*
 * Routes runtime system broadcasts to the app's managers. Connectivity changes and screen unlock
 * refresh network info, battery actions go to the battery helper, and media buttons end the call.
 * USB attach and detach go to the video device manager. Clearing the incoming-call notification
 * tears down the current call. The receiver gets nothing until register() adds it to the
 * application context with the filter built at construction. unregister() undoes this and
 * tolerates being called when the receiver is not registered.
 */
package com.vc.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.CallState;
import com.vc.data.enums.CallTypes;
import com.vc.hwlib.video.VideoDeviceManager;
import com.vc.intent.CustomIntent;
import com.vc.intent.EventCallRejected;
import com.vc.intent.EventMissedCallUpdated;
import com.vc.intent.SystemActions;
import com.vc.interfaces.IConferenceManager;
import com.vc.interfaces.SimpleBroadcastReceiver;
import com.vc.utils.OsVersionInfo;

import de.greenrobot.event.EventBus;

public class RunTimeReceiver extends BroadcastReceiver implements SimpleBroadcastReceiver
{
    private static final String TAG = "RunTimeReceiver";
	private static final boolean PRINT_LOG = false;

    /**
     * Built once per instance, and register() passes this same filter, so it decides which actions
     * ever reach onReceive.
     */
    private final IntentFilter mReceiverFilter = SystemActions.getIntentFilter();
    /**
     * Callers hold the receiver only through SimpleBroadcastReceiver, so they use register() and
     * unregister() rather than the Android receiver API.
     */
    public static SimpleBroadcastReceiver newInstance()
    {
        return new RunTimeReceiver();
    }

    private IntentFilter getIntentFilter()
    {
       return mReceiverFilter;
    }

    /**
     * Actions are compared in order and the first match wins; any action that matches no branch is
     * dropped.
     */
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        String action = intent.getAction();
        // Both a connectivity change and the user unlocking the device trigger a refresh with
        // checkConn set to false.
        if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION) || action.equals(Intent.ACTION_USER_PRESENT))
        {
            App.getManagers().getAppLogic().getCheckNetworkHelper().refreshConnectionInfo(false);
        }
        else if(action.equals(Intent.ACTION_BATTERY_CHANGED) || action.equals(Intent.ACTION_BATTERY_LOW) || action.equals(Intent.ACTION_BATTERY_OKAY))
        {
            updateBatteryInfo(intent);
        }
        else if(action.equals(Intent.ACTION_MEDIA_BUTTON))
        {
            handleMediaButton(intent);
        }
        else if(action.equals(UsbManager.ACTION_USB_DEVICE_ATTACHED)) {
            onUsbDeviceAttached(intent);
        }
        else if(action.equals(UsbManager.ACTION_USB_DEVICE_DETACHED)) {
            onUsbDeviceDetached(intent);
        }
		else if(action.equals("android.media.VOLUME_CHANGED_ACTION"))
		{
			// volume changes are ignored
		}
        else if(action.equals(CustomIntent.ACTION_INCOMING_CALL_NOTIFICATION_CLEAR))
        {
            // A received fake call is logged as a missed call stamped with the current time and
            // with suppressNotify set to true. The interlocutor id and name are read before
            // finishCall runs.
            if(getConferenceManager().isReceiveFakeCall()) {
                getConferenceManager().setCallState(CallState.IDLE);
                App.getManagers().getAppLogic().getConferenceManager().stopRinging();
                App.getManagers().getData().getCallDbManager().addCall(CallTypes.DEFAULT_MISSED_CALL, MyProfile.getMyId(), getConferenceManager().getInterlocutorId(), getConferenceManager().getInterlocutorName(), System.currentTimeMillis(), true);
                App.getManagers().getData().getNotificationsStorage().stopAppStateNotify();
                EventMissedCallUpdated ev = new EventMissedCallUpdated();
                ev.setMissedCallFrom(getConferenceManager().getInterlocutorId());
                // A sticky post keeps this event in EventBus, so subscribers that register later
                // still receive the latest missed-call event.
                EventBus.getDefault().postSticky(ev);
                getConferenceManager().finishCall();
                EventBus.getDefault().post(new EventCallRejected());
            }
            else if(getConferenceManager().isPlaceFakeCall()) {
                getConferenceManager().setCallState(CallState.IDLE);
                App.getManagers().getData().getNotificationsStorage().stopAppStateNotify();
                getConferenceManager().finishCall();
                EventBus.getDefault().post(new EventCallRejected());
            }
            else {
                getConferenceManager().finishCall();
                EventBus.getDefault().post(new EventCallRejected());
            }
        }
    }
    /**
     * Looks the manager up through App on every call instead of caching it.
     */
    private IConferenceManager getConferenceManager()
    {
        return App.getManagers().getAppLogic().getConferenceManager();
    }


    /**
     * Only these five key codes count, and only their ACTION_DOWN ends the call. A press and
     * release therefore finishes the call once, and the ACTION_UP is ignored.
     */
    private void handleMediaButton(Intent intent)
    {

        //noinspection deprecation
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        int keycode = event.getKeyCode();
        if(keycode == KeyEvent.KEYCODE_ENDCALL || //End call button
                keycode == KeyEvent.KEYCODE_HEADSETHOOK || //Wired headset button
                keycode == KeyEvent.KEYCODE_MEDIA_CLOSE ||
                keycode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
                keycode == KeyEvent.KEYCODE_MEDIA_STOP)
        {
            switch (event.getAction())
            {
            case KeyEvent.ACTION_DOWN:
                {
                    App.getManagers().getAppLogic().getConferenceManager().finishCall();
                    break;
                }
            }
        }
    }
    private void updateBatteryInfo(Intent intent)
    {
        App.getManagers().getHardware().getBattery().update(intent);
    }
    /**
     * Passes the intent on no matter the OS version or whether a device extra is present.
     */
    private void onUsbDeviceAttached(Intent intent)
    {
	    //noinspection deprecation
	    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        VideoDeviceManager.Instance().OnUSBAttached(intent);
    }
    /**
     * Detach is passed on only when OsVersionInfo.hasLolliPop() is true and the intent carries a
     * device. Otherwise nothing happens.
     */
    private void onUsbDeviceDetached(Intent intent) {
	    //noinspection deprecation
	    UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
        if ( OsVersionInfo.hasLolliPop() && usbDevice != null ) {
            VideoDeviceManager.Instance().OnUSBDetached(intent);
        }
    }

    /**
     * Registers on the application context rather than on a caller's context, so the registration
     * is not tied to an activity.
     */
    @Override
    public void register()
    {
        App.getAppContext().registerReceiver(this, getIntentFilter());
    }
    /**
     * Android throws IllegalArgumentException when unregistering a receiver that is not
     * registered. Swallowing every exception lets this be called twice or before register()
     * without an error.
     */
    @Override
    public void unregister()
    {
        try
        {
            App.getAppContext().unregisterReceiver(this);
        }
        catch(Exception ignore){}
    }
}
