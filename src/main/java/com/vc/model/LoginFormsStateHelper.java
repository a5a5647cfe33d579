/*
 * Picks which login screen state to show by folding four inputs (authorization, internet
 * reachability, server connection state and a select-server flag) into one value of the nested
 * enum. getState reads the inputs from the app's managers and may downgrade CONNECTED to
 * CONNECTING based on the native state machine. It then runs the enum's transition table, which
 * reads the previous state from a single static AtomicReference and overwrites it. Results
 * therefore depend on call history: resetFormStates returns the machine to IDLE, and
 * setSelectServer only changes the input used by later getState calls.
 */
package com.vc.model;

import android.util.Log;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.ServerState;
import com.vc.interfaces.ILoginFormsStateHelper;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * getInstance hands out one lazily built instance, but the constructor is public, so other
 * instances may exist. Each has its own select-server flag while all share the enum's static
 * state.
 */
public class LoginFormsStateHelper implements ILoginFormsStateHelper {
    private final static String TAG = "LoginFormsStateHelper";
    
    /**
     * The JVM initializes this holder class on the first getInstance call, and class
     * initialization runs once, so exactly one instance is created at that point.
     */
    private static class SingletonHolder {
        public static final LoginFormsStateHelper HOLDER_INSTANCE = new LoginFormsStateHelper(); 
    }
    
    public static LoginFormsStateHelper getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }
    
    /**
     * Starts false and is read fresh on every getState call.
     */
    private final AtomicBoolean mSelectServer;
    
    public LoginFormsStateHelper() {
        mSelectServer = new AtomicBoolean(false);
    }
    
    @Override
    public void configureManager() {
        
    }
    
    @Override
    public void startManager() {
    }

    @Override
    public void stopManager() {
    }

    @Override
    public void setSelectServer(boolean selectServer) {
        // Does not move the machine by itself; the new value only counts on the next getState
        // call.
        mSelectServer.set(selectServer);
    }
    
    @Override
    public void resetFormStates() {
        // Writes the enum's static reference directly, so every instance sees IDLE and the next
        // transition starts from the IDLE branch.
        LogginFormsStates.state.set(LogginFormsStates.IDLE);
    }

    /**
     * The enum doubles as the state machine: its constants are the states, and its static members
     * hold the current state and the transition logic.
     */
    public enum LogginFormsStates {
        IDLE,
        NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE,
        NOT_LOGGED_IN_FAKE_SPLASH_ONLINE_NOT_CONNECTED,
        NOT_LOGGED_IN_LOGIN_FORM_ONLINE_NOT_CONNECTED,
        NOT_LOGGED_IN_LOGIN_FORM_ONLINE_CONNECTED,
        NOT_LOGGED_IN_SELECT_SERVER,
        NOT_LOGGED_IN_LOGIN_FORM_ONLINE_DISCONNECTED,

        LOGGED_IN;

        /**
         * A single process-wide current state, shared by every helper instance.
         */
        private static final AtomicReference<LogginFormsStates> state;
        static {
            state = new AtomicReference<LogginFormsStates>(IDLE);
        }
        
        /**
         * Every branch tests in the same priority order: logged in and connected, then offline,
         * then select-server, then server state. If nothing matches, the stored state stays put.
         * For example, from IDLE with online true, selectServer false and CONNECTING, no test
         * matches and the state remains IDLE.
         */
        private static LogginFormsStates getNewState(boolean loggedIn, boolean online, ServerState serverState, boolean selectServer) {
            LogginFormsStates formStates = state.get();
            // The branches differ mainly in which server states they react to and which they
            // ignore.
            switch (formStates) {
            // There is no CONNECTING test here, so the machine waits in IDLE until the server
            // connects or disconnects.
            case IDLE:
                if (loggedIn && serverState == ServerState.CONNECTED) {
                    state.set(LOGGED_IN);
                } else if (!online) {
                    state.set(NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE);
                } else if (selectServer) {
                    state.set(NOT_LOGGED_IN_SELECT_SERVER);
                } else if (serverState == ServerState.CONNECTED) {
                    state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_CONNECTED);
                } else if (serverState == ServerState.DISCONNECTED) {
                    state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_DISCONNECTED);
                }
                break;
            // Staying offline keeps the offline splash. Coming online while still connecting moves
            // to the online splash rather than to a login form.
            case NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE:
                if (loggedIn && serverState == ServerState.CONNECTED) {
                    state.set(LOGGED_IN);
                } else if (!online) {
                    // do nothing
                } else if (selectServer) {
                    state.set(NOT_LOGGED_IN_SELECT_SERVER);
                } else if (serverState == ServerState.CONNECTING) {
                    state.set(NOT_LOGGED_IN_FAKE_SPLASH_ONLINE_NOT_CONNECTED);
                } else if (serverState == ServerState.CONNECTED) {
                    state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_CONNECTED);
                } else if (serverState == ServerState.DISCONNECTED) {
                    state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_DISCONNECTED);
                }
                break;
            // CONNECTING is not tested, so the online splash holds until the connection resolves.
            case NOT_LOGGED_IN_FAKE_SPLASH_ONLINE_NOT_CONNECTED:
                if (loggedIn && serverState == ServerState.CONNECTED) {
                    state.set(LOGGED_IN);
                } else if (!online) {
                    state.set(NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE);
                } else if (selectServer) {
                    state.set(NOT_LOGGED_IN_SELECT_SERVER);
                } else if (serverState == ServerState.CONNECTED) {
                    state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_CONNECTED);
                } else if (serverState == ServerState.DISCONNECTED) {
                    state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_DISCONNECTED);
                }
                break;
            // CONNECTING leaves this state unchanged, since the form is already in its
            // not-connected variant.
            case NOT_LOGGED_IN_LOGIN_FORM_ONLINE_NOT_CONNECTED:
                if (loggedIn && serverState == ServerState.CONNECTED) {
                    state.set(LOGGED_IN);
                } else if (!online) {
                    state.set(NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE);
                } else if (selectServer) {
                    state.set(NOT_LOGGED_IN_SELECT_SERVER);
                } else if (serverState == ServerState.CONNECTED) {
                    state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_CONNECTED);
                } else if (serverState == ServerState.DISCONNECTED) {
                    state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_DISCONNECTED);
                }
                break;
            // CONNECTED without authorization keeps this state. CONNECTING drops back to the
            // not-connected form.
            case NOT_LOGGED_IN_LOGIN_FORM_ONLINE_CONNECTED:
                if (loggedIn && serverState == ServerState.CONNECTED) {
                    state.set(LOGGED_IN);
                } else if (!online) {
                    state.set(NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE);
                } else if (selectServer) {
                    state.set(NOT_LOGGED_IN_SELECT_SERVER);
                } else if (serverState == ServerState.CONNECTING) {
                    state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_NOT_CONNECTED);
                } else if (serverState == ServerState.DISCONNECTED) {
                    state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_DISCONNECTED);
                }
                break;
            case NOT_LOGGED_IN_LOGIN_FORM_ONLINE_DISCONNECTED:
                if (loggedIn && serverState == ServerState.CONNECTED) {
                    state.set(LOGGED_IN);
                } else if (!online) {
                    state.set(NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE);
                } else if (!online) {
                    state.set(NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE);
                } else if (selectServer) {
                    state.set(NOT_LOGGED_IN_SELECT_SERVER);
                } else if (serverState == ServerState.CONNECTED) {
                    state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_CONNECTED);
                } else if (serverState == ServerState.CONNECTING) {
                    state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_NOT_CONNECTED);
                }
                break;
            // Any loss of authorization or connection leaves LOGGED_IN. For example, CONNECTED
            // with loggedIn false goes to the connected login form.
            case LOGGED_IN:
                if (loggedIn && serverState == ServerState.CONNECTED) {
                    // do nothing
                } else if (!online) {
                    state.set(NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE);
                } else if (selectServer) {
                    state.set(NOT_LOGGED_IN_SELECT_SERVER);
                } else if (serverState == ServerState.CONNECTED) {
                    state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_CONNECTED);
                } else if (serverState == ServerState.CONNECTING) {
                    state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_NOT_CONNECTED);
                } else if (serverState == ServerState.DISCONNECTED) {
                    state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_DISCONNECTED);
                }
                break;
            // The state holds while the flag is true. Once setSelectServer(false) has been called,
            // the next call moves on by server state.
            case NOT_LOGGED_IN_SELECT_SERVER:
                if (loggedIn && serverState == ServerState.CONNECTED) {
                    state.set(LOGGED_IN);
                } else if (!online) {
                    state.set(NOT_LOGGED_IN_FAKE_SPLASH_OFFLINE);
                } else if (selectServer) {
                    // do nothing
                } else if (serverState == ServerState.CONNECTED) {
                    state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_CONNECTED);
                } else if (serverState == ServerState.CONNECTING) {
                    state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_NOT_CONNECTED);
                } else if (serverState == ServerState.DISCONNECTED) {
                    state.set(NOT_LOGGED_IN_LOGIN_FORM_ONLINE_DISCONNECTED);
                }
                break;
            }
            // Returns either the state just written or the unchanged previous one.
            return state.get();
        }
    }
    
    @Override
    public LogginFormsStates getState() {
        // Inputs are sampled again on every call, so two calls can disagree if the network or
        // server changes between them.
        boolean loggedIn = MyProfile.isAuthorized();
        boolean online = App.getManagers().getAppLogic().getCheckNetworkHelper().isInInet();
        ServerState serverState = App.getManagers().getAppLogic().getConnectionChangesHandler().getServerState();
                                              
        // Diagnostic logging, enabled only by a config switch.
        if(App.getConfig().isShowLoginFormsSwitchState) Log.e(TAG, "getState loggedIn=" + loggedIn + " online = " + online + " serverState = " + serverState + 
                " selectServer = " + mSelectServer.get());
        
        // A DISCONNECTED server returns at once without consulting or updating the stored state,
        // whatever the login or network status.
        if (serverState == ServerState.CONNECTED) {
            // Example: CONNECTED with GetFSMState returning 1 is treated as CONNECTING, so from
            // IDLE the state stays IDLE.
            final int fsmState = App.getManagers().getAppLogic().getJniManager().GetFSMState();
            // treat the connection as still in progress until the native state machine catches up
            if (fsmState < 2) {
                serverState = ServerState.CONNECTING;
            }
        } else if (serverState == ServerState.DISCONNECTED) {
            return LogginFormsStates.NOT_LOGGED_IN_LOGIN_FORM_ONLINE_DISCONNECTED;
        }
        
        // Passes the flag value at this moment; a concurrent setSelectServer call affects only
        // later calls.
        return LogginFormsStates.getNewState(loggedIn, online, serverState, mSelectServer.get());
    }
    
    /**
     * Only delegates to the superclass, so no resources are released here.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
}
