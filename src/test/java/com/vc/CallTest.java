/*
 * Robolectric tests of call flows through the SDK: outgoing calls that are accepted, unanswered or
 * refused, a video call placed after the permission prompt, joining a conference, incoming calls
 * accepted through the SDK or rejected on screen, the auto-reply countdown, hanging up, muting the
 * microphone and camera, and custom call-screen parts. Each test drives the native side through
 * ShadowJniMethods and lets Engine.settle or Engine.advance process it. It then checks native
 * requests, the events list and the fragments the Call activity shows in its containers.
 */
package com.vc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.vc.gui.activities.Call;
import com.vc.gui.fragments.PlaceCallFragment;
import com.vc.gui.fragments.ReceiveCallFragment;
import com.vc.gui.fragments.SDLFragment;
import com.vc.jnilib.ShadowJniMethods;
import com.vc.videochat.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

public class CallTest extends SdkTest {

    /**
     * Fragment in the given container of the call screen, or null if the container holds none.
     */
    private static Fragment shown(Call call, int container) {
        return call.getSupportFragmentManager().findFragmentById(container);
    }

    @Test
    public void callToAUserThatAccepts() {
        startLoggedIn();
        assertTrue(sdk.callTo(BOB));
        Engine.settle();
        Call call = openCallScreen();
        assertTrue(shown(call, R.id.rl_call) instanceof PlaceCallFragment);

        // After Bob accepts, the place-call fragment must leave rl_call and SDLFragment must
        // appear in rl_gl.
        ShadowJniMethods.peerAccepts();
        Engine.settle();
        assertTrue(events.contains("onAccept " + BOB + " Bob"));
        assertTrue(events.contains("onConferenceStart"));
        assertTrue(shown(call, R.id.rl_gl) instanceof SDLFragment);
        assertNull(shown(call, R.id.rl_call));
        assertTrue(sdk.isInConference());
    }

    @Test
    public void callToAUserThatDoesNotAnswer() {
        startLoggedIn();
        sdk.callTo(BOB);
        Engine.settle();
        Call call = openCallScreen();
        // With true, the rejection must arrive both as onRejectTimeout and as onReject.
        ShadowJniMethods.peerRejects(true);
        Engine.settle();
        assertTrue(events.contains("onRejectTimeout " + BOB + " Bob"));
        assertTrue(events.contains("onReject " + BOB + " Bob"));
        assertTrue(call.isFinishing());
        assertFalse(sdk.isInConference());
    }

    @Test
    public void aRefusedCallOrJoinLeavesNoCallScreen() {
        startLoggedIn();
        // Bob's status is set to 0 before the call; the SDK must then report a reject and leave no
        // call screen open.
        ShadowJniMethods.setPeerStatus(BOB, 0);
        sdk.callTo(BOB);
        Engine.settle();
        assertTrue(events.contains("onReject " + BOB + " Bob"));
        assertTrue(openCallScreen().isFinishing());
        // Joining an unknown conference and calling an empty id must both fail; the join also
        // leaves no open call screen.
        assertFalse(sdk.joinConf("no-such-conference"));
        assertTrue(openCallScreen().isFinishing());
        assertFalse(sdk.callTo(""));
    }

    @Test
    public void aVideoCallPlacedAfterThePermissionPromptHasVideo() {
        sdk.start(context, SERVER, true);
        Engine.settle();
        Engine.advance(1000);
        sdk.loginAs("alice", "secret", false, false);
        Engine.settle();
        sdk.callTo(BOB);
        // The call screen is opened straight after callTo, without settling, and its last
        // permission request is then answered as granted.
        Call call = openCallScreen();
        ShadowActivity.PermissionsRequest asked = shadowOf(call).getLastRequestedPermission();
        shadowOf((Application) context).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, which is PERMISSION_GRANTED for every permission.
        int[] granted = new int[asked.requestedPermissions.length];
        call.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        Engine.settle();
        // Only after the grant is the call sent with video, as MakeCallP2P with true.
        assertTrue(ShadowJniMethods.requests().contains("MakeCallP2P " + BOB + " true"));
    }

    @Test
    public void joinAConference() {
        // Registers the conference weekly on the shadow native side before login.
        ShadowJniMethods.addConference("weekly", CAROL, CAROL, BOB);
        startLoggedIn();
        assertTrue(sdk.joinConf("weekly"));
        Engine.settle();
        openCallScreen();
        assertTrue(events.contains("onConferenceStart"));
        assertTrue(sdk.isInConference());
    }

    @Test
    public void incomingCallAcceptedThroughTheSdk() {
        startLoggedIn();
        ShadowJniMethods.peerInvites(BOB);
        Engine.settle();
        assertTrue(events.contains("onInvite " + BOB + " Bob"));
        Call call = openCallScreen();
        assertTrue(shown(call, R.id.rl_call) instanceof ReceiveCallFragment);

        // Accepting must send AcceptPeer for Bob and start the conference.
        assertTrue(sdk.acceptCall(true));
        Engine.settle();
        assertTrue(ShadowJniMethods.requests().contains("AcceptPeer " + BOB));
        assertTrue(events.contains("onConferenceStart"));
        assertTrue(sdk.isInConference());
    }

    @Test
    public void incomingCallRejectedWithTheHangUpButton() {
        startLoggedIn();
        ShadowJniMethods.peerInvites(BOB);
        Engine.settle();
        Call call = openCallScreen();
        View receiveCall = shown(call, R.id.rl_call).getView();
        // Presses the receive-call button labelled with the no string; see findByClickHandler.
        clickButtonCalling(receiveCall, "onHangupClick");
        Engine.settle();
        assertTrue(ShadowJniMethods.requests().contains("RejectPeer " + BOB));
        assertTrue(call.isFinishing());
        assertTrue(sdk.callTo(CAROL)); // free for another call
    }

    /**
     * Turns on the auto-receive preference before login, then brings in Bob's invite and opens its
     * call screen.
     */
    private Call incomingCallWithAutoReply() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.pr_cb_key_auto_receive_calls), true).commit();
        startLoggedIn();
        ShadowJniMethods.peerInvites(BOB);
        return openCallScreen();
    }

    @Test
    public void autoReplyCountdownGoesOnAfterTheScreenIsResumed() {
        TextView timer = incomingCallWithAutoReply().findViewById(R.id.txtTimer);
        // Pausing and resuming must not freeze the countdown: a second after the resume the timer
        // text must still change.
        screen.pause();
        Engine.advance(1000);
        screen.resume();
        Engine.advance(1000);
        String shown = timer.getText().toString();
        Engine.advance(1000);
        assertNotEquals(shown, timer.getText().toString());
    }

    @Test
    public void aDestroyedCallScreenDoesNotAutoAccept() {
        incomingCallWithAutoReply();
        screen.pause().stop().destroy();
        // Waits a second past the auto-reply timeout; a destroyed screen must not accept on its
        // own.
        Engine.advance(Call.AUTO_REPLY_TIMEOUT + 1000);
        assertFalse(ShadowJniMethods.requests().contains("AcceptPeer " + BOB));
    }

    @Test
    public void hangupEndsTheConference() {
        Call call = callBobWhoAccepts();
        assertTrue(sdk.hangup());
        Engine.settle();
        // The native hangup is recorded as Hangup true; a second hangup with no call left returns
        // false.
        assertTrue(ShadowJniMethods.requests().contains("Hangup true"));
        assertTrue(events.contains("onConferenceEnd"));
        assertTrue(call.isFinishing());
        assertFalse(sdk.isInConference());
        assertFalse(sdk.hangup(true));
    }

    @Test
    public void microphoneAndCameraDuringACall() {
        // Camera and microphone permissions are granted up front so the call runs with both.
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        callBobWhoAccepts();
        sdk.muteMicrophone(true);
        assertTrue(ShadowJniMethods.requests().contains("MuteAudioStream recorder true"));
        sdk.muteCamera(false);
        // Unmuting the camera must send capture capability true as the latest request, and muting
        // must send false.
        assertEquals("SetVideoCapturerCapabilites true", lastRequest());
        sdk.muteCamera(true);
        assertEquals("SetVideoCapturerCapabilites false", lastRequest());
    }

    @Test
    public void theCallScreenShowsTheCustomParts() {
        // A custom place-call fragment and an extra button are set before login; the call screen
        // must show that very fragment, and after acceptance the button must sit in
        // button_contanier.
        Fragment placeCall = new Fragment();
        View button = new View(context);
        sdk.setPlaceCallFragment(placeCall);
        sdk.addCustomButton(button);
        startLoggedIn();
        sdk.callTo(BOB);
        Engine.settle();
        Call call = openCallScreen();
        assertSame(placeCall, shown(call, R.id.rl_call));

        ShadowJniMethods.peerAccepts();
        Engine.settle();
        assertSame(call.findViewById(R.id.button_contanier), button.getParent());
    }

    /**
     * Most recent native request; an IndexOutOfBoundsException results when none was sent.
     */
    private static String lastRequest() {
        List<String> requests = ShadowJniMethods.requests();
        return requests.get(requests.size() - 1);
    }

    /**
     * Finds the button for a handler name and clicks it; the test fails if none is found or the
     * click reaches no listener.
     */
    private static void clickButtonCalling(View root, String handler) {
        View button = findByClickHandler(root, handler);
        assertTrue("no button for " + handler, button != null && button.performClick());
    }

    /**
     * Searches the view tree depth-first for a Button with a click listener whose label is the yes
     * string for onAcceptClick, or the no string for any other handler name; returns the first
     * match or null.
     */
    private static View findByClickHandler(View view, String handler) {
        if (view instanceof android.widget.Button && view.hasOnClickListeners()) {
            String text = ((android.widget.Button) view).getText().toString();
            if (text.equals(view.getContext().getString(handler.equals("onAcceptClick") ? R.string.yes : R.string.no))) {
                return view;
            }
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByClickHandler(group.getChildAt(i), handler);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
