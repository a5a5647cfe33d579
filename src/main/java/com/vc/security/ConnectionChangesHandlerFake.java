/*
 * Implements IConnectionChangesHandler as a handler that is disconnected and not logged in:
 * lifecycle and state-transition methods do nothing, and each query returns a fixed value. Its
 * only state is an ExternalInitiatedLoginStateHolder that lives as long as this object.
 */
package com.vc.security;

import com.vc.data.enums.AppLoginState;
import com.vc.data.enums.FutureLoginType;
import com.vc.data.enums.ServerState;
import com.vc.data.enums.ServerType;
import com.vc.interfaces.IConnectionChangesHandler;
import com.vc.model.ExternalInitiatedLoginStateHolder;

public class ConnectionChangesHandlerFake implements IConnectionChangesHandler
{
    /**
     * Created once with the handler, so every getExternalInitiatedLoginState call hands back the
     * same instance.
     */
    private final ExternalInitiatedLoginStateHolder mExternalInitiatedLoginState = new ExternalInitiatedLoginStateHolder();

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
    public boolean isOldClient()
    {
        return false;
    }

    @Override
    public void setFutureLoginType(FutureLoginType type)
    {
    }

    @Override
    public boolean isServerChange()
    {
        return false;
    }

    @Override
    public void setServerChange(boolean isServerChange)
    {
    }

    /**
     * Connection and login checks all answer false, matching the DISCONNECTED server state and
     * NOT_COMPLETED login state below.
     */
    @Override
    public boolean isConnected()
    {
        return false;
    }

    @Override
    public boolean isKeepAlive()
    {
        return false;
    }

    @Override
    public boolean isLoggedInOnlineMode()
    {
        return false;
    }

    @Override
    public boolean isConnectedInOnlineMode()
    {
        return false;
    }

    @Override
    public ServerState getServerState()
    {
        return ServerState.DISCONNECTED;
    }

    @Override
    public ServerType getServerType()
    {
        return ServerType.ONLINE_SERVICE;
    }

    @Override
    public AppLoginState getLoginState()
    {
        return AppLoginState.NOT_COMPLETED;
    }

    @Override
    public ExternalInitiatedLoginStateHolder getExternalInitiatedLoginState()
    {
        return mExternalInitiatedLoginState;
    }

    @Override
    public void updateServerConnection()
    {
    }

    /**
     * Login-state transitions are ignored, so getLoginState stays NOT_COMPLETED after any of them.
     */
    @Override
    public void toLoginNotCompletedState()
    {
    }

    @Override
    public void toLoggedInState()
    {
    }

    @Override
    public void toLoginInProcessState()
    {
    }

    @Override
    public void resetConnectionStates()
    {
    }
}
