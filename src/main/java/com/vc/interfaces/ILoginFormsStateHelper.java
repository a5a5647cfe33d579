package com.vc.interfaces;

import com.vc.model.LoginFormsStateHelper;

/** Which login form (server selection, login, …) the app is at. */
public interface ILoginFormsStateHelper extends IManagers {

    void setSelectServer(boolean selectServer);

    void resetFormStates();

    LoginFormsStateHelper.LogginFormsStates getState();
}
