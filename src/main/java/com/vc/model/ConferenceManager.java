/*
 * Keeps this device's call and conference state and drives the engine calls that change it. The
 * central value is mCallState, which is written only in changeState; each real change posts
 * EventConferenceStateChanged. placeCall and receiveInvitation move the state to PLACE_CALL or
 * RECEIVE_CALL and open the call screen. acceptCall and finishCall act on the engine according to
 * the current state, enterConference moves to CONFERENCE, and onCallFinished or onRejectReceived
 * return to IDLE. Ringing is started and stopped around these steps. The remaining fields are UI
 * flags (chat, user grid, podium, camera preview) stored for the screens, and onCallFinished
 * resets several of them.
 */
package com.vc.model;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.vc.TrueConfSDK;
import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.enums.CallState;
import com.vc.data.enums.CameraPreviewState;
import com.vc.data.enums.ChatState;
import com.vc.data.enums.ConferenceType;
import com.vc.data.enums.ParticipantRole;
import com.vc.data.enums.UserGridType;
import com.vc.data.gui.GridLayoutParams;
import com.vc.data.preference.PreferencesManager;
import com.vc.data.struct.AudioTask;
import com.vc.intent.EventConferenceChangeRoleRequest;
import com.vc.intent.EventConferenceEntryRequest;
import com.vc.intent.EventConferenceFinish;
import com.vc.intent.EventConferenceRoleOffer;
import com.vc.intent.EventConferenceStateChanged;
import com.vc.interfaces.IAudioManager;
import com.vc.interfaces.IConferenceManager;
import com.vc.interfaces.IManagersStorage;
import com.vc.interfaces.IVibrationManager;
import com.vc.jnilib.callbacks.ConferenceCallback.InviteConferenceType;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.utils.LibUtils;
import com.vc.utils.log.TraceHelper;
import com.vc.videochat.R;

import de.greenrobot.event.EventBus;

import java.util.concurrent.atomic.AtomicBoolean;

public class ConferenceManager implements IConferenceManager {

    private static final String TAG = "ConferenceManager";

    /** Set while a conference is being joined from this device; cleared once the call state is shown. */
    public static boolean STATE_JOINING_TO_CONFERENCE;

    /**
     * Backslash, c, backslash as a Java literal; stripConferencePrefix removes it, so "\c\room1"
     * gives "room1".
     */
    private static final String CONFERENCE_ID_PREFIX = "\\c\\";
    /**
     * Engine state number for calling, as listed in TransportCallback.OnFSMStateChanged; lower
     * states mean the engine has no outgoing call under way.
     */
    private static final int FSM_CALLING = 4;

    /**
     * The fields are volatile, so each read sees the latest write from any thread.
     */
    private volatile CallState mCallState = CallState.IDLE;
    /**
     * Holds the peer id for a peer call, or the inviter or owner id for a conference; it is ""
     * until a call is placed or received.
     */
    private volatile String mInterlocutorId = "";
    private volatile boolean mIsConferenceCall;
    /**
     * Stays true from startRinging until the next stopRinging, and blocks repeated starts.
     */
    private volatile boolean mIsRinging;
    /**
     * Guards the start and end notifications: compareAndSet in startConference and getAndSet in
     * onCallFinished report each start once, and report an end only after a start.
     */
    private final AtomicBoolean mConferenceStarted = new AtomicBoolean(false);
    /**
     * Value of elapsedRealtime when the conference started, used to compute the duration in
     * seconds.
     */
    private volatile long mConferenceStartTime;

    private volatile ChatState mChatState = ChatState.IDLE;
    private volatile boolean mShowUserGrid;
    private volatile UserGridType mUserGridType = UserGridType.FULL_PORT;
    private volatile GridLayoutParams mUserGridParams;
    private volatile boolean mMinimizeUserGridAvailable;
    private volatile boolean mShowAddUserList;
    private volatile boolean mConferenceOwnerOnPodium;
    private volatile CameraPreviewState mCameraPreviewState = CameraPreviewState.DEFAULT;

    /**
     * The static flag outlives instances, so each new manager resets it.
     */
    public ConferenceManager() {
        STATE_JOINING_TO_CONFERENCE = false;
    }

    // The state lives in this object only: nothing to set up or tear down.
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
    public CallState getCallState() {
        return mCallState;
    }

    @Override
    public void setCallState(CallState state) {
        changeState(state);
    }

    @Override
    public boolean isIdle() {
        return mCallState == CallState.IDLE;
    }

    @Override
    public boolean isPlaceCall() {
        // Counts only a PLACE_CALL that the engine is actually calling; at engine state 3, for
        // example, the call is a fake call instead.
        return mCallState == CallState.PLACE_CALL && !isPlaceFakeCall();
    }

    /** The call screen shows an outgoing call the engine is not setting up (yet). */
    @Override
    public boolean isPlaceFakeCall() {
        // Queries the engine on each call; for example, state 2 (connected) is below 4 and gives
        // true, while at 4 or 5 the engine is in a call.
        return mCallState == CallState.PLACE_CALL && getJniManager().GetFSMState() < FSM_CALLING;
    }

    @Override
    public boolean isReceiveCall() {
        return mCallState == CallState.RECEIVE_CALL;
    }

    @Override
    public boolean isReceiveFakeCall() {
        return mCallState == CallState.RECEIVE_CALL_FAKE;
    }

    @Override
    public boolean isConference() {
        return mCallState == CallState.CONFERENCE;
    }

    @Override
    public boolean isP2PCall() {
        // In a conference the engine's type decides, and the three private kinds count as
        // one-to-one. An UNKNOWN type, or any state other than CONFERENCE, falls back to whether
        // the call was set up as a conference.
        if (mCallState == CallState.CONFERENCE) {
            InviteConferenceType type = InviteConferenceType.getType(getJniManager().GetConferenceType());
            if (type != InviteConferenceType.UNKNOWN) {
                return type == InviteConferenceType.CT_PRIVATE
                        || type == InviteConferenceType.CT_PRIVATE_DIRECTLY
                        || type == InviteConferenceType.CT_HALF_PRIVATE;
            }
        }
        return !mIsConferenceCall;
    }

    @Override
    public boolean isPublicConference() {
        // Reads the engine's type without checking mCallState.
        InviteConferenceType type = InviteConferenceType.getType(getJniManager().GetConferenceType());
        return type == InviteConferenceType.CT_PUBLIC || type == InviteConferenceType.CT_VIPPUBLIC;
    }

    @Override
    public boolean isConferenceOwner() {
        String owner = LibUtils.getInstance().getConferenceOwner();
        // The ids are compared case-insensitively; an empty or null owner never makes this device
        // the owner.
        return !TextUtils.isEmpty(owner) && owner.equalsIgnoreCase(MyProfile.getMyId());
    }

    @Override
    public boolean isAutomaticEntryToConference() {
        return new PreferencesManager(App.getAppContext()).isAutoReplyCall();
    }

    @Override
    public ConferenceType getCurrentJniConferenceType() {
        // Maps the engine's sub-type number to a ConferenceType by toInt(); an unknown number
        // returns null, so callers must handle null.
        int subType = getJniManager().GetConferenceSubType();
        for (ConferenceType type : ConferenceType.values()) {
            if (type.toInt() == subType) {
                return type;
            }
        }
        return null;
    }

    @Override
    public String getInterlocutorId() {
        return mInterlocutorId;
    }

    @Override
    public String getInterlocutorName() {
        // A conference call, or a call with no peer, has no single name, so "" is returned.
        if (mIsConferenceCall || TextUtils.isEmpty(mInterlocutorId)) {
            return "";
        }
        return LibUtils.getInstance().getDisplayName(mInterlocutorId);
    }

    @Override
    public String getGroupChatName() {
        if (!isConference()) {
            return "";
        }
        String name = LibUtils.getInstance().getConferenceName();
        // Falls back to the localized group_chat string when the library gives no name.
        return TextUtils.isEmpty(name) ? App.getAppContext().getString(R.string.group_chat) : name;
    }

    /**
     * Opens the call screen, which places the call through the engine (MakeCallP2P / JoinConference).
     * id: peer id, or conference id with or without the "\c\" prefix.
     */
    public void placeCall(Context context, String id, boolean isAudioCall, boolean isConference) {
        TraceHelper.printTraceMethodName("id = " + id + " isConference = " + isConference);
        // The state is set before the screen opens, so the screen starts in PLACE_CALL;
        // isPlaceFakeCall stays true until the engine reaches state 4.
        mInterlocutorId = id;
        mIsConferenceCall = isConference;
        STATE_JOINING_TO_CONFERENCE = isConference;
        changeState(CallState.PLACE_CALL);
        // The title extra carries the bare conference id, so "\c\team" becomes "team"; for a peer
        // call the title is empty.
        String title = isConference ? stripConferencePrefix(id) : "";
        openCallScreen(context, id, isAudioCall, isConference, title);
    }

    @Override
    public boolean acceptCall() {
        // Ringing stops even when the accept is refused below, so a stale invitation goes silent.
        stopRinging();
        if (mCallState != CallState.RECEIVE_CALL) {
            Log.w(TAG, "acceptCall: nothing to accept in state " + mCallState);
            return false;
        }
        // A conference invitation is accepted with InviteAccept and a peer call with AcceptPeer on
        // the stored id; the engine's boolean is returned as the result.
        boolean accepted = mIsConferenceCall
                ? getJniManager().InviteAccept()
                : getJniManager().AcceptPeer(mInterlocutorId);
        TraceHelper.printTraceMethodName("peer = " + mInterlocutorId + " accepted = " + accepted);
        return accepted;
    }

    @Override
    public void finishCall() {
        stopRinging();
        // The state is read once, so the switch and the log see the same value.
        CallState state = mCallState;
        TraceHelper.printTraceMethodName("state = " + state);
        switch (state) {
            case RECEIVE_CALL:
                getJniManager().RejectPeer(mInterlocutorId);
                break;
            case PLACE_CALL:
                // A fake outgoing call has nothing in the engine to hang up, so only the state is
                // reset.
                if (!isPlaceFakeCall()) {
                    getJniManager().HangupStack(false);
                }
                break;
            case CONFERENCE:
                // like the hang-up button of the conference screen; the owner ends the conference for everybody
                getJniManager().HangupStack(isP2PCall() || isConferenceOwner());
                break;
            case RECEIVE_CALL_FAKE:
            case IDLE:
            default:
                // the engine has no call to end
                break;
        }
        // Every branch ends in IDLE, including the ones that did nothing in the engine.
        changeState(CallState.IDLE);
    }

    @Override
    public void startRinging() {
        // Repeated calls while ringing do nothing, so a second invitation does not restart the
        // tone.
        if (mIsRinging) {
            return;
        }
        mIsRinging = true;
        IManagersStorage.HardwareManagers hardware = App.getManagers().getHardware();
        IAudioManager audio = hardware.getAudio();
        // Silent mode plays nothing and vibrate mode only vibrates; normal mode and any unknown
        // mode play the ringtone.
        switch (audio.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                hardware.getVibrationManager().vibrate(IVibrationManager.VibrationType.RING);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
            default:
                // the device's default ringtone, looped; RingtonePlayer adds the vibration the settings ask for
                audio.runAudioTask(new AudioTask(Settings.System.DEFAULT_RINGTONE_URI.toString(), 0, 0));
                break;
        }
    }

    @Override
    public void stopRinging() {
        // Releases audio and vibration unconditionally, so this may be called when nothing is
        // ringing.
        mIsRinging = false;
        IManagersStorage.HardwareManagers hardware = App.getManagers().getHardware();
        hardware.getAudio().releaseAudioTask();
        hardware.getVibrationManager().stopVibrate();
    }

    @Override
    public void incomingCall(Context context, String peerId, boolean isPrivateCall) {
        TraceHelper.printTraceMethodName("peerId = " + peerId + " isPrivateCall = " + isPrivateCall);
        // isPrivateCall is only logged; every peer call is handled as a non-conference invitation.
        receiveInvitation(context, peerId, false);
    }

    @Override
    public void incomingConference(Context context, String ownerId, int conferenceType) {
        TraceHelper.printTraceMethodName("ownerId = " + ownerId + " conferenceType = " + conferenceType);
        // conferenceType is only logged; the owner id becomes the interlocutor.
        receiveInvitation(context, ownerId, true);
    }

    private void receiveInvitation(Context context, String inviterId, boolean isConference) {
        CallState state = mCallState;
        // The match is case-insensitive, so a repeat from the same id with different letter case
        // is ignored as well.
        if (state == CallState.RECEIVE_CALL && inviterId.equalsIgnoreCase(mInterlocutorId)) {
            return; // the same invitation again
        }
        // In PLACE_CALL, in CONFERENCE, or in RECEIVE_CALL from another id, the new inviter is
        // rejected at once and the current state is kept.
        if (state != CallState.IDLE && state != CallState.RECEIVE_CALL_FAKE) {
            Log.w(TAG, "busy in state " + state + ": rejecting the invitation of " + inviterId);
            getJniManager().RejectPeer(inviterId);
            return;
        }
        mInterlocutorId = inviterId;
        mIsConferenceCall = isConference;
        changeState(CallState.RECEIVE_CALL);
        // Only an IDLE start opens a call screen; coming from RECEIVE_CALL_FAKE, just the state
        // changes.
        if (state == CallState.IDLE) {
            openCallScreen(context, inviterId, false, isConference, "");
        }
    }

    @Override
    public void onConferenceCreated(int conferenceId) {
        TraceHelper.printTraceMethodName("conferenceId = " + conferenceId + " state = " + mCallState);
        // A conference created while idle is ignored; any other state, even RECEIVE_CALL, enters
        // the conference.
        if (mCallState == CallState.IDLE) {
            return;
        }
        enterConference();
    }

    @Override
    public void startConference() {
        TraceHelper.printTraceMethodName("state = " + mCallState);
        enterConference();
        // Only the first start after a finish records the time and notifies the SDK; repeated
        // starts only re-enter the CONFERENCE state.
        if (mConferenceStarted.compareAndSet(false, true)) {
            mConferenceStartTime = SystemClock.elapsedRealtime();
            TrueConfSDK.getInstance().startConference();
        }
    }

    private void enterConference() {
        stopRinging();
        // For a conference, the stored id becomes the owner the library reports, when there is
        // one; for a peer call it stays the peer's id.
        if (mIsConferenceCall) {
            String owner = LibUtils.getInstance().getConferenceOwner();
            if (!TextUtils.isEmpty(owner)) {
                mInterlocutorId = owner;
            }
        }
        changeState(CallState.CONFERENCE);
    }

    @Override
    public void onCallFinished() {
        // getAndSet clears the flag atomically, so two finish callbacks cannot both report the
        // end.
        boolean wasStarted = mConferenceStarted.getAndSet(false);
        boolean wasActive = mCallState != CallState.IDLE;
        // Counts whole seconds since the start, so 125400 ms elapsed gives 125; the value is 0
        // when no conference started.
        int duration = wasStarted ? (int) ((SystemClock.elapsedRealtime() - mConferenceStartTime) / 1000) : 0;
        TraceHelper.printTraceMethodName("state = " + mCallState + " duration = " + duration);
        stopRinging();
        STATE_JOINING_TO_CONFERENCE = false;
        mShowUserGrid = false;
        mShowAddUserList = false;
        mChatState = ChatState.IDLE;
        mConferenceOwnerOnPodium = false;
        changeState(CallState.IDLE);
        // A finish in IDLE without a started conference posts nothing, so a duplicate finish stays
        // silent.
        if (wasActive || wasStarted) {
            EventBus.getDefault().post(new EventConferenceFinish(duration));
        }
        if (wasStarted) {
            TrueConfSDK.getInstance().endConference();
        }
    }

    /**
     * Ends an outgoing call, or an incoming one its caller withdrew; a refused invitation to a running
     * conference changes nothing.
     */
    @Override
    public void onRejectReceived(String peerId) {
        CallState state = mCallState;
        TraceHelper.printTraceMethodName("peerId = " + peerId + " state = " + state);
        // PLACE_CALL ends on a reject from any id; the receive states end only when the rejecting
        // id matches the stored one, ignoring case.
        boolean endsCall = state == CallState.PLACE_CALL
                || ((state == CallState.RECEIVE_CALL || state == CallState.RECEIVE_CALL_FAKE)
                        && mInterlocutorId.equalsIgnoreCase(peerId));
        if (!endsCall) {
            return;
        }
        stopRinging();
        STATE_JOINING_TO_CONFERENCE = false;
        changeState(CallState.IDLE);
        // the call screen closes on a finished conference only
        EventBus.getDefault().post(new EventConferenceFinish(0));
    }

    @Override
    public void handleInvite(String peerId) {
        // This handler and the next two only post events; nothing here changes the state.
        EventBus.getDefault().post(new EventConferenceEntryRequest(peerId));
    }

    @Override
    public void handleRoleRequest(String peerId, ParticipantRole role) {
        EventBus.getDefault().post(new EventConferenceChangeRoleRequest(peerId, role));
    }

    @Override
    public void handleRoleOffer(String peerId, ParticipantRole role) {
        EventBus.getDefault().post(new EventConferenceRoleOffer(peerId, role));
    }

    @Override
    public ChatState getChatState() {
        return mChatState;
    }

    @Override
    public void switchChatShowing(ChatState state) {
        mChatState = state;
    }

    @Override
    public boolean isShowUserGrid() {
        return mShowUserGrid;
    }

    @Override
    public void setShowUserGridState(boolean show) {
        mShowUserGrid = show;
    }

    @Override
    public UserGridType getShowUserGridType() {
        return mUserGridType;
    }

    @Override
    public void setShowUserGridType(UserGridType type) {
        // A null type resets to the default portrait type instead of being stored.
        mUserGridType = type != null ? type : UserGridType.FULL_PORT;
    }

    @Override
    public GridLayoutParams getUserGridParams() {
        return mUserGridParams;
    }

    @Override
    public void setUserGridParams(GridLayoutParams params) {
        mUserGridParams = params;
    }

    @Override
    public boolean isMinimizeUserGridAvailable() {
        return mMinimizeUserGridAvailable;
    }

    @Override
    public void setMinimizeUserGridAvailable(boolean available) {
        mMinimizeUserGridAvailable = available;
    }

    @Override
    public boolean isShowAddUserList() {
        return mShowAddUserList;
    }

    @Override
    public void setShowAddUserList(boolean show) {
        mShowAddUserList = show;
    }

    @Override
    public boolean isConferenceOwnerOnPodium() {
        return mConferenceOwnerOnPodium;
    }

    @Override
    public void setConferenceOwnerPodiumState(boolean onPodium) {
        mConferenceOwnerOnPodium = onPodium;
    }

    @Override
    public void setCameraPreviewState(CameraPreviewState state) {
        mCameraPreviewState = state;
    }

    private void changeState(CallState state) {
        CallState old = mCallState;
        mCallState = state;
        // Posts an event only when the value differs, so setting IDLE twice notifies once.
        if (old != state) {
            Log.i(TAG, "call state " + old + " -> " + state);
            EventBus.getDefault().post(new EventConferenceStateChanged());
        }
    }

    private static void openCallScreen(Context context, String id, boolean isAudioCall, boolean isConference,
                                       String title) {
        Intent intent = new Intent(context, App.getActivity(ActivitySwitcher.ActivityType.CALL));
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a non-activity context such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The title key comes from string resources, while id and isConference use literal keys;
        // the call screen has to read the same keys.
        intent.putExtra(context.getString(R.string.extra_conference_join_or_create), title);
        intent.putExtra(context.getString(R.string.extra_is_audio_call), isAudioCall);
        intent.putExtra("id", id);
        intent.putExtra("isConference", isConference);
        context.startActivity(intent);
    }

    public static String stripConferencePrefix(String id) {
        // Removes the prefix once, only at the start, and returns an id without it unchanged; a
        // null id throws.
        return id.startsWith(CONFERENCE_ID_PREFIX) ? id.substring(CONFERENCE_ID_PREFIX.length()) : id;
    }

    private static JniMethodConvention getJniManager() {
        // Looked up through App on each call, so the current engine manager is used every time.
        return App.getManagers().getAppLogic().getJniManager();
    }
}
