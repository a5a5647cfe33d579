/*
 * Holds one conference participant's peer id, conference SID, role and leader type, starting as a
 * common participant with the podium flag off. Role and leader type are set one at a time or
 * together from numeric indexes. The boolean queries derive status from these fields only.
 */
package com.vc.model;

import com.vc.data.enums.LeaderType;
import com.vc.data.enums.ParticipantRole;

public class Participant {
    private String mPeerId;
    private String mConferenceSID;
    private ParticipantRole mRole;
    private LeaderType mLeaderType;
    private boolean flagOnPodium;

    public Participant(String peerId, String conferenceSID) {
        mPeerId = peerId;
        mConferenceSID = conferenceSID;
        flagOnPodium = false;
        mRole = ParticipantRole.PR_COMMON;
        mLeaderType = LeaderType.LT_COMMON;
    }

    public String getPeerId() {
        return mPeerId;
    }

    public String getConferenceSID() {
        return mConferenceSID;
    }

    public boolean isModerator() {
        return mLeaderType == LeaderType.LT_MODERATOR;
    }

    public boolean isOperator() {
        return mLeaderType == LeaderType.LT_OPERATOR;
    }

    public boolean isOwner() {
        return mLeaderType == LeaderType.LT_OWNER;
    }

    /**
     * Podium and reporter roles are on the podium whatever the flag says. A leader is on the
     * podium only if the flag is set, and setRole leaves the flag as it was.
     */
    public boolean isOnPodium() {
        return mRole == ParticipantRole.PR_PODIUM ||
                mRole == ParticipantRole.PR_REPORTER ||
                (mRole == ParticipantRole.PR_LEADER && flagOnPodium);
    }

    public ParticipantRole getRole() {
        return mRole;
    }

    public void setRole(ParticipantRole role) {
        mRole = role;
    }

    public LeaderType getLeaderType() {
        return mLeaderType;
    }

    public void setLeaderType(LeaderType leaderType) {
        mLeaderType = leaderType;
    }

    /**
     * The enums' lookup methods map the indexes to values; fromPodium matters only when the
     * resulting role is PR_LEADER.
     */
    public void setInfo(int roleIndex, int levelIndex, boolean fromPodium) {
        mRole = ParticipantRole.getRoleByIndex(roleIndex);
        mLeaderType = LeaderType.getLeaderTypeByIndex(levelIndex);
        flagOnPodium = fromPodium;
    }
}
