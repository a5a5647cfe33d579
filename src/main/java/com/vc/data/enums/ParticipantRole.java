/*
 * Conference participant roles, indexed by the engine's role index.
 */
package com.vc.data.enums;

/** The ordinal is the engine's role index. */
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
     * Indexes outside 0..7, negatives included, map to PR_UNKNOWN, the last constant.
     */
    public static ParticipantRole getRoleByIndex(int index) {
        final ParticipantRole[] roles = values();
        return index >= 0 && index < roles.length ? roles[index] : PR_UNKNOWN;
    }
}
