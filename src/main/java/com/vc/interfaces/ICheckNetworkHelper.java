/*
 * Contract for network reachability checks, lookup of DNS servers and the network name, and
 * SDK-mode toggling, within the IManagers lifecycle.
 */
package com.vc.interfaces;

public interface ICheckNetworkHelper extends IManagers {

    void refreshConnectionInfo(boolean checkConn);

    void sendCheckInetIntent();

    boolean isInInet();

    String getAvailableNetworkName();

    String[] getDNSServersList();

    void stopJniTransport();

    void resetStates();

    void setSdk(boolean isSdk);

    void resetSdk();
}
