/*
 * Covers chat, presence and recording requests from end to end. Each test starts a logged-in
 * session through SdkTest and then drives either the SDK or ShadowJniMethods. It calls
 * Engine.settle() so that queued work and callbacks run, then checks the request strings that
 * ShadowJniMethods recorded or the listener events list.
 */
package com.vc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.vc.data.enums.PeerStatus;
import com.vc.data.enums.tUserPresStatus;
import com.vc.jnilib.ShadowJniMethods;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ChatStatusRecordTest extends SdkTest {

    @Test
    public void sendsChatMessagesToAUserOrTheConference() {
        startLoggedIn();
        // A recipient made only of whitespace is refused, so the SDK returns false and nothing is
        // expected to be sent.
        assertFalse(sdk.sendChatMessage(" ", "to nobody"));
        assertTrue(sdk.sendChatMessage(BOB, "hello Bob"));
        assertTrue(ShadowJniMethods.requests().contains("SendChatMessage " + BOB + " hello Bob"));

        ShadowJniMethods.addConference("weekly", CAROL, CAROL, BOB);
        sdk.joinConf("weekly");
        // The join has to settle before the next send, because an empty recipient only means "the
        // conference" once the call is actually joined.
        Engine.settle();
        // With a conference running, the empty recipient is addressed to the conference's session
        // id, which is why the request reads "sid-weekly".
        assertTrue(sdk.sendChatMessage("", "hello all"));
        assertTrue(ShadowJniMethods.requests().contains("SendChatMessage sid-weekly hello all"));
    }

    @Test
    public void receivesChatMessages() {
        startLoggedIn();
        ShadowJniMethods.peerWrites(BOB, "hi Alice");
        Engine.settle();
        // A received message is reported as one event holding the sender id, the sender's display
        // name, the text and the logged-in user's id.
        assertEquals("[onChatMessageReceived " + BOB + " Bob hi Alice " + ALICE + "]", events.toString());
    }

    @Test
    public void userStatusIsPulledAndPushed() {
        startLoggedIn();
        assertEquals(tUserPresStatus.userOnline, sdk.getUserStatus(BOB));
        // An account the server does not know reports userUnknown, not userOffline.
        assertEquals(tUserPresStatus.userUnknown, sdk.getUserStatus("nobody@" + SERVER));

        // Pushed statuses are mapped to the SDK enum: BUSY arrives as userBusy through
        // onUserStatusUpdate, and LOGOFF is later read back as userOffline.
        ShadowJniMethods.setPeerStatus(BOB, PeerStatus.BUSY.toInt());
        Engine.settle();
        assertTrue(events.contains("onUserStatusUpdate " + BOB + " userBusy"));
        ShadowJniMethods.setPeerStatus(CAROL, PeerStatus.LOGOFF.toInt());
        Engine.settle();
        assertEquals(tUserPresStatus.userOffline, sdk.getUserStatus(CAROL));
    }

    @Test
    public void recordRequestReachesTheListenerAndTheCallScreen() {
        callBobWhoAccepts();

        ShadowJniMethods.peerAsksToRecord(BOB);
        Engine.settle();
        assertTrue(events.contains("onRecordRequest " + BOB + " Bob"));
        // Besides the listener event, the request also opens a dialog on the call screen, and its
        // negative button turns into RejectRecordRequest.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Engine.settle();
        assertTrue(ShadowJniMethods.requests().contains("RejectRecordRequest " + BOB));

        // Accepting through the SDK sends the answer straight away, with no dialog involved.
        sdk.acceptRecord(true, BOB);
        assertTrue(ShadowJniMethods.requests().contains("AcceptRecordRequest " + BOB));
    }
}
