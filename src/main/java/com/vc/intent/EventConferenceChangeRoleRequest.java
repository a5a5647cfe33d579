/*
 * Immutable pair of a peer id string and a ParticipantRole, set once in the constructor and read
 * back through getters; neither value is checked for null.
 */
package com.vc.intent;

import com.vc.data.enums.ParticipantRole;

public class EventConferenceChangeRoleRequest {

    private final String mPeerId;
    private final ParticipantRole mRole;

    public EventConferenceChangeRoleRequest(String peerId, ParticipantRole role) {
        mPeerId = peerId;
        mRole = role;
    }

    public String getPeerId() {
        return mPeerId;
    }

    public ParticipantRole getRole() {
        return mRole;
    }
}
