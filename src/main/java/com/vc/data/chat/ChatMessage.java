package com.vc.data.chat;

/** A message row of the chat history. */
public class ChatMessage {

    /** Row id in the chat history. */
    public final long id;
    /** The other side of a private chat (the sender of a received group message). */
    public final String interlocutor;
    /** Id of the group chat; empty for a private chat. */
    public final String chatId;
    public final String message;
    public final long date;
    /** A group (conference) chat message. */
    public final boolean isMultiRecipient;
    /** Received from the interlocutor, not sent by the own user. */
    public final boolean isReceived;
    public final boolean isRead;
    /** Delivered to the server. */
    public final boolean isSent;

    public ChatMessage(long id, String interlocutor, String chatId, String message, long date,
                       boolean isMultiRecipient, boolean isReceived, boolean isRead, boolean isSent) {
        this.id = id;
        this.interlocutor = interlocutor;
        this.chatId = chatId;
        this.message = message;
        this.date = date;
        this.isMultiRecipient = isMultiRecipient;
        this.isReceived = isReceived;
        this.isRead = isRead;
        this.isSent = isSent;
    }
}
