package com.vc.data.enums;

/**
 * Chat shown over the call screen: none, the chat with the interlocutor, or the conference chat.
 */
public enum ChatState {
    IDLE,
    PEER_CHAT,
    CONFERENCE_CHAT
}
