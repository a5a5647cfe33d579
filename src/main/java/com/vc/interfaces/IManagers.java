package com.vc.interfaces;

/**
 * Life cycle of a manager held by {@code ManagersStorage}: {@link #configureManager()} is called on every new
 * manager before they are swapped in, {@link #startManager()} after the swap, {@link #stopManager()} on the ones
 * being replaced.
 */
public interface IManagers {

    void configureManager();

    void startManager();

    void stopManager();
}
