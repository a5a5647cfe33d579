/*
 * Clients bind to this service and talk to it through a Messenger. They register their own reply
 * Messenger, and on MSG_SET_VALUE the handler forwards the error code to every registered reply
 * Messenger. Any client whose send throws RemoteException is dropped from the list. The client
 * list and INSTANCE are static, so the handler class, which is static, reaches them without
 * holding the service. INSTANCE is set in onCreate and cleared in onDestroy, and the handler calls
 * into the service only while it is non-null.
 */
package com.vc.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;

import com.vc.app.App;
import com.vc.interfaces.observer.OnPairReceivedListener;
import com.vc.videochat.R;

import java.util.ArrayList;

/**
 * JNI checker service
 */
public class JniCheckerService extends Service {
	private static final boolean PRINT_LOG = true;
    private static final String TAG = "JniCheckerService";
    private static JniCheckerService INSTANCE;
    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;
    public static final int MSG_SET_VALUE = 3;
    /**
     * Registered reply Messengers, in registration order; duplicates are allowed.
     */
    private static final ArrayList<Messenger> mClients = new ArrayList<Messenger>();
    /**
     * The no-argument Handler constructor binds IncomingHandler to the Looper of the thread that
     * constructs the service, so messages are handled one at a time on that thread.
     */
    final Messenger mMessenger = new Messenger(new IncomingHandler());

    @Override
	public IBinder onBind(Intent intent) {
		if (PRINT_LOG) Log.i(TAG, "onBind intent = " + intent);

		// Every binding client receives this same binder, so all of them feed one IncomingHandler.
		return mMessenger.getBinder();
	}
	
    private static class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        	if (PRINT_LOG) Log.i(TAG, "handleMessage msg = " + msg);
        	
            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                    // Registering the same replyTo twice adds two entries, and one
                    // MSG_UNREGISTER_CLIENT removes only the first of them, because
                    // ArrayList.remove(Object) drops a single match.
                    mClients.add(msg.replyTo);
                    break;
                case MSG_UNREGISTER_CLIENT:
                    mClients.remove(msg.replyTo);
                    break;
                case MSG_SET_VALUE:
                	int errCode = msg.arg1;
                	// The bundle key is the text of a string resource, read through the
                	// application context; a missing entry yields null additionalInfo.
                	String additionalInfo = msg.getData().getString(App.getAppContext().getString(R.string.extra_error_additional_info));
                	if(INSTANCE != null) {
						INSTANCE.loadJniErr(errCode, additionalInfo);
		            }
                    // The loop walks backwards so that removing a failed client does not shift
                    // entries still to be visited. With 3 clients, if index 1 fails, the old index
                    // 2 slides down to 1, but it has already been sent to.
                    for (int i = mClients.size() - 1; i >= 0; i--) {
                        try {
                            // Only the error code travels onward, in arg1, with arg2 0 and no
                            // bundle.
                            mClients.get(i).send(Message.obtain(null, MSG_SET_VALUE, errCode, 0));
                        } catch (RemoteException e) {
                            mClients.remove(i);
                        }
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }
    
    @Override
	public void onCreate() {
    	super.onCreate();
		if (PRINT_LOG) Log.i(TAG, "onCreate JniCheckerService");
	    INSTANCE = this;
	}
    
    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (PRINT_LOG) Log.i(TAG, "onStartCommand intent = " + intent + " flags = " + flags +" startId = " + startId);
		// START_STICKY asks the system to recreate the service after its process is killed.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		if (PRINT_LOG) Log.i(TAG, "onDestroy");
		INSTANCE = null;

		super.onDestroy();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (PRINT_LOG) Log.i(TAG, "onConfigurationChanged newConfig = " + newConfig);

		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onLowMemory() {
		if (PRINT_LOG) Log.i(TAG, "onLowMemory");

		super.onLowMemory();
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		if (PRINT_LOG) Log.i(TAG, "onUnbind intent = " + intent);

		return super.onUnbind(intent);
	}
	
	@Override
	public void onRebind(Intent intent) {
		if (PRINT_LOG) Log.i(TAG, "onRebind intent = " + intent);

		super.onRebind(intent);
	}
	
	private void loadJniErr(final int jniError, final String additionalInfo) {
		// When given a pair, this listener sends each client MSG_SET_VALUE with arg1 fixed at -1
		// and the pair's two strings in a bundle, under the resource-named keys.
		final OnPairReceivedListener<String, String> constructorNotify = new  OnPairReceivedListener<String, String>() {
			@Override
			public void onReceived(Pair<String, String> result) {
				if (PRINT_LOG) Log.i(TAG, "Detected JNI crash");
				if (mClients != null) {
                    for (int i = mClients.size() - 1; i >= 0; i--) {
                        try {
                        	Bundle errorBundle = new Bundle();
                        	errorBundle.putString(getString(R.string.extra_error), result.first);
                        	errorBundle.putString(getString(R.string.extra_error_additional_info), result.second);
                        	Message msg = Message.obtain(null, MSG_SET_VALUE, -1, 0);
                        	msg.setData(errorBundle);
                            mClients.get(i).send(msg);
                        } catch (RemoteException e) {
                            mClients.remove(i);
                        }
                    }
                }
			}
		};
		
		if (PRINT_LOG) Log.i(TAG, "CHECK JNI ERRORS");
	}
}
