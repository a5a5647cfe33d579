/*
 * Mutable holder built with no arguments, whose peer id and role are filled in later by setters. A
 * reader may therefore see either value still unset.
 */
package com.vc.intent;

public class EventConferenceRoleNotify {

    private String mPeerId;
    private int mRole = -1;

    public String getPeerId() {
        return mPeerId;
    }

    public void setPeerId(String peerId) {
        mPeerId = peerId;
    }

    /** ParticipantRole ordinal, -1 if not set. */
    public int getRole() {
        return mRole;
    }

    public void setRole(int role) {
        mRole = role;
    }
}
