package com.vc.intent;

/** The answer to the own user's role (podium) request. */
public class EventOnPodiumInvitationResult {

    private final int mAnswerCode;

    public EventOnPodiumInvitationResult(int answerCode) {
        mAnswerCode = answerCode;
    }
}
