/*
 * Immutable description of a conference type and its peer limits, with a roles-by-peers text such
 * as 1x4 built once from the final fields.
 */
package com.vc.data;

import com.vc.data.enums.ConferenceType;

public final class ConferenceProperties {
    public final ConferenceType type;
    public final int maxPeerCount;
    public final int maxRolePublic;
    public final String peerLimitsStr;

    public ConferenceProperties(ConferenceType type, int maxPeerCount,
            int roleCanHear) {
        this.type = type;
        this.maxPeerCount = maxPeerCount;
        this.maxRolePublic = roleCanHear;
        // Assigned after both numeric fields, because getPeerLimitStr reads them.
        peerLimitsStr = getPeerLimitStr();
    }
    public ConferenceProperties(ConferenceType type, int maxPeerCount) {
        this.type = type;
        this.maxPeerCount = maxPeerCount;
        // With no explicit role count, any positive peer count gives 1 and zero or a negative
        // count gives 0, so (type, 0) yields "0x0" and noPeerAllowed returns true.
        this.maxRolePublic = (maxPeerCount > 0) ? 1 : 0;
        peerLimitsStr = getPeerLimitStr();
    }

    private String getPeerLimitStr() {
        return String.valueOf(maxRolePublic) + "x" + maxPeerCount;
    }

    public boolean noPeerAllowed() {
        return maxPeerCount == 0 && maxRolePublic == 0;
    }

    @Override
    public String toString() {
        return "ConferenceProperties [type=" + type + ", maxPeerCount="
                + maxPeerCount + ", maxRolePublic=" + maxRolePublic
                + ", peerLimitsStr=" + peerLimitsStr + "]";
    }
}
