/*
 * Implements ILoginFormsStateHelper with empty methods; since setSelectServer and resetFormStates
 * store nothing, the form state always reads IDLE.
 */
package com.vc.security;

import com.vc.interfaces.ILoginFormsStateHelper;
import com.vc.model.LoginFormsStateHelper;

public class LoginFormsStateHelperFake implements ILoginFormsStateHelper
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
    public void setSelectServer(boolean selectServer)
    {
    }

    @Override
    public void resetFormStates()
    {
    }

    @Override
    public LoginFormsStateHelper.LogginFormsStates getState()
    {
        return LoginFormsStateHelper.LogginFormsStates.IDLE;
    }
}
