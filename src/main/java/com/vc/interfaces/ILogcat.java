package com.vc.interfaces;

import java.io.File;

/** Saves the app's logcat output into the log files that are zipped by "save logs". */
public interface ILogcat extends IManagers {

    /** Starts a new log file; the next {@link #start(File)} with null writes into it. */
    void prepareNewLogFile();

    /**
     * Starts writing the log.
     *
     * @param logFile the file to write into, or null for the one made by {@link #prepareNewLogFile()}
     */
    void start(File logFile);

    void stop();
}
