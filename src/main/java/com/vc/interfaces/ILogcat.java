package com.vc.interfaces;

import java.io.File;

public interface ILogcat extends IManagers {

    void prepareNewLogFile();

    /** A null logFile writes into the file made by prepareNewLogFile(). */
    void start(File logFile);

    void stop();
}
