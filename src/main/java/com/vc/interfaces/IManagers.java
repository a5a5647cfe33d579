package com.vc.interfaces;

/** ManagersStorage calls configureManager() on each new manager before swapping it in, startManager() after, stopManager() on the replaced one. */
public interface IManagers {

    void configureManager();

    void startManager();

    void stopManager();
}
