package com.vc.intent;

/** A participant's role in the conference changed. */
public class EventConferenceRoleNotify {

    private String mPeerId;
    private int mRole = -1;

    public String getPeerId() {
        return mPeerId;
    }

    public void setPeerId(String peerId) {
        mPeerId = peerId;
    }

    /** The engine's role index ({@code ParticipantRole} ordinal), -1 if not set. */
    public int getRole() {
        return mRole;
    }

    public void setRole(int role) {
        mRole = role;
    }
}
