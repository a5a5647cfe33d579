package com.vc.interfaces;

import com.vc.data.enums.tUserPresStatus;

/** An object passed to TrueConfSDK.addTrueconfListener(Object) gets the events of every interface here it implements. */
public final class TrueConfListener {

    private TrueConfListener() {
    }

    public interface ConferenceEventsCallback {

        void onConferenceStart();

        void onConferenceEnd();

        void onAccept(String userId, String userName);

        void onReject(String userId, String userName);

        /** Answer with TrueConfSDK.acceptRecord(boolean, String). */
        void onRecordRequest(String userId, String userName);

        void onRejectTimeout(String userId, String userName);

        /** Answer with TrueConfSDK.acceptCall(boolean). */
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

        void onStateChanged();

        void onServerStatus(boolean connected, String serverName, int serverPort);
    }

    public interface ChatEventsCallback {

        /** toUserId is the conference for a group message. */
        void onChatMessageReceived(String fromUserId, String fromUserName, String text, String toUserId);
    }
}
