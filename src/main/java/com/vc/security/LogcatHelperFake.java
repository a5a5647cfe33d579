/*
 * Implements ILogcat with empty methods: starting, stopping or preparing a log has no effect, and
 * start writes nothing to the file it is given.
 */
package com.vc.security;

import com.vc.interfaces.ILogcat;

import java.io.File;

public class LogcatHelperFake implements ILogcat
{
    @Override
    public void configureManager()
    {
    }

    @Override
    public void startManager()
    {
    }

    @Override
    public void stopManager()
    {
    }

    @Override
    public void prepareNewLogFile()
    {
    }

    @Override
    public void start(File logFile)
    {
    }

    @Override
    public void stop()
    {
    }
}
