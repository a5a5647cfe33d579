/*
 * Drives the conference call screen the way a user would. Tests build a conference owned by Alice
 * or place a call to Bob, open the participant grid and pick items from each participant's menu,
 * from the add-users list or from confirmation dialogs. They then check the request strings
 * recorded by ShadowJniMethods, the toasts, or the state of the activity. The helpers tap, menuOf,
 * choose and answer each settle the engine after acting, so a test can check results on the very
 * next line. callBob also registers fake cameras first, so that expert mode and the camera
 * commands have a device to work on.
 */
package com.vc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.util.Size;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.vc.app.App;
import com.vc.data.enums.ParticipantRole;
import com.vc.data.enums.PeerStatus;
import com.vc.gui.activities.Call;
import com.vc.gui.logic.opengl.sdl.SDLHelper;
import com.vc.gui.logic.opengl.sdl.SDLJniHelper;
import com.vc.gui.views.AimView;
import com.vc.hwlib.audio.AudioDeviceDescriptor;
import com.vc.hwlib.conference_presenters_abs.CallAbsPresenter;
import com.vc.hwlib.video.VideoDevice;
import com.vc.hwlib.video.VideoDeviceManager;
import com.vc.interfaces.IAudioManager;
import com.vc.jnilib.ShadowJniMethods;
import com.vc.jnilib.convention.IConferenceCallback;
import com.vc.videochat.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConferenceToolsTest extends SdkTest {
    /**
     * Dave's domain differs from SERVER, so his account does not appear among Alice's contacts.
     */
    private static final String DAVE = "dave@guest.example.org";
    private static final String ERIN = "erin@" + SERVER;

    /**
     * Alice is passed as the owner, so the menus offer owner-only items. The type and subType are
     * passed unchanged to ShadowJniMethods.addConference.
     */
    private Call joinOwnConference(int type, int subType, String... participants) {
        ShadowJniMethods.addConference("room", type, subType, ALICE, participants);
        startLoggedIn();
        sdk.joinConf("room");
        // Returns the Call activity opened for the joined conference, which the helpers below then
        // click through.
        return openCallScreen();
    }

    /**
     * Grants camera and microphone access, then registers a front camera and a back camera. Each
     * reports hardware level 1, sensor orientation 90 and YUV_420_888 output at 640x480 and
     * 1280x720, so the call screen can open a real capture device.
     */
    private Call callBob() {
        shadowOf((Application) context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        CameraManager cameras = context.getSystemService(CameraManager.class);
        for (int facing : new int[]{CameraCharacteristics.LENS_FACING_FRONT, CameraCharacteristics.LENS_FACING_BACK}) {
            CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(camera).set(CameraCharacteristics.LENS_FACING, facing);
            shadowOf(camera).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, 1);
            shadowOf(camera).set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
            shadowOf(camera).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder
                    .newBuilder().addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480))
                    .addOutputSize(ImageFormat.YUV_420_888, new Size(1280, 720)).build());
            // The camera id is the lens-facing constant written as a string, so the front and back
            // cameras get different ids.
            shadowOf(cameras).addCamera(String.valueOf(facing), camera);
        }
        return callBobWhoAccepts();
    }

    // index -1: the last item, the owner's add button
    private void tap(Call call, int index) {
        // Opens the participant panel first, because the grid only fills in after that toggle has
        // settled. For example, with 4 items an index of -1 becomes 3.
        ShadowJniMethods.participantsClicked(true);
        Engine.settle();
        GridView grid = call.findViewById(R.id.grid);
        int i = index < 0 ? grid.getAdapter().getCount() - 1 : index;
        grid.performItemClick(grid.getChildAt(i), i, i);
        Engine.settle();
    }

    /**
     * Returns the menu's buttons in the order they are shown, so tests can compare against an
     * ordered list of labels.
     */
    private List<Button> menuOf(Call call, int index) {
        tap(call, index);
        // The participant menu is a DialogFragment found by this tag. If it is missing, menu is
        // null and the next line throws.
        DialogFragment menu = (DialogFragment) call.getSupportFragmentManager().findFragmentByTag("menu_dialog_13");
        ViewGroup buttons = menu.getView().findViewById(R.id.buttonsContainer);
        List<Button> list = new ArrayList<>();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            list.add((Button) buttons.getChildAt(i));
        }
        return list;
    }

    /**
     * Matches on the localized label, so an item the menu does not offer fails the test with an
     * AssertionError instead of being skipped quietly.
     */
    private void choose(Call call, int index, int item) {
        for (Button button : menuOf(call, index)) {
            if (button.getText().toString().equals(context.getString(item))) {
                button.performClick();
                Engine.settle();
                return;
            }
        }
        throw new AssertionError("no " + context.getString(item) + " for participant " + index);
    }

    private static List<String> texts(List<Button> buttons) {
        List<String> texts = new ArrayList<>();
        for (Button b : buttons) {
            texts.add(b.getText().toString());
        }
        return texts;
    }

    @Test
    public void participantGridMenuReachesTheEngine() {
        ShadowJniMethods.addAccount(DAVE, "pw", "Dave"); // of another server: not in Alice's address book
        Call call = joinOwnConference(5, 2, BOB, DAVE);
        assertEquals(View.GONE, call.findViewById(R.id.btn_share).getVisibility()); // not a public conference
        // Grid position 0 is Alice herself, 1 is Bob and 2 is Dave.
        List<Button> menu = menuOf(call, 1);
        assertEquals(4, ((GridView) call.findViewById(R.id.grid)).getAdapter().getCount()); // Alice, Bob, Dave, "add"
        assertEquals(Arrays.asList(context.getString(R.string.chat), context.getString(R.string.chat_block_user),
                context.getString(R.string.remove_from_the_conference), context.getString(R.string.invite_to_the_podium)),
                texts(menu));
        // Index 1 of getCompoundDrawables() is the top drawable, so the podium item is expected to
        // show an icon above its text.
        assertNotNull(menu.get(3).getCompoundDrawables()[1]);
        menu.get(3).performClick();
        Engine.settle();
        // Any menu click is expected to dismiss the menu fragment.
        assertNull(call.getSupportFragmentManager().findFragmentByTag("menu_dialog_13"));
        choose(call, 1, R.string.remove_from_the_podium);
        choose(call, 1, R.string.chat_block_user);
        choose(call, 1, R.string.remove_from_the_conference);
        // Dave is not a contact, so his menu offers adding him. That ends up as AddToContactList
        // with his id.
        choose(call, 2, R.string.add_contact);
        choose(call, 0, R.string.go_to_the_podium);
        choose(call, 0, R.string.leave_the_podium);
        assertTrue(ShadowJniMethods.requests().containsAll(Arrays.asList("InviteToPodium " + BOB,
                "KickFromPodium " + BOB, "AddToBanList " + BOB, "KickPeer " + BOB, "AddToContactList " + DAVE,
                "GotoPodium", "LeaveFromPodium")));
        // As the owner, finishing the conference sends Hangup with true, and the activity also
        // closes itself.
        choose(call, 0, R.string.finish_conference);
        assertTrue(ShadowJniMethods.requests().contains("Hangup true"));
        assertTrue(call.isFinishing());
    }

    @Test
    public void aCallPresenterTracksEveryPeerOnThePodium() {
        joinOwnConference(5, 2, BOB, CAROL);
        List<String> left = new ArrayList<>();
        CallAbsPresenter presenter = new CallAbsPresenter() {
            // Only onPodiumLeave is recorded here. The other callbacks are empty because this test
            // does not look at them.
            @Override public void onPodiumLeave(String peerId) { left.add(peerId); }
            @Override public void runCamera(boolean status) { }
            @Override public void setVideoDisposition() { }
            @Override public void getVideoDisposition() { }
            @Override public void onHangup() { }
            @Override public void onInviteRequest(String peerId) { }
            @Override public void onPodiumRequest(String peerId, ParticipantRole role) { }
            @Override public void onSayReplica(String peerId, boolean status) { }
            @Override public void onCameraCountChanged(int cameraId, int cameraCount) { }
            @Override public void onCameraError(int error) { }
        };
        // Registers the presenter for engine callbacks. It must be unbound before the check so
        // that later tests do not reach it.
        presenter.bindCallbackListener();
        // a podium role notified again for a peer on the podium reports its leave
        for (String peer : new String[]{BOB, CAROL, CAROL, BOB}) {
            // Goes to the JNI manager directly, without the menu, so the only thing under test is
            // how the presenter tracks the podium.
            App.getManagers().getAppLogic().getJniManager().InviteToPodium(peer);
            Engine.settle();
        }
        presenter.unbind();
        // For the sequence Bob, Carol, Carol, Bob, the repeated Carol comes first, so her leave is
        // reported before Bob's.
        assertEquals(Arrays.asList(CAROL, BOB), left);
    }

    @Test
    public void addUsersInvitesAnOnlineContact() {
        Call call = joinOwnConference(5, 0, BOB);
        // Tapping the last grid item (the owner's add button) opens the list of contacts that can
        // be invited.
        tap(call, -1);
        RecyclerView list = call.findViewById(R.id.lv_chat_contacts);
        assertEquals("Carol", ((TextView) list.getChildAt(1).findViewById(R.id.tv_contact_name)).getText().toString());
        // Clicking a contact row invites that contact, which is recorded as InvitePeer.
        list.getChildAt(1).performClick();
        Engine.settle();
        assertTrue(ShadowJniMethods.requests().contains("InvitePeer " + CAROL));

        tap(call, -1); // hides the list; Carol is in the conference now, so nobody is left to invite
        tap(call, -1);
        assertNull(call.findViewById(R.id.lv_chat_contacts));
        // With nobody left to invite, the list stays closed and a toast explains why.
        assertEquals(context.getString(R.string.no_users_to_invite), ShadowToast.getTextOfLatestToast());
    }

    // waits out the status subscription's delay until the add-users list offers these names
    private static void assertOffered(RecyclerView list, String... names) throws InterruptedException {
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < 50 && !offered.equals(Arrays.asList(names)); i++) {
            Thread.sleep(100);
            Engine.advance(20); // lays the list out
            offered.clear();
            for (int row = 0; row < list.getAdapter().getItemCount(); row++) {
                offered.add(((TextView) list.findViewHolderForAdapterPosition(row).itemView
                        .findViewById(R.id.tv_contact_name)).getText().toString());
            }
        }
        assertEquals(Arrays.asList(names), offered);
    }

    @Test
    public void theAddUsersListOffersWhoIsOnlineNow() throws InterruptedException {
        // Erin starts with status 0 so that the later change to 1 is a real status change.
        ShadowJniMethods.addAccount(ERIN, "pw", "Erin");
        ShadowJniMethods.setPeerStatus(ERIN, 0);
        Call call = joinOwnConference(5, 0);
        // Both waits of 2.5 s give the status subscription's delay time to pass, so the list sees
        // these statuses before it opens.
        Thread.sleep(2500); // the subscription passes the statuses of the login on after its delay
        Engine.settle();
        ShadowJniMethods.setPeerStatus(ERIN, 1);
        ShadowJniMethods.setPeerStatus(CAROL, 0);
        Thread.sleep(2500); // the list opens after these changes are passed on
        tap(call, -1);
        RecyclerView list = call.findViewById(R.id.lv_chat_contacts);
        // After Erin moves to 1 and Carol to 0, only Bob and Erin are offered. The expected lists
        // are in name order.
        assertOffered(list, "Bob", "Erin");
        ShadowJniMethods.setPeerStatus(CAROL, 1);
        assertOffered(list, "Bob", "Carol", "Erin");
        // Bob leaving while in row 0 checks that removing the first row shifts the remaining rows
        // up correctly.
        ShadowJniMethods.setPeerStatus(BOB, 0); // the first row
        assertOffered(list, "Carol", "Erin");
        ShadowJniMethods.setPeerStatus(ERIN, 0); // after a row has left
        assertOffered(list, "Carol");
        ShadowJniMethods.setPeerStatus(CAROL, PeerStatus.BUSY.toInt());
        // Carol is set to busy while the screen has not yet taken in the change. Erin's later
        // change must then combine with it, so only Erin stays offered.
        Thread.sleep(2500); // Carol's status is sent on, the screen has not taken it yet
        ShadowJniMethods.setPeerStatus(ERIN, 1);
        // Flushes the pending native calls so that both changes are delivered before polling
        // starts.
        ShadowJniMethods.drain();
        assertOffered(list, "Erin");
    }

    @Test
    public void requestsAreAskedAndTheAnswerReachesTheEngine() {
        joinOwnConference(5, 2, BOB);
        ShadowJniMethods.peerRequestsEntry(CAROL);
        // An entry request opens a dialog whose positive answer becomes InvitePeer for the person
        // asking to enter.
        answer(context.getString(R.string.allow_entrance_for_val1, "Carol"), AlertDialog.BUTTON_POSITIVE);
        // With the last argument false, Bob asks for the podium. With true, the role is offered to
        // Alice, which is why the dialog texts differ.
        ShadowJniMethods.roleRequest(BOB, ParticipantRole.PR_PODIUM, false);
        answer(context.getString(R.string.val1_wants_to_take_a_podium, "Bob"), AlertDialog.BUTTON_NEGATIVE);
        ShadowJniMethods.roleRequest(BOB, ParticipantRole.PR_REPORTER, true);
        answer(context.getString(R.string.val1_offers_you_to_take_a_podium, "Alice"), AlertDialog.BUTTON_POSITIVE);
        // The accept and reject requests carry the role as its enum ordinal.
        assertTrue(ShadowJniMethods.requests().containsAll(Arrays.asList("InvitePeer " + CAROL,
                "RejectRole " + BOB + " " + ParticipantRole.PR_PODIUM.ordinal(),
                "AcceptRole " + BOB + " " + ParticipantRole.PR_REPORTER.ordinal())));
    }

    @Test
    public void expertModeAndRemoteCommands() {
        Call call = callBob();
        // Turning on expert mode sends SendCommandExpertMode to Bob and shows the flashlight
        // button.
        call.findViewById(R.id.btn_expert_mode).performClick();
        View flashlight = call.findViewById(R.id.btn_expert_mode_flashlight);
        assertEquals(View.VISIBLE, flashlight.getVisibility());
        // Two clicks toggle the remote flash, sending true and then false.
        flashlight.performClick();
        flashlight.performClick();
        // Both the display rotation and the land qualifier are changed before configurationChange,
        // so the screen sends a rotation of 90 to Bob.
        shadowOf(call.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange();
        assertTrue(ShadowJniMethods.requests().containsAll(Arrays.asList("SendCommandExpertMode " + BOB + " true",
                "SendCommandCameraFlash " + BOB + " true", "SendCommandCameraFlash " + BOB + " false",
                "SendCommandRotate " + BOB + " 90")));

        // Taken before the flash command so the test can read the same device's private flash flag
        // afterwards.
        VideoDevice camera = VideoDeviceManager.Instance().GetCurrentVideoDevice();
        // the engine picks capture mode 0 (640x480) for the camera running at 1280x720
        ReflectionHelpers.<IConferenceCallback>callStaticMethod(ShadowJniMethods.class, "conference").SetCameraCaptureMode(0);
        ShadowJniMethods.command(BOB, "flash", 1, 0);
        Engine.settle();
        assertTrue(ReflectionHelpers.<Boolean>getField(camera, "m_FlashEnabled"));
        // The preview width of 640 shows that the flash command restarted capture in mode 0 rather
        // than at 1280.
        assertEquals(640, camera.GetPreviewSize().X); // the flash restarts the camera in that mode

        ViewGroup video = call.findViewById(R.id.rl_gl);
        // Counts the children of the video container first, so the aim overlay can be checked as
        // exactly one extra view.
        int views = video.getChildCount();
        ShadowJniMethods.command(BOB, "target", 500, 500);
        Engine.advance(1000);
        // The second target comes 1000 ms after the first and replaces it, so only one AimView is
        // added, at index views.
        ShadowJniMethods.command(BOB, "target", 250, 750); // replaces the first aim
        Engine.settle();
        assertTrue(video.getChildAt(views) instanceof AimView);
        assertEquals(views + 1, video.getChildCount());
        // After another 2500 ms the aim is expected to have removed itself, which brings the child
        // count back to its earlier value.
        Engine.advance(2500);
        assertEquals(views, video.getChildCount());
    }

    @Test
    public void rendererCommandsReachTheManagers() {
        Call call = callBob();
        IAudioManager audio = App.getManagers().getHardware().getAudio();
        // The current output device is recorded so the test can check that SWITCH_TO_NEXT_AUDIO
        // picked a different one.
        AudioDeviceDescriptor output = audio.getCurrentDevice(1);
        assertEquals(0, VideoDeviceManager.Instance().GetCurrentVideoDeviceIndex());
        // Each command is sent with argument 0 and handled after one settle. The camera index
        // moves from 0 to 1, capture is muted and recorded as MuteAudioStream, and the output
        // device changes.
        for (SDLHelper.SDLCommand command : new SDLHelper.SDLCommand[]{SDLHelper.SDLCommand.CMD_CAMERA_SWITCH,
                SDLHelper.SDLCommand.CMD_MUTE_AUDIO_CAPTURER, SDLHelper.SDLCommand.SWITCH_TO_NEXT_AUDIO}) {
            SDLJniHelper.sendMessage(command.toInt(), 0);
        }
        Engine.settle();
        assertEquals(1, VideoDeviceManager.Instance().GetCurrentVideoDeviceIndex());
        assertTrue(audio.getMuteState(false));
        assertTrue(ShadowJniMethods.requests().contains("MuteAudioStream recorder true"));
        assertNotEquals(output.getId(), audio.getCurrentDevice(1).getId());

        // The hangup command from the renderer follows the same path as the finish-conference menu
        // item: Hangup with true, then the activity closes.
        SDLJniHelper.sendMessage(SDLHelper.SDLCommand.CMD_CONFERENCE_HANGUP.toInt(), 0);
        Engine.settle();
        assertTrue(ShadowJniMethods.requests().contains("Hangup true"));
        assertTrue(call.isFinishing());
    }

    @Test
    public void theOwnerOfAPublicConferenceSharesItsLink() {
        // Unlike the type used in the other tests, this conference type shows the share button.
        Call call = joinOwnConference(2, 0, BOB);
        View share = call.findViewById(R.id.btn_share);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        // The share click starts a chooser, and the ACTION_SEND intent is carried inside its
        // EXTRA_INTENT.
        Intent chooser = shadowOf((Application) context).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The link is built from the server and the owner's id, passed through Uri.encode. For
        // example, "@" becomes "%40".
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(": https://" + SERVER + "/c/" + Uri.encode(ALICE)));
    }

    /**
     * Settles first so that the dialog is showing. It accepts the text as either the message or
     * the title, and the failure message prints both so a mismatch can be diagnosed.
     */
    private static void answer(String text, int button) {
        Engine.settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ShadowAlertDialog shown = shadowOf(dialog);
        assertTrue(shown.getTitle() + " / " + shown.getMessage(), text.contentEquals(shown.getMessage())
                || text.contentEquals(shown.getTitle()));
        // Settles after the click so that the answer's request has reached ShadowJniMethods before
        // the caller checks.
        dialog.getButton(button).performClick();
        Engine.settle();
    }
}
