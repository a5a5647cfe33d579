package com.vc.interfaces.observer;

/** Chat actions of a screen that can show a chat. */
public interface OnChatActionListener {

    /**
     * @param peerId        the peer of a private chat, or "" for a group chat
     * @param conferenceSid the conference of a group chat, or "" for a private chat
     */
    void showChat(String peerId, String conferenceSid);

    void showDrawerToggle(boolean show);

    void onMsgMenu(String peerId);
}
