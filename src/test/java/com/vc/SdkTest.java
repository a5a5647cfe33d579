/*
 * Base class of the SDK tests. Before each test it registers three accounts on video.example.com
 * with ShadowJniMethods, sets the device up through Engine, and adds a listener that turns every
 * SDK callback into one line of text in events; after each test the listener is removed.
 * FreshSandboxRunner gives each test a sandbox of its own, so static state such as the singleton
 * held in sdk starts fresh. The helpers build on one another: start connects, and startLoggedIn
 * adds Alice's login and clears events. openCallScreen brings up the Call activity the SDK
 * started, and callBobWhoAccepts chains these into a running call with Bob.
 */
package com.vc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.vc.data.enums.tUserPresStatus;
import com.vc.gui.activities.Call;
import com.vc.interfaces.TrueConfListener;
import com.vc.jnilib.ShadowJniMethods;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of the job tests: the stand-in server "video.example.com" with three accounts, a Wi-Fi device, and a
 * listener that records every SDK event as a line of text.
 */
@RunWith(FreshSandboxRunner.class)
public abstract class SdkTest {
    protected static final String SERVER = "video.example.com";
    protected static final String ALICE = "alice@" + SERVER;
    protected static final String BOB = "bob@" + SERVER;
    protected static final String CAROL = "carol@" + SERVER;

    protected final TrueConfSDK sdk = TrueConfSDK.getInstance();
    protected final Context context = RuntimeEnvironment.getApplication();
    /**
     * Synchronized, because lines may be added from threads other than the test's, such as the
     * engine shadow's worker; iterating it while callbacks may still arrive needs a lock on the
     * list or a copy.
     */
    protected final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Kept in a field so that removeListener passes the very object that was added.
     */
    private final Object listener = new Listener();
    /**
     * Set by openCallScreen and null until a test opens the call screen.
     */
    protected ActivityController<Call> screen;

    @Before
    public void setUpServerAndDevice() {
        // These are the credentials that login and link tests must send: alice uses secret, while
        // bob and carol use pw.
        ShadowJniMethods.addAccount(ALICE, "secret", "Alice");
        ShadowJniMethods.addAccount(BOB, "pw", "Bob");
        ShadowJniMethods.addAccount(CAROL, "pw", "Carol");
        Engine.setUpDevice(context);
        sdk.addTrueconfListener(listener);
    }

    @After
    public void removeListener() {
        sdk.removeTrueconfListener(listener);
    }

    /**
     * servers is handed to sdk.start as given. settle runs the work of the start, and
     * advance(1000) then lets the network type reach the engine so it can connect.
     */
    protected void start(String servers) {
        sdk.start(context, servers, false);
        Engine.settle();
        Engine.advance(1000); // the network type reaches the engine after its smoothing delay
    }

    protected void startLoggedIn() {
        start(SERVER);
        sdk.loginAs("alice", "secret", false, false);
        Engine.settle();
        // Clearing events leaves only what happens after the login for the test to check.
        events.clear();
    }

    protected Call openCallScreen() {
        // Settling first makes sure the SDK has asked to open Call before the next started
        // activity is taken.
        Engine.settle();
        Intent intent = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(Call.class.getName(), intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume until it is visible; the
        // controller is kept in screen for later life-cycle steps.
        screen = Robolectric.buildActivity(Call.class, intent).setup();
        Engine.settle();
        return screen.get();
    }

    protected Call callBobWhoAccepts() {
        startLoggedIn();
        // callTo must accept the call request, or the test fails here.
        assertTrue(sdk.callTo(BOB));
        Call call = openCallScreen();
        // peerAccepts throws IllegalStateException unless an outgoing call is ringing, so the call
        // has to be placed before it.
        ShadowJniMethods.peerAccepts();
        Engine.settle();
        return call;
    }

    /**
     * Each callback appends one line: its method name followed by its arguments, joined by spaces.
     * For example, onServerStatus(true, "video.example.com", 4307) gives "onServerStatus true
     * video.example.com:4307", the form the tests look for with contains.
     */
    private class Listener implements TrueConfListener.LoginEventsCallback, TrueConfListener.ServerStatusEventsCallback,
            TrueConfListener.ConferenceEventsCallback, TrueConfListener.ChatEventsCallback,
            TrueConfListener.UserStatusEventsCallback {
        @Override
        public void onLogin(boolean success, String userId) {
            events.add("onLogin " + success + " " + userId);
        }

        @Override
        public void onLogout() {
            events.add("onLogout");
        }

        @Override
        public void onStateChanged() {
            events.add("onStateChanged");
        }

        @Override
        public void onServerStatus(boolean connected, String server, int port) {
            events.add("onServerStatus " + connected + " " + server + ":" + port);
        }

        @Override
        public void onConferenceStart() {
            events.add("onConferenceStart");
        }

        @Override
        public void onConferenceEnd() {
            events.add("onConferenceEnd");
        }

        @Override
        public void onAccept(String userId, String userName) {
            events.add("onAccept " + userId + " " + userName);
        }

        @Override
        public void onReject(String userId, String userName) {
            events.add("onReject " + userId + " " + userName);
        }

        @Override
        public void onRecordRequest(String userId, String userName) {
            events.add("onRecordRequest " + userId + " " + userName);
        }

        @Override
        public void onRejectTimeout(String userId, String userName) {
            events.add("onRejectTimeout " + userId + " " + userName);
        }

        @Override
        public void onInvite(String userId, String userName) {
            events.add("onInvite " + userId + " " + userName);
        }

        @Override
        public void onChatMessageReceived(String fromUserId, String fromUserName, String text, String toUserId) {
            events.add("onChatMessageReceived " + fromUserId + " " + fromUserName + " " + text + " " + toUserId);
        }

        @Override
        public void onUserStatusUpdate(String userId, tUserPresStatus status) {
            events.add("onUserStatusUpdate " + userId + " " + status);
        }
    }
}
