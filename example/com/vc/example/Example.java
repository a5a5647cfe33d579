/*
 * Drives the SDK from one JUnit test so that it runs under Robolectric. main checks the arguments
 * and passes them to the test through the example.args system property, since JUnitCore hands no
 * arguments to a test method; it then turns the result into the exit code. run registers the
 * accounts with ShadowJniMethods and attaches one PrintingListener. It then steps through start,
 * login, the optional call and peer actions, logout and stop in that order, calling Engine.settle
 * after each step before printing the SDK's state.
 */
package com.vc.example;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.vc.Engine;
import com.vc.TrueConfSDK;
import com.vc.data.enums.PeerStatus;
import com.vc.data.enums.tUserPresStatus;
import com.vc.gui.activities.Call;
import com.vc.interfaces.TrueConfListener;
import com.vc.jnilib.ShadowJniMethods;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The host app's part, run under Robolectric against the engine's stand-in (stubs/): starts the SDK with a
 * server list, prints every listener event, logs in, prints the session values, calls the peer (who
 * answers on the stand-in) and hangs up, receives a message and a status change from the peer, logs out
 * and stops.
 *
 * <p>Arguments: servers user password accounts [peer], where accounts are the stand-in server's users as
 * id:password:Display name, comma-separated (e.g. alice@video.example.com:secret:Alice).
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * Exit codes: 2 when fewer than four arguments are given, 1 when the test run has any failure,
     * 0 when it succeeds.
     */
    public static void main(String[] args) {
        if (args.length < 4) {
            System.err.println("usage: Example servers user password id:password:name[,id:password:name...] [peer]");
            System.exit(2);
        }
        // Joined with newlines because run splits on them again, so an argument that itself
        // contained a newline would come back as several elements and shift the ones after it.
        System.setProperty("example.args", String.join("\n", args));
        // runClasses honours @RunWith, so run executes inside the Robolectric environment;
        // failures come back in the Result and are printed below with their stack traces.
        Result result = JUnitCore.runClasses(Example.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() {
        // Requires main to have set the property first: started any other way, getProperty returns
        // null and the split throws a NullPointerException.
        String[] args = System.getProperty("example.args").split("\n");
        String servers = args[0], user = args[1], password = args[2];
        // The accounts must be registered before the SDK starts and logs in, because the login
        // below looks them up by id and password.
        for (String account : args[3].split(",")) {
            // The limit of 3 keeps any further colons inside the display name: "a@b:pw:Name: Two"
            // gives a[0] "a@b", a[1] "pw", a[2] "Name: Two". An entry with fewer than two colons
            // gives a shorter array, and a[2] then throws.
            String[] a = account.split(":", 3);
            ShadowJniMethods.addAccount(a[0], a[1], a[2]);
        }
        Context context = RuntimeEnvironment.getApplication();
        Engine.setUpDevice(context);

        TrueConfSDK sdk = TrueConfSDK.getInstance();
        // Attached before start, so the server-status and login events raised by the following
        // steps are printed.
        sdk.addTrueconfListener(new PrintingListener());
        sdk.start(context, servers, false);
        Engine.settle();
        Engine.advance(1000);
        // Read only after the engine has been settled and advanced by 1000, so the printed value
        // reflects the connection attempt made by start.
        System.out.println("isConnectedToServer: " + sdk.isConnectedToServer());

        sdk.loginAs(user, password, false, false);
        Engine.settle();
        System.out.println("isLoggedIn: " + sdk.isLoggedIn());
        System.out.println("getMyId: " + sdk.getMyId());
        System.out.println("getMyName: " + sdk.getMyName());

        // The peer is the optional fifth argument; without it, the call, the message and the
        // status change are all skipped and the run goes straight to logout.
        if (args.length > 4) {
            System.out.println("callTo " + args[4] + ": " + sdk.callTo(args[4]));
            Engine.settle();
            // callTo starts the call screen as an Activity; that screen has to be created before
            // the peer accepts.
            openStartedActivity(context);
            ShadowJniMethods.peerAccepts();
            Engine.settle();
            System.out.println("isInConference: " + sdk.isInConference());
            System.out.println("hangup: " + sdk.hangup());
            Engine.settle();
            System.out.println("isInConference: " + sdk.isInConference());

            // Message and status change are queued on the peer's side first, and a single settle
            // then delivers both, so onChatMessageReceived and onUserStatusUpdate print before
            // getUserStatus is read.
            ShadowJniMethods.peerWrites(args[4], "Thanks for the call!");
            ShadowJniMethods.setPeerStatus(args[4], PeerStatus.BUSY.toInt());
            Engine.settle();
            System.out.println("getUserStatus " + args[4] + ": " + sdk.getUserStatus(args[4]));
        }

        // Logout comes before stop so that onLogout is printed and isLoggedIn can be read while
        // the SDK is still started.
        sdk.logout();
        Engine.settle();
        System.out.println("isLoggedIn: " + sdk.isLoggedIn());
        sdk.stop();
        Engine.settle();
        System.out.println("isStarted: " + sdk.isStarted());
    }

    /**
     * Takes the next Intent recorded on the shadow application, if any, and builds the Call
     * activity from it. setup() runs the activity through its creation and resume callbacks. When
     * no activity was started, nothing happens. The cast relies on
     * RuntimeEnvironment.getApplication returning the Application.
     */
    private static void openStartedActivity(Context context) {
        Intent intent = Shadows.shadowOf((Application) context).getNextStartedActivity();
        if (intent != null) {
            Robolectric.buildActivity(Call.class, intent).setup();
            Engine.settle();
        }
    }

    /**
     * One object implements all five callback interfaces, so the single addTrueconfListener call
     * in run covers login, server, conference, chat and presence events. Every callback prints
     * "event" plus its name and arguments on standard output, so the event lines interleave with
     * the state lines printed by run.
     */
    private static class PrintingListener implements TrueConfListener.LoginEventsCallback,
            TrueConfListener.ServerStatusEventsCallback, TrueConfListener.ConferenceEventsCallback,
            TrueConfListener.ChatEventsCallback, TrueConfListener.UserStatusEventsCallback {
        @Override
        public void onLogin(boolean success, String userId) {
            System.out.println("event onLogin: " + success + " " + userId);
        }

        @Override
        public void onLogout() {
            System.out.println("event onLogout");
        }

        @Override
        public void onStateChanged() {
            System.out.println("event onStateChanged");
        }

        @Override
        public void onServerStatus(boolean connected, String server, int port) {
            System.out.println("event onServerStatus: " + connected + " " + server + ":" + port);
        }

        @Override
        public void onConferenceStart() {
            System.out.println("event onConferenceStart");
        }

        @Override
        public void onConferenceEnd() {
            System.out.println("event onConferenceEnd");
        }

        @Override
        public void onAccept(String userId, String userName) {
            System.out.println("event onAccept: " + userId + " " + userName);
        }

        @Override
        public void onReject(String userId, String userName) {
            System.out.println("event onReject: " + userId + " " + userName);
        }

        @Override
        public void onRecordRequest(String userId, String userName) {
            System.out.println("event onRecordRequest: " + userId + " " + userName);
        }

        @Override
        public void onRejectTimeout(String userId, String userName) {
            System.out.println("event onRejectTimeout: " + userId + " " + userName);
        }

        @Override
        public void onInvite(String userId, String userName) {
            System.out.println("event onInvite: " + userId + " " + userName);
        }

        @Override
        public void onChatMessageReceived(String fromUserId, String fromUserName, String text, String toUserId) {
            // For a peer id p, name P and own id m this prints "event onChatMessageReceived: p (P)
            // to m: Thanks for the call!".
            System.out.println("event onChatMessageReceived: " + fromUserId + " (" + fromUserName + ") to " + toUserId + ": " + text);
        }

        @Override
        public void onUserStatusUpdate(String userId, tUserPresStatus status) {
            System.out.println("event onUserStatusUpdate: " + userId + " " + status);
        }
    }
}
