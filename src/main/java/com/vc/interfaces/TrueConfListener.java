package com.vc.interfaces;

import com.vc.data.enums.tUserPresStatus;

/**
 * The SDK's listener interfaces. An object passed to {@code TrueConfSDK.addTrueconfListener(Object)} receives
 * the events of every one of these interfaces it implements.
 */
public final class TrueConfListener {

    private TrueConfListener() {
    }

    /** Calls and conferences. */
    public interface ConferenceEventsCallback {

        void onConferenceStart();

        void onConferenceEnd();

        /** The called user accepted the call. */
        void onAccept(String userId, String userName);

        /** The called user rejected the call. */
        void onReject(String userId, String userName);

        /** A user asks to record the conference; answer with {@code TrueConfSDK.acceptRecord(boolean, String)}. */
        void onRecordRequest(String userId, String userName);

        /** The called user did not answer in time. */
        void onRejectTimeout(String userId, String userName);

        /** An incoming call; answer with {@code TrueConfSDK.acceptCall(boolean)}. */
        void onInvite(String userId, String userName);
    }

    public interface UserStatusEventsCallback {

        void onUserStatusUpdate(String userId, tUserPresStatus status);
    }

    public interface LoginEventsCallback {

        void onLogin(boolean isLogged, String userId);

        void onLogout();
    }

    public interface ServerStatusEventsCallback {

        /** The connection or login state changed. */
        void onStateChanged();

        void onServerStatus(boolean connected, String serverName, int serverPort);
    }

    public interface ChatEventsCallback {

        /** @param toUserId the receiver's id, or the conference for a group message */
        void onChatMessageReceived(String fromUserId, String fromUserName, String text, String toUserId);
    }
}
