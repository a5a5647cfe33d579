/*
 * Tracks whether the app has crashed, using three sources: JNI crash dump files in the app's files
 * directory, the last uncaught exception stored through the preferences manager, and crash info
 * held in memory. isCrashed reports true when any source has something, and clearCrashInfo empties
 * all three, along with crash files in the cache directory.
 */
package com.vc.model;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.vc.data.preference.CrashInfoPreferencesManager;
import com.vc.utils.file.CrashDumpFilenameFilter;
import com.vc.utils.file.CrashFileNameFilter;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

public class CrashHelper {
	public static final String CRASH_HANDLING_TAG = "UncaughtExcHandler";
	/**
	 * Holds the pair given to setCrashInfo; its first string is what getCrashInfo returns, and
	 * null means nothing is held in memory.
	 */
	private final AtomicReference<Pair<String, String>> mCrashInfo;
	private final CrashInfoPreferencesManager cpm;
	
	{
		mCrashInfo = new AtomicReference<Pair<String,String>>(null);
		cpm = new CrashInfoPreferencesManager(); 
	}
	
	
	/**
	 * Returns null when the files directory or its listing is unavailable, so callers must check
	 * for null before iterating.
	 */
	private File[] getCrashDumpFileList(Context context){
		final File dir = context.getFilesDir();
		return dir == null ? null : dir.listFiles(new CrashDumpFilenameFilter());
	}
	
	public boolean isCrashed(Context context) {
		// The dump check runs first and, when dumps exist, also records a JNI failure as a side
		// effect.
		return haveJniCrashDumps(context) || cpm.haveLastUncaughtException() || mCrashInfo.get() != null;
	}
	
	public String getCrashInfo() {
		final Pair<String, String> ci = mCrashInfo.get();
		// In-memory info takes priority; otherwise this falls back to the stored uncaught
		// exception.
		final String dbg = ci != null ? ci.first : cpm.getLastUncaughtException(); 
		Log.i(CRASH_HANDLING_TAG, dbg);
		return dbg;
	}
	
	public void setCrashInfo(Pair<String,String> cInfo) {
		// cInfo must be non-null; both strings are persisted before the pair is kept in memory.
		cpm.putJniFailure(cInfo.first, cInfo.second);
		mCrashInfo.set(cInfo);
	}
	
	public void clearCrashInfo(Context context) {
		File[] dumps = getCrashDumpFileList(context);
		if (dumps!=null) {
			for (File file : dumps) {
				file.delete();
			}
		}

		// remove crash files left in the cache directory
		final File cacheDir = context.getCacheDir();
		if (cacheDir != null && cacheDir.exists() && cacheDir.isDirectory()) {
			final File[] crashFiles = cacheDir.listFiles(new CrashFileNameFilter());
			if (crashFiles != null && crashFiles.length > 0) {
				for (final File f: crashFiles) {
					f.delete();
				}
			}
		}
		cpm.clearLastUncaughtException();
		mCrashInfo.set(null);
	}

	public boolean haveJniCrashDumps(final Context context) {
		final File[] dumps = getCrashDumpFileList(context);
		final boolean haveDumps = dumps != null && dumps.length > 0 ;
		if (haveDumps) {
			// Only the last entry of the listing is recorded, by its file name.
			final File last = dumps[dumps.length - 1];
			cpm.putJniFailure(last.getName());
		}
		return haveDumps;
	}

	public String getLastJniFailureString(){
		return cpm.getLastJniFailureString();
	}
	public boolean isDeviceLowMemoryState(){
		return cpm.isLowDeviceMemoryState();
	}
}
