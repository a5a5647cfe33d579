/*
 * Owns the set of engine callback objects and their registration with a JniMethodConvention.
 * initCallbackManagers first frees any earlier set, then builds the six callbacks with the
 * application context and registers each one by its tag. freeCallbackManagers unregisters the same
 * list from the same manager and forgets both. Both methods are synchronized, so a
 * re-initialisation and a release cannot interleave.
 */
package com.vc.jnilib.callbacks;

import android.content.Context;
import android.util.Log;

import com.vc.app.App;
import com.vc.jnilib.convention.IClassRegisterTag;
import com.vc.jnilib.convention.JniMethodConvention;

import java.util.ArrayList;
import java.util.List;

public class JniCallbackHolder
{
	private static final String TAG = JniCallbackHolder.class.getSimpleName();

	private final List<IClassRegisterTag> mCallbacks = new ArrayList<>();
	private JniMethodConvention mJni;

	public synchronized void initCallbackManagers(JniMethodConvention jni)
	{
		if (mJni != null)
		{
			// Without this step the earlier callbacks would stay registered and the list would
			// hold duplicates.
			freeCallbackManagers();
		}
		mJni = jni;

		final Context context = App.getAppContext();
		mCallbacks.add(new ConferenceCallback(context));
		mCallbacks.add(new ChatCallback(context));
		mCallbacks.add(new ContactCallback(context));
		mCallbacks.add(new CommandCallback(context));
		mCallbacks.add(new LoginCallback());
		mCallbacks.add(new TransportCallback());

		for (IClassRegisterTag callback : mCallbacks)
		{
			Log.i(TAG, "register " + callback.getTag());
			jni.RegisterClazz(callback);
		}
	}

	public synchronized void freeCallbackManagers()
	{
		if (mJni == null)
		{
			return;
		}
		for (IClassRegisterTag callback : mCallbacks)
		{
			Log.i(TAG, "unregister " + callback.getTag());
			mJni.UnregisterClazz(callback);
		}
		mCallbacks.clear();
		mJni = null;
	}
}
