/*
 * Holds login form state: a select-server flag, a reset and the current state.
 */
package com.vc.interfaces;

import com.vc.model.LoginFormsStateHelper;

public interface ILoginFormsStateHelper extends IManagers {

    void setSelectServer(boolean selectServer);

    void resetFormStates();

    LoginFormsStateHelper.LogginFormsStates getState();
}
