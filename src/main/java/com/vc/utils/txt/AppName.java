/*
 * Builds localized strings whose first format argument is the application name, plus a client
 * version string. A flag chooses between the two app-name resources. All lookups use the Context
 * from App.getAppContext.
 */
package com.vc.utils.txt;

import android.content.Context;

import com.vc.app.App;
import com.vc.utils.PackageHelper;
import com.vc.videochat.R;

/**
 * Appname formatting
 */
public class AppName {
	
	/**
	 * The resource must take the app name as its first and here only format argument.
	 */
	public static String format( boolean onlineServiceName, int resourceId ) {
		Context context = App.getAppContext();
		return context.getString( resourceId
				, context.getString(onlineServiceName?R.string.app_name_online_service:R.string.app_name) );
	}


	public static String format( int resourceId ) {
		return format( false, resourceId );
	}

	public static String format( int resourceId, Object... objects ) {
		return format( false, resourceId, objects );
	}

	/**
	 * The app name is put in front of the caller's values, so the resource sees it as %1$s and
	 * objects[0] as %2$. For example, objects {5} fills %2$d.
	 */
	public static String format( boolean onlineServiceName, int resourceId, Object... objects ) {
		Context context = App.getAppContext();
		Object[] formatArgs = new Object[objects.length + 1];
		formatArgs[0] = context.getString( onlineServiceName?R.string.app_name_online_service:R.string.app_name );
		for ( int i = 0; i < objects.length; ++i ) {
			formatArgs[i + 1] = objects[i];
		}
		return context.getString( resourceId, formatArgs );
	}

	public static String formatVersion() {
		Context context = App.getAppContext();
		String versionName = PackageHelper.getVersionName( context, true );
		// Puts the version name from PackageHelper into the version resource's placeholder.
		return context.getString( R.string.videochat_android_client_version, versionName );
	}
}
