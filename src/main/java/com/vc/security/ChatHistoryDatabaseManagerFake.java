/*
 * Implements IChatHistoryDatabaseManager without keeping any chat data. Writes, deletes, open and
 * close calls and lifecycle methods all return at once. Counts and update results are zero and
 * cursor queries return null. List queries return new empty lists, except closeEmptyChatPages,
 * which returns null.
 */
package com.vc.security;

import android.database.Cursor;

import com.vc.data.chat.ChatMessage;
import com.vc.data.chat.ChatPage;
import com.vc.data.enums.NotifyVisibilityType;
import com.vc.interfaces.IChatHistoryDatabaseManager;

import java.util.ArrayList;
import java.util.List;

public class ChatHistoryDatabaseManagerFake implements IChatHistoryDatabaseManager
{
    @Override
    public void configureManager()
    {

    }

    @Override
    public void startManager()
    {

    }

    @Override
    public void stopManager()
    {

    }

    /**
     * The message is dropped, so unread counts and message queries stay empty afterwards.
     */
    @Override
    public void addMsgToHistory(String myId, String peerId, String msg, Long date, boolean encripted, boolean fromBook, boolean group, boolean isReceived, String hashId)
    {

    }

    /**
     * Returns 0 as the number of chats or messages marked, whatever the page.
     */
    @Override
    public int markChatAsRead(String id, ChatPage chat)
    {
        return 0;
    }

    @Override
    public void markMessagesAsSend(String id)
    {

    }

    /**
     * Both message counts return 0 for any selection or peer.
     */
    @Override
    public int getMsgsCount(String selection, String[] args)
    {
        return 0;
    }

    @Override
    public int getUnreadPeerMsgsCount(String userId, String peerId)
    {
        return 0;
    }

    /**
     * All three getChatHistoryRow overloads and getMsgsIds return null rather than an empty
     * cursor, so callers must check for null before moving the cursor.
     */
    @Override
    public Cursor getChatHistoryRow(String[] selection, long id)
    {
        return null;
    }

    @Override
    public Cursor getChatHistoryRow(String[] selection, String query, String[] queryArgs, int limit)
    {
        return null;
    }

    @Override
    public Cursor getChatHistoryRow(String[] selection, String query, String[] queryArgs, int limit, boolean isGroup)
    {
        return null;
    }

    @Override
    public Cursor getMsgsIds(String filter, String[] selection)
    {
        return null;
    }

    @Override
    public void deleteChat(String id, ChatPage chat)
    {

    }

    @Override
    public void deleteAllChats(String id)
    {

    }

    @Override
    public void openChat(String id, String peerId, String title, String date)
    {

    }

    @Override
    public void openChat(String id, String peerId)
    {

    }

    /**
     * Returns a new empty list on each call, whatever the classifier, sort order or account flag.
     */
    @Override
    public ArrayList<ChatPage> getOpenedChats(String classifier, int sortClassifer, boolean withAccount)
    {
        return new ArrayList<>();
    }

    @Override
    public void saveOpenedChats(String id, List<ChatPage> chats)
    {

    }

    /**
     * Returns 0 as the result of the update, and no buzz state is kept, so getBuzzPeers stays
     * empty.
     */
    @Override
    public int setChatBuzzed(String chatId, boolean isBuzzed)
    {
        return 0;
    }

    @Override
    public ArrayList<String> getBuzzPeers(String myId)
    {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<String> getUnreadPeers(String myId, boolean isGroup)
    {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<ChatMessage> getNotSendMessages(String myId)
    {
        return new ArrayList<>();
    }

    /**
     * Gives an empty result even when peer or message ids are passed in.
     */
    @Override
    public ArrayList<ChatMessage> getMessages(String myId, List<String> peersIds, List<String> msgsIds)
    {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<ChatMessage> getNotifyMessages(String myId, NotifyVisibilityType notifyVisibility)
    {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<ChatMessage> getGroupNotifyMessages(String myId, NotifyVisibilityType notifyVisibility)
    {
        return new ArrayList<>();
    }

    /**
     * Returns null instead of the passed list or an empty list, so a caller that replaces its page
     * list with this result ends up holding null.
     */
    @Override
    public List<ChatPage> closeEmptyChatPages(String id, List<ChatPage> chats)
    {
        return null;
    }

    @Override
    public void multipleAddMsgTest(int counter, String myId, String peerId, String msg, long date, boolean encripted)
    {

    }

    @Override
    public void closeAllChats(String id)
    {

    }

    @Override
    public void closeChat(String id, ChatPage chat)
    {

    }
}
