/*
 * Translates the engine's call rejection codes into enum constants, each carrying the string
 * resource shown for it. Because the code is the ordinal, toInt returns ordinal() and fromInt
 * indexes values() directly, so reordering or inserting constants changes which code maps to which
 * cause.
 */
package com.vc.data.enums;

import com.vc.videochat.R;

/** The ordinal is the engine's code, in the order of ConferenceCallback.JniRejectCause. */
public enum CallRejectCause {
    REJECTED_BY_PARTICIPANT(R.string.reject_cause_rejected_by_participant),
    CONFERENCE_IS_BUSY(R.string.reject_cause_conference_is_busy),
    PARTISIPANT_IS_BUSY(R.string.reject_cause_participant_is_busy),
    PARTISIPANT_NOT_AVAILABLE_NOW(R.string.reject_cause_participant_not_available_now),
    INVALID_CONFERENCE(R.string.reject_cause_invalid_conference),
    INVALID_PARTISIPANT(R.string.reject_cause_invalid_participant),
    JOIN_OK(R.string.reject_cause_join_ok),
    REACH_MONEY_LIMIT(R.string.reject_cause_reach_money_limit),
    REJECTED_BY_ACCESS_DENIED(R.string.reject_cause_access_denied),
    REJECTED_BY_LOGOUT(R.string.reject_cause_logout),
    REJECTED_BY_RESOURCE_LIMIT(R.string.reject_cause_resource_limit),
    REJECTED_BY_LOCAL_RES(R.string.reject_cause_local_resources),
    CONFERENCE_PASSWORD_REQUIRED(R.string.reject_cause_conference_password_required),
    REJECTED_BY_WRONG_PASSWORD(R.string.reject_cause_wrong_password),
    REJECTED_BY_NOFRIEND(R.string.reject_cause_not_friend),
    REJECTED_BY_BADRATING(R.string.reject_cause_bad_rating),
    REJECTED_BY_TIMEOUT(R.string.reject_cause_timeout);

    private final int mMessageId;

    CallRejectCause(int messageId) {
        mMessageId = messageId;
    }

    public int toInt() {
        return ordinal();
    }

    public int getMessageId() {
        return mMessageId;
    }

    /**
     * Values that are negative or at least 17 return the caller's default, which may itself be
     * null. For example, fromInt(17, REJECTED_BY_TIMEOUT) yields REJECTED_BY_TIMEOUT, while
     * fromInt(2, REJECTED_BY_TIMEOUT) yields PARTISIPANT_IS_BUSY.
     */
    public static CallRejectCause fromInt(int value, CallRejectCause def) {
        final CallRejectCause[] causes = values();
        return value >= 0 && value < causes.length ? causes[value] : def;
    }
}
