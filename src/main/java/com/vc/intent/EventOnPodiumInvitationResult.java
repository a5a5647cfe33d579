/*
 * Holds one int answer code, fixed when the object is built.
 */
package com.vc.intent;

public class EventOnPodiumInvitationResult {

    private final int mAnswerCode;

    public EventOnPodiumInvitationResult(int answerCode) {
        mAnswerCode = answerCode;
    }
}
