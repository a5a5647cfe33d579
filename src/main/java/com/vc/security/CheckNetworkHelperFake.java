/*
 * Implements ICheckNetworkHelper as a single shared instance. Lifecycle methods do nothing. Every
 * network operation calls ManagersStorage.wrongStateNotify with this instance, then returns false,
 * an empty string, null or nothing.
 */
package com.vc.security;

import com.vc.interfaces.ICheckNetworkHelper;

public class CheckNetworkHelperFake implements ICheckNetworkHelper
{
    /**
     * The holder class is initialized only on the first getInstance call, and JVM class
     * initialization creates exactly one instance even under concurrent calls.
     */
    private static class SingletonHolder
    {
        public static final CheckNetworkHelperFake HOLDER_INSTANCE = new CheckNetworkHelperFake();
    }

    public static CheckNetworkHelperFake getInstance()
    {
        return SingletonHolder.HOLDER_INSTANCE;
    }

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
    public void refreshConnectionInfo(boolean checkConn)
    {
        wrongState();
    }

    @Override
    public void sendCheckInetIntent()
    {
        wrongState();
    }

    @Override
    public boolean isInInet()
    {
        // Reports first, then answers false.
        wrongState();
        return false;
    }

    @Override
    public String getAvailableNetworkName()
    {
        wrongState();
        // Returns an empty string, not null, while the DNS list below returns null.
        return "";
    }

    @Override
    public String[] getDNSServersList()
    {
        wrongState();
        return null;
    }

    @Override
    public void stopJniTransport()
    {
        wrongState();
    }

    @Override
    public void resetStates()
    {
        wrongState();
    }

    @Override
    public void setSdk(boolean isSdk)
    {
        wrongState();
    }

    @Override
    public void resetSdk()
    {
        wrongState();
    }

    /**
     * Passes this instance so ManagersStorage receives the object that was called.
     */
    private void wrongState()
    {
        ManagersStorage.wrongStateNotify(this);
    }


}
