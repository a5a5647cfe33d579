/*
 * Contract for the chat history store and the list of open chats. It adds messages, marks them
 * read or sent, counts and queries through Cursors, deletes, opens, saves and closes chats, sets
 * buzz flags, and returns unread, unsent or notification messages as ChatMessage lists. Most of
 * its methods take a user id, myId, as their first argument. It follows the IManagers lifecycle.
 */
package com.vc.interfaces;

import android.database.Cursor;

import com.vc.data.chat.ChatMessage;
import com.vc.data.chat.ChatPage;
import com.vc.data.enums.NotifyVisibilityType;

import java.util.ArrayList;
import java.util.List;

public interface IChatHistoryDatabaseManager extends IManagers {

    /**
     * date is a boxed Long, unlike the primitive long in multipleAddMsgTest, so the signature also
     * accepts null.
     */
    void addMsgToHistory(String myId, String peerId, String msg, Long date, boolean encrypted, boolean fromBook,
                         boolean group, boolean isReceived, String hashId);

    int markChatAsRead(String myId, ChatPage chat);

    void markMessagesAsSend(String myId);

    int getMsgsCount(String selection, String[] args);

    int getUnreadPeerMsgsCount(String userId, String peerId);

    Cursor getChatHistoryRow(String[] projection, long id);

    Cursor getChatHistoryRow(String[] projection, String query, String[] queryArgs, int limit);

    Cursor getChatHistoryRow(String[] projection, String query, String[] queryArgs, int limit, boolean isGroup);

    Cursor getMsgsIds(String filter, String[] projection);

    void deleteChat(String myId, ChatPage chat);

    void deleteAllChats(String myId);

    void openChat(String myId, String peerId, String chatId, String title);

    /**
     * Overload without chatId and title, for opening a chat with only a peer id.
     */
    void openChat(String myId, String peerId);

    ArrayList<ChatPage> getOpenedChats(String classifier, int sortClassifier, boolean withAccount);

    void saveOpenedChats(String myId, List<ChatPage> chats);

    int setChatBuzzed(String chatId, boolean isBuzzed);

    ArrayList<String> getBuzzPeers(String myId);

    ArrayList<String> getUnreadPeers(String myId, boolean isGroup);

    ArrayList<ChatMessage> getNotSendMessages(String myId);

    ArrayList<ChatMessage> getMessages(String myId, List<String> peersIds, List<String> msgsIds);

    ArrayList<ChatMessage> getNotifyMessages(String myId, NotifyVisibilityType notifyVisibility);

    ArrayList<ChatMessage> getGroupNotifyMessages(String myId, NotifyVisibilityType notifyVisibility);

    List<ChatPage> closeEmptyChatPages(String myId, List<ChatPage> chats);

    void multipleAddMsgTest(int counter, String myId, String peerId, String msg, long date, boolean encrypted);

    void closeAllChats(String myId);

    void closeChat(String myId, ChatPage chat);
}
