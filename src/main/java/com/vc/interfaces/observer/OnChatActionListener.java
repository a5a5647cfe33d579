package com.vc.interfaces.observer;

public interface OnChatActionListener {

    /** peerId is "" for a group chat, conferenceSid is "" for a private chat. */
    void showChat(String peerId, String conferenceSid);

    void showDrawerToggle(boolean show);

    void onMsgMenu(String peerId);
}
