package com.vc.data.enums;

/**
 * Role of a conference participant; the ordinal is the engine's role index.
 */
public enum ParticipantRole {
    PR_COMMON,
    PR_LEADER,
    PR_PODIUM,
    PR_REPORTER,
    PR_REMARK,
    PR_GUEST,
    PR_PARTICIPANT,
    PR_UNKNOWN;

    /**
     * @return the role with this engine index, {@link #PR_UNKNOWN} when out of range
     */
    public static ParticipantRole getRoleByIndex(int index) {
        final ParticipantRole[] roles = values();
        return index >= 0 && index < roles.length ? roles[index] : PR_UNKNOWN;
    }
}
