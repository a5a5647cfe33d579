/*
 * Copies the device's logcat output into an app log file. prepareNewLogFile reserves a uniquely
 * named, time-stamped file in the logs folder. start opens that file, or a given one, for
 * appending, writes a header line and launches the logcat process; a daemon pump thread then
 * copies each output line into the file. stop ends the process, waits briefly for the pump thread,
 * writes a closing line and closes the writer. The pump thread and the public calls share the
 * writer, file and process fields, all guarded by mLock.
 */
package com.vc.utils.log;

import android.os.Build;
import android.util.Log;

import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.data.preference.PreferencesManager;
import com.vc.interfaces.ILogcat;
import com.vc.utils.PackageHelper;
import com.vc.utils.file.AppFilesHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Saves logcat's output into logs/logcat_<date>_<time>.log, a name LogsFilenameFilter picks for "save logs". */
public class LogcatHelper implements ILogcat {
    private static final String TAG = "LogcatHelper";

    private static final String LOGCAT_BINARY = "/system/bin/logcat";
    private static final String FILE_PREFIX = "logcat_";
    private static final String FILE_EXTENSION = ".log";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * Guards every mutable field below; writeLine takes no lock itself and relies on its callers
     * holding this one.
     */
    private final Object mLock = new Object();
    /**
     * File reserved for the next start(null); start clears it whether or not it was used.
     */
    private File mPreparedFile;
    /**
     * File the open writer appends to, set only once the writer has opened and cleared by stop.
     */
    private File mCurrentFile;
    private Writer mWriter;
    private Process mProcess;
    private Thread mPumpThread;

    @Override
    public void configureManager() {
        // nothing to set up: files are made on request
    }

    @Override
    public void startManager() {
        // logging starts on request (TrueConfSDK.startSavingLogs), or now when that choice is remembered:
        // TrueConfSDK.start asks before the SDK runs, while this manager is still a fake
        if (new PreferencesManager(App.getAppContext()).isSaveSystemLog()) {
            TrueConfSDK.getInstance().startSavingLogs();
        }
    }

    @Override
    public void stopManager() {
        stop();
    }

    @Override
    public void prepareNewLogFile() {
        synchronized (mLock) {
            final File dir = new File(AppFilesHelper.getLogsDirPath());
            // A failed mkdirs is only logged; createNewFile then fails and is logged too, yet the
            // file is still kept as prepared.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                Log.e(TAG, "can't create the logs folder " + dir);
            }
            // Time down to milliseconds, so names clash only for calls in the same millisecond;
            // Locale.US keeps the digits ASCII.
            final String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
            File file = new File(dir, FILE_PREFIX + stamp + FILE_EXTENSION);
            // On a clash a counter is appended: logcat_<stamp>.log, then logcat_<stamp>_1.log, _2
            // and so on until a name is free.
            for (int i = 1; file.exists(); i++) {
                file = new File(dir, FILE_PREFIX + stamp + "_" + i + FILE_EXTENSION);
            }
            try {
                if (!file.createNewFile()) {
                    Log.e(TAG, "can't create " + file);
                }
            } catch (IOException e) {
                Log.e(TAG, "can't create " + file, e);
            }
            mPreparedFile = file;
            // Notes the new file in the log that is open now, if any; writeLine does nothing when
            // no writer is open.
            writeLine("new log file prepared: " + file.getName());
        }
    }

    @Override
    public void start(File logFile) {
        // a running log is closed first (outside the lock: stop() waits for the pump thread)
        stop();
        synchronized (mLock) {
            File file = logFile;
            // A null argument means the reserved file is used, and one is reserved now if none is.
            if (file == null) {
                if (mPreparedFile == null) {
                    prepareNewLogFile();
                }
                file = mPreparedFile;
            }
            // A reservation serves one start only, even when this call was given its own file.
            mPreparedFile = null;
            try {
                // Append mode, so a file handed in by the caller keeps its earlier content.
                mWriter = new OutputStreamWriter(new FileOutputStream(file, true), UTF_8);
            } catch (IOException e) {
                Log.e(TAG, "can't open " + file, e);
                // On failure mWriter and mCurrentFile stay null and no logcat process is started.
                return;
            }
            mCurrentFile = file;
            writeLine("log started on " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                    + " (API " + Build.VERSION.SDK_INT + "), " + App.getAppContext().getPackageName() + " "
                    + PackageHelper.getVersionName(App.getAppContext(), true));
            // The header is already written; logcat lines reach the file only after this method
            // leaves mLock, because the pump thread writes under the same lock.
            startLogcat();
            Log.i(TAG, "saving log into " + file);
        }
    }

    /**
     * The process and thread are taken under the lock, but destroy and join run outside it, since
     * the pump thread needs mLock for every line and a join while holding it would block both. The
     * join waits at most one second; the writer is closed afterwards either way.
     */
    @Override
    public void stop() {
        final Process process;
        final Thread pumpThread;
        synchronized (mLock) {
            process = mProcess;
            pumpThread = mPumpThread;
            mProcess = null;
            mPumpThread = null;
        }
        if (process != null) {
            process.destroy();
        }
        if (pumpThread != null) {
            try {
                pumpThread.join(1000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag for the caller; the writer is still closed below.
                Thread.currentThread().interrupt();
            }
        }
        synchronized (mLock) {
            if (mWriter == null) {
                // Nothing is open, as after a second stop or a failed start.
                return;
            }
            writeLine("log stopped");
            try {
                mWriter.close();
            } catch (IOException e) {
                Log.e(TAG, "can't close " + mCurrentFile, e);
            }
            Log.i(TAG, "log saved into " + mCurrentFile);
            mWriter = null;
            mCurrentFile = null;
        }
    }

    private void startLogcat() {
        try {
            // threadtime puts date, time, process and thread ids, priority and tag before each
            // line; merging stderr sends logcat's own errors into the file as well.
            final Process process = new ProcessBuilder(LOGCAT_BINARY, "-v", "threadtime")
                    .redirectErrorStream(true)
                    .start();
            final Thread pumpThread = new Thread(() -> pump(process), "LogcatHelper");
            // A daemon thread, so a pump still blocked in readLine does not keep the JVM running.
            pumpThread.setDaemon(true);
            // The caller, start, holds mLock, so these are set together with the writer.
            mProcess = process;
            mPumpThread = pumpThread;
            pumpThread.start();
        } catch (IOException e) {
            // The failure goes into the log file itself, because the writer is already open by
            // now.
            writeLine("can't run " + LOGCAT_BINARY + ": " + e);
        }
    }

    private void pump(Process process) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                synchronized (mLock) {
                    // stop has closed the writer, so the rest of logcat's output is dropped.
                    if (mWriter == null) {
                        break;
                    }
                    mWriter.write(line);
                    mWriter.write('\n');
                }
            }
        } catch (IOException e) {
            // the stream ends when stop() destroys the process; else the file can't be written: logcat is ended
            synchronized (mLock) {
                // Compared by identity: a process that stop has already detached is no longer
                // mProcess, so only a failure on the current process is logged and ends it.
                if (mProcess == process) {
                    Log.e(TAG, "can't write to " + mCurrentFile + ", the log ends here", e);
                    process.destroy();
                }
            }
        }
        // Pushes characters still buffered in the OutputStreamWriter to the file if it is still
        // open; a flush error is ignored.
        synchronized (mLock) {
            if (mWriter != null) {
                try {
                    mWriter.flush();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Writes one line of the helper's own, stamped with local time and the tag, and flushes at
     * once so it reaches the file even if logcat output follows slowly.
     */
    private void writeLine(String text) {
        if (mWriter == null) {
            return;
        }
        final String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try {
            mWriter.write(time + " " + TAG + ": " + text + "\n");
            mWriter.flush();
        } catch (IOException e) {
            Log.e(TAG, "can't write to " + mCurrentFile, e);
        }
    }
}
