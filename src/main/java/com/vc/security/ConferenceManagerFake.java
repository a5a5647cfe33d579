/*
 * Implements IConferenceManager without behaviour: lifecycle, call, chat and user-grid methods do
 * nothing, and every query returns a fixed value. The fixed values form one consistent picture, an
 * idle manager with no call, no conference, no interlocutor and no chat or grid shown. Setters
 * discard their argument, so nothing set is ever read back.
 */
package com.vc.security;

import android.content.Context;

import com.vc.data.enums.CallState;
import com.vc.data.enums.CameraPreviewState;
import com.vc.data.enums.ChatState;
import com.vc.data.enums.ConferenceType;
import com.vc.data.enums.ParticipantRole;
import com.vc.data.enums.UserGridType;
import com.vc.data.gui.GridLayoutParams;
import com.vc.interfaces.IConferenceManager;

public class ConferenceManagerFake implements IConferenceManager
{
    @Override
    public void configureManager()
    {
    }

    @Override
    public void startManager()
    {
    }

    @Override
    public void stopManager()
    {
    }

    /**
     * Stays IDLE whatever setCallState receives, in line with isIdle returning true.
     */
    @Override
    public CallState getCallState()
    {
        return CallState.IDLE;
    }

    @Override
    public void setCallState(CallState state)
    {
    }

    @Override
    public boolean isIdle()
    {
        return true;
    }

    /**
     * Every call-kind check below answers false, so none contradicts isIdle.
     */
    @Override
    public boolean isPlaceCall()
    {
        return false;
    }

    @Override
    public boolean isPlaceFakeCall()
    {
        return false;
    }

    @Override
    public boolean isReceiveCall()
    {
        return false;
    }

    @Override
    public boolean isReceiveFakeCall()
    {
        return false;
    }

    @Override
    public boolean isConference()
    {
        return false;
    }

    @Override
    public boolean isP2PCall()
    {
        return false;
    }

    @Override
    public boolean isPublicConference()
    {
        return false;
    }

    /**
     * No conference exists, so ownership and automatic entry are reported as absent.
     */
    @Override
    public boolean isConferenceOwner()
    {
        return false;
    }

    @Override
    public boolean isAutomaticEntryToConference()
    {
        return false;
    }

    /**
     * A conference type is still returned rather than null, even though isConference is false.
     */
    @Override
    public ConferenceType getCurrentJniConferenceType()
    {
        return ConferenceType.SYMMETRIC;
    }

    /**
     * Names and ids are empty strings rather than null, so callers can use them without a null
     * check.
     */
    @Override
    public String getInterlocutorId()
    {
        return "";
    }

    @Override
    public String getInterlocutorName()
    {
        return "";
    }

    @Override
    public String getGroupChatName()
    {
        return "";
    }

    /**
     * Reports that no call was accepted; the call state is left unchanged.
     */
    @Override
    public boolean acceptCall()
    {
        return false;
    }

    @Override
    public void finishCall()
    {
    }

    @Override
    public void startRinging()
    {
    }

    @Override
    public void stopRinging()
    {
    }

    /**
     * Incoming calls and conferences are dropped here: no ringing starts and the state stays IDLE.
     */
    @Override
    public void incomingCall(Context context, String peerId, boolean isPrivateCall)
    {
    }

    @Override
    public void incomingConference(Context context, String ownerId, int conferenceType)
    {
    }

    @Override
    public void onConferenceCreated(int conferenceId)
    {
    }

    @Override
    public void startConference()
    {
    }

    @Override
    public void onCallFinished()
    {
    }

    @Override
    public void onRejectReceived(String peerId)
    {
    }

    @Override
    public void handleInvite(String peerId)
    {
    }

    @Override
    public void handleRoleRequest(String peerId, ParticipantRole role)
    {
    }

    @Override
    public void handleRoleOffer(String peerId, ParticipantRole role)
    {
    }

    /**
     * Chat reads IDLE, and switchChatShowing leaves it so.
     */
    @Override
    public ChatState getChatState()
    {
        return ChatState.IDLE;
    }

    @Override
    public void switchChatShowing(ChatState state)
    {
    }

    /**
     * The user grid is reported hidden, with a fixed FULL_PORT type.
     */
    @Override
    public boolean isShowUserGrid()
    {
        return false;
    }

    @Override
    public void setShowUserGridState(boolean show)
    {
    }

    @Override
    public UserGridType getShowUserGridType()
    {
        return UserGridType.FULL_PORT;
    }

    @Override
    public void setShowUserGridType(UserGridType type)
    {
    }

    /**
     * Unlike the other getters this one returns null, so callers of getUserGridParams must handle
     * a missing value.
     */
    @Override
    public GridLayoutParams getUserGridParams()
    {
        return null;
    }

    @Override
    public void setUserGridParams(GridLayoutParams params)
    {
    }

    @Override
    public boolean isMinimizeUserGridAvailable()
    {
        return false;
    }

    @Override
    public void setMinimizeUserGridAvailable(boolean available)
    {
    }

    /**
     * The add-user list and the owner's podium state read false whatever their setters receive.
     */
    @Override
    public boolean isShowAddUserList()
    {
        return false;
    }

    @Override
    public void setShowAddUserList(boolean show)
    {
    }

    @Override
    public boolean isConferenceOwnerOnPodium()
    {
        return false;
    }

    @Override
    public void setConferenceOwnerPodiumState(boolean onPodium)
    {
    }

    /**
     * Camera preview state changes are ignored.
     */
    @Override
    public void setCameraPreviewState(CameraPreviewState state)
    {
    }
}
