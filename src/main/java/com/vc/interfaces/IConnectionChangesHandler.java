/*
 * Contract for server connection and login state. Queries report connection, keep-alive, server
 * state and type, and login state. The methods toLoginNotCompletedState, toLoggedInState and
 * toLoginInProcessState move between login states, and resetConnectionStates resets everything.
 * The server-change flag and the next login type are set from outside. It follows the IManagers
 * lifecycle.
 */
package com.vc.interfaces;

import com.vc.data.enums.AppLoginState;
import com.vc.data.enums.FutureLoginType;
import com.vc.data.enums.ServerState;
import com.vc.data.enums.ServerType;
import com.vc.model.ExternalInitiatedLoginStateHolder;

public interface IConnectionChangesHandler extends IManagers {

    boolean isOldClient();

    void setFutureLoginType(FutureLoginType type);

    boolean isServerChange();

    void setServerChange(boolean isServerChange);

    boolean isConnected();

    boolean isKeepAlive();

    boolean isLoggedInOnlineMode();

    boolean isConnectedInOnlineMode();

    ServerState getServerState();

    ServerType getServerType();

    AppLoginState getLoginState();

    ExternalInitiatedLoginStateHolder getExternalInitiatedLoginState();

    void updateServerConnection();

    void toLoginNotCompletedState();

    void toLoggedInState();

    void toLoginInProcessState();

    void resetConnectionStates();
}
