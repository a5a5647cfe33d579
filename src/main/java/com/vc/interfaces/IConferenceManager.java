/*
 * Contract for the current call or conference. It holds a CallState with predicates over it and
 * the remote party, and offers accepting, finishing and ringing. It has handlers for engine events
 * such as incoming calls, created conferences, rejects, invites and role changes, plus flags that
 * drive the call screen layout. It follows the IManagers lifecycle.
 */
package com.vc.interfaces;

import android.content.Context;

import com.vc.data.enums.CallState;
import com.vc.data.enums.CameraPreviewState;
import com.vc.data.enums.ChatState;
import com.vc.data.enums.ConferenceType;
import com.vc.data.enums.ParticipantRole;
import com.vc.data.enums.UserGridType;
import com.vc.data.gui.GridLayoutParams;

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

    String getGroupChatName();

    // actions

    boolean acceptCall();

    void finishCall();

    void startRinging();

    void stopRinging();

    // engine events

    void incomingCall(Context context, String peerId, boolean isPrivateCall);

    /**
     * conferenceType arrives as a raw int, while getCurrentJniConferenceType returns the
     * ConferenceType enum.
     */
    void incomingConference(Context context, String ownerId, int conferenceType);

    void onConferenceCreated(int conferenceId);

    void startConference();

    void onCallFinished();

    void onRejectReceived(String peerId);

    void handleInvite(String peerId);

    /**
     * handleRoleRequest and handleRoleOffer share the same signature, so only the method name
     * tells a request from an offer; callers must pick the right one.
     */
    void handleRoleRequest(String peerId, ParticipantRole role);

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
