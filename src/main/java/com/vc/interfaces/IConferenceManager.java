package com.vc.interfaces;

import android.content.Context;

import com.vc.data.enums.CallState;
import com.vc.data.enums.CameraPreviewState;
import com.vc.data.enums.ChatState;
import com.vc.data.enums.ConferenceType;
import com.vc.data.enums.ParticipantRole;
import com.vc.data.enums.UserGridType;
import com.vc.data.gui.GridLayoutParams;

/** The current call or conference: its state, the engine's conference events, and the call screen's state. */
public interface IConferenceManager extends IManagers {

    // call state

    CallState getCallState();

    void setCallState(CallState state);

    boolean isIdle();

    boolean isPlaceCall();

    boolean isPlaceFakeCall();

    boolean isReceiveCall();

    boolean isReceiveFakeCall();

    boolean isConference();

    boolean isP2PCall();

    boolean isPublicConference();

    boolean isConferenceOwner();

    boolean isAutomaticEntryToConference();

    ConferenceType getCurrentJniConferenceType();

    /** The peer of a point-to-point call, or the owner of the conference. */
    String getInterlocutorId();

    String getInterlocutorName();

    /** Title of the conference's group chat. */
    String getGroupChatName();

    // actions

    /** Accepts the incoming call; false when it could not be accepted. */
    boolean acceptCall();

    /** Hangs up or rejects the current call and returns to the idle state. */
    void finishCall();

    void startRinging();

    void stopRinging();

    // engine events

    void incomingCall(Context context, String peerId, boolean isPrivateCall);

    void incomingConference(Context context, String ownerId, int conferenceType);

    void onConferenceCreated(int conferenceId);

    /** The media of the conference starts: the call becomes a conference. */
    void startConference();

    void onCallFinished();

    void onRejectReceived(String peerId);

    /** A peer asks to enter the conference. */
    void handleInvite(String peerId);

    /** A peer asks for a role (e.g. the podium). */
    void handleRoleRequest(String peerId, ParticipantRole role);

    /** The conference owner offers me a role. */
    void handleRoleOffer(String peerId, ParticipantRole role);

    // call screen state

    ChatState getChatState();

    void switchChatShowing(ChatState state);

    boolean isShowUserGrid();

    void setShowUserGridState(boolean show);

    UserGridType getShowUserGridType();

    void setShowUserGridType(UserGridType type);

    GridLayoutParams getUserGridParams();

    void setUserGridParams(GridLayoutParams params);

    boolean isMinimizeUserGridAvailable();

    void setMinimizeUserGridAvailable(boolean available);

    boolean isShowAddUserList();

    void setShowAddUserList(boolean show);

    boolean isConferenceOwnerOnPodium();

    void setConferenceOwnerPodiumState(boolean onPodium);

    void setCameraPreviewState(CameraPreviewState state);
}
