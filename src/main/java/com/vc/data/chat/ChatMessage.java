package com.vc.data.chat;

public class ChatMessage {

    public final long id;
    // the other side of a private chat; the sender of a received group message
    public final String interlocutor;
    // empty for a private chat
    public final String chatId;
    public final String message;
    public final long date;
    public final boolean isMultiRecipient;
    public final boolean isReceived;
    public final boolean isRead;
    // delivered to the server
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
