/*
 * Stores chat messages and the open chat pages in two tables of one SQLite database, which every
 * method reaches through the lazily opened helper singleton. A message belongs to a chat by
 * CHAT_KEY: the group chat id for group rows, the peer id for private ones. chatSelection and
 * pageSelection, both bound with chatArgs, pick out the same chat in the message table and in the
 * page table, so deleting, marking, counting and closing all agree on what one chat is. Received
 * messages are stored unread and to be notified, own ones unsent until markMessagesAsSend. Results
 * come back as ChatMessage and ChatPage lists, or as open cursors.
 */
package com.vc.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.vc.app.App;
import com.vc.data.chat.ChatMessage;
import com.vc.data.chat.ChatPage;
import com.vc.data.enums.NotifyVisibilityType;
import com.vc.interfaces.IChatHistoryDatabaseManager;
import com.vc.utils.db.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class ChatHistoryDatabaseManager implements IChatHistoryDatabaseManager {

    private static final String TAG = "ChatHistoryDatabaseManager";

    public static final String TABLE_CHAT_HISTORY = "chat_history";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_MY_ID = "my_id";
    /** The interlocutor of a private chat; the sender of a received group message. */
    public static final String COLUMN_PEER_ID = "peer_id";
    /** Group chat id; empty for a private chat. */
    public static final String COLUMN_CHAT_ID = "chat_id";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_ENCRYPTED = "encrypted";
    public static final String COLUMN_FROM_BOOK = "from_book";
    public static final String COLUMN_MULTI_RECIPIENT = "multi_recipient";
    public static final String COLUMN_RECEIVED = "received";
    public static final String COLUMN_HASH_ID = "hash_id";
    public static final String COLUMN_IS_READ = "is_read";
    public static final String COLUMN_IS_SENT = "is_sent";
    public static final String COLUMN_BUZZ = "buzz";
    /** NotifyVisibilityType.toInt() */
    public static final String COLUMN_NOTIFY_TYPE = "notify_type";

    public static final String TABLE_OPENED_CHATS = "opened_chats";
    public static final String COLUMN_INTERLOCUTOR_ID = "interlocutor_id";
    public static final String COLUMN_TITLE = "title";

    private static final int SORT_BY_DATE = 0;
    private static final int SORT_BY_TITLE = 1;

    /**
     * The order here must match the indexes read in queryMessages, 0 (_id) through 8 (is_sent);
     * reordering it would fill the wrong ChatMessage fields.
     */
    private static final String[] MESSAGE_PROJECTION = {COLUMN_ID, COLUMN_PEER_ID, COLUMN_CHAT_ID, COLUMN_MESSAGE,
            COLUMN_DATE, COLUMN_MULTI_RECIPIENT, COLUMN_RECEIVED, COLUMN_IS_READ, COLUMN_IS_SENT};
    /**
     * Its order matches the indexes 0 to 4 read in getOpenedChats.
     */
    private static final String[] PAGE_PROJECTION = {COLUMN_INTERLOCUTOR_ID, COLUMN_CHAT_ID, COLUMN_DATE,
            COLUMN_MULTI_RECIPIENT, COLUMN_TITLE};
    /**
     * Oldest first; _id settles messages that share a date in insertion order.
     */
    private static final String MESSAGES_ORDER = COLUMN_DATE + " ASC, " + COLUMN_ID + " ASC";
    private static final String LATEST_FIRST_ORDER = COLUMN_DATE + " DESC, " + COLUMN_ID + " DESC";
    /**
     * Own messages are stored with is_read 1, so only received rows can ever count as unread.
     */
    private static final String UNREAD = COLUMN_RECEIVED + " = 1 AND " + COLUMN_IS_READ + " = 0";
    /**
     * A group row with chat_id g and peer_id p has key g; a private row with peer_id p has key p.
     * Group and private keys share one space, which is why chatSelection also binds
     * multi_recipient.
     */
    private static final String CHAT_KEY = "CASE WHEN " + COLUMN_MULTI_RECIPIENT + " = 1 THEN " + COLUMN_CHAT_ID
            + " ELSE " + COLUMN_PEER_ID + " END";

    @Override
    public void configureManager() {
        // the database is opened on first use
    }

    @Override
    public void startManager() {
    }

    @Override
    public void stopManager() {
        // the database stays open: it is shared with ChatHistoryProvider
    }

    /**
     * A received message is stored unread and to be notified, an own one unsent until markMessagesAsSend.
     * hashId is the group chat id of a group message; a null date means now.
     */
    @Override
    public void addMsgToHistory(String myId, String peerId, String msg, Long date, boolean encrypted, boolean fromBook,
                                boolean group, boolean isReceived, String hashId) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_MY_ID, notNull(myId));
        values.put(COLUMN_PEER_ID, notNull(peerId));
        // chat_id is set only for group messages, so the private branch of CHAT_KEY never sees it;
        // hash_id keeps the raw value either way.
        values.put(COLUMN_CHAT_ID, group ? notNull(hashId) : "");
        values.put(COLUMN_MESSAGE, notNull(msg));
        // A null date stores the current time in milliseconds.
        values.put(COLUMN_DATE, date != null ? date : System.currentTimeMillis());
        values.put(COLUMN_ENCRYPTED, encrypted ? 1 : 0);
        values.put(COLUMN_FROM_BOOK, fromBook ? 1 : 0);
        values.put(COLUMN_MULTI_RECIPIENT, group ? 1 : 0);
        values.put(COLUMN_RECEIVED, isReceived ? 1 : 0);
        values.put(COLUMN_HASH_ID, notNull(hashId));
        // A received private message from p gives is_read 0, is_sent 1 and notify
        // APP_AND_STATUS_BAR. An own group message with hashId g gives chat_id g, is_read 1,
        // is_sent 0 and notify NONE.
        values.put(COLUMN_IS_READ, isReceived ? 0 : 1);
        values.put(COLUMN_IS_SENT, isReceived ? 1 : 0);
        values.put(COLUMN_BUZZ, 0);
        values.put(COLUMN_NOTIFY_TYPE, (isReceived ? NotifyVisibilityType.APP_AND_STATUS_BAR : NotifyVisibilityType.NONE).toInt());
        // A failed insert is only logged; the caller is not told.
        if (getDb().insert(TABLE_CHAT_HISTORY, null, values) == -1) {
            Log.e(TAG, "addMsgToHistory. insert failed: peerId = " + peerId);
        }
    }

    /** Marks the received messages read and no longer to be notified; returns the rows marked. */
    @Override
    public int markChatAsRead(String myId, ChatPage chat) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_IS_READ, 1);
        values.put(COLUMN_NOTIFY_TYPE, NotifyVisibilityType.NONE.toInt());
        // Only received, unread rows of that chat are changed, so the count returned is the number
        // newly read, and it is 0 for a chat that was already read.
        return getDb().update(TABLE_CHAT_HISTORY, values, chatSelection() + " AND " + UNREAD, chatArgs(myId, chat));
    }

    @Override
    public void markMessagesAsSend(String myId) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_IS_SENT, 1);
        // Marks every unsent own message of myId in every chat at once.
        getDb().update(TABLE_CHAT_HISTORY, values,
                COLUMN_MY_ID + " = ? AND " + COLUMN_RECEIVED + " = 0 AND " + COLUMN_IS_SENT + " = 0",
                new String[]{notNull(myId)});
    }

    @Override
    public int getMsgsCount(String selection, String[] args) {
        // A null selection counts the whole table, across all own ids.
        return (int) DatabaseUtils.queryNumEntries(getDb(), TABLE_CHAT_HISTORY, selection, args);
    }

    @Override
    public int getUnreadPeerMsgsCount(String userId, String peerId) {
        // Private chats only; the unread messages of groups are not counted here.
        return getMsgsCount(COLUMN_MY_ID + " = ? AND " + COLUMN_MULTI_RECIPIENT + " = 0 AND " + COLUMN_PEER_ID + " = ? AND "
                + UNREAD, new String[]{notNull(userId), notNull(peerId)});
    }

    @Override
    public Cursor getChatHistoryRow(String[] projection, long id) {
        // Selects by primary key, so the cursor holds at most one row; the caller closes it.
        return getDb().query(TABLE_CHAT_HISTORY, projection, COLUMN_ID + " = ?", new String[]{String.valueOf(id)},
                null, null, null);
    }

    /** Latest message first; limit <= 0: all rows. */
    @Override
    public Cursor getChatHistoryRow(String[] projection, String query, String[] queryArgs, int limit) {
        // Latest first, the reverse of queryMessages and getMsgsIds; a null limit adds no LIMIT
        // clause.
        return getDb().query(TABLE_CHAT_HISTORY, projection, query, queryArgs, null, null, LATEST_FIRST_ORDER,
                limit > 0 ? String.valueOf(limit) : null);
    }

    @Override
    public Cursor getChatHistoryRow(String[] projection, String query, String[] queryArgs, int limit, boolean isGroup) {
        String groupSelection = COLUMN_MULTI_RECIPIENT + " = " + (isGroup ? 1 : 0);
        // The caller's query is wrapped so that an OR inside it cannot escape the group filter: "a
        // OR b" becomes "(a OR b) AND multi_recipient = 1". The filter is a literal, so queryArgs
        // is passed on unchanged.
        String where = TextUtils.isEmpty(query) ? groupSelection : "(" + query + ") AND " + groupSelection;
        return getChatHistoryRow(projection, where, queryArgs, limit);
    }

    @Override
    public Cursor getMsgsIds(String filter, String[] projection) {
        String where = null;
        String[] args = null;
        // A null or empty filter returns every message of every own id; otherwise it returns the
        // messages whose text contains the filter, oldest first.
        if (!TextUtils.isEmpty(filter)) {
            where = COLUMN_MESSAGE + " LIKE ?";
            args = new String[]{"%" + filter + "%"};
        }
        return getDb().query(TABLE_CHAT_HISTORY, projection, where, args, null, null, MESSAGES_ORDER);
    }

    /** Deletes the messages of the chat and closes its page. */
    @Override
    public void deleteChat(String myId, ChatPage chat) {
        SQLiteDatabase db = getDb();
        db.beginTransaction();
        try {
            // Both deletes take the same chatArgs, since pageSelection differs from chatSelection
            // only in reading interlocutor_id where messages use peer_id. The transaction removes
            // the messages and the page together or not at all.
            db.delete(TABLE_CHAT_HISTORY, chatSelection(), chatArgs(myId, chat));
            db.delete(TABLE_OPENED_CHATS, pageSelection(), chatArgs(myId, chat));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void deleteAllChats(String myId) {
        SQLiteDatabase db = getDb();
        String[] args = {notNull(myId)};
        db.beginTransaction();
        try {
            db.delete(TABLE_CHAT_HISTORY, COLUMN_MY_ID + " = ?", args);
            db.delete(TABLE_OPENED_CHATS, COLUMN_MY_ID + " = ?", args);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Opens the page (a group one when chatId is not empty); an open one moves to now and takes a non-empty title. */
    @Override
    public void openChat(String myId, String peerId, String chatId, String title) {
        // An empty or null chatId makes a private page, which is keyed on peerId.
        boolean isGroup = !TextUtils.isEmpty(chatId);
        ChatPage page = new ChatPage(peerId, chatId, System.currentTimeMillis(), isGroup, title);
        SQLiteDatabase db = getDb();
        ContentValues values = new ContentValues();
        values.put(COLUMN_DATE, page.getDate());
        // The title is updated only when non-empty, so reopening a page without a title keeps the
        // title it already has.
        if (!page.title.isEmpty()) {
            values.put(COLUMN_TITLE, page.title);
        }
        db.beginTransaction();
        try {
            // Update first; only when no page matched, and so none was updated, is a new one
            // inserted. The transaction keeps the check and the insert together, so a page is not
            // added twice by this method.
            if (db.update(TABLE_OPENED_CHATS, values, pageSelection(), chatArgs(myId, page)) == 0) {
                insertPage(db, myId, page);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void openChat(String myId, String peerId) {
        openChat(myId, peerId, "", "");
    }

    /**
     * The pages of the own user classifier; sortClassifier 0: latest first, 1: by title, else: in opening order.
     * withAccount: count the unread messages of each page.
     */
    @Override
    public ArrayList<ChatPage> getOpenedChats(String classifier, int sortClassifier, boolean withAccount) {
        String order;
        // Any value other than 0 and 1 falls to opening order, since _id grows with each insert.
        if (sortClassifier == SORT_BY_DATE) {
            order = LATEST_FIRST_ORDER;
        } else if (sortClassifier == SORT_BY_TITLE) {
            // NOCASE compares ASCII letters without case; pages with equal titles stay in opening
            // order.
            order = COLUMN_TITLE + " COLLATE NOCASE ASC, " + COLUMN_ID + " ASC";
        } else {
            order = COLUMN_ID + " ASC";
        }
        ArrayList<ChatPage> pages = new ArrayList<>();
        SQLiteDatabase db = getDb();
        Cursor cursor = db.query(TABLE_OPENED_CHATS, PAGE_PROJECTION, COLUMN_MY_ID + " = ?",
                new String[]{notNull(classifier)}, null, null, order);
        try {
            while (cursor.moveToNext()) {
                String interlocutorId = cursor.getString(0);
                String chatId = cursor.getString(1);
                long date = cursor.getLong(2);
                boolean isGroup = cursor.getInt(3) != 0;
                String title = cursor.getString(4);
                int unread = 0;
                // Each page costs one extra count query when withAccount is true; otherwise unread
                // stays 0. The page built here only supplies chatArgs for that count.
                if (withAccount) {
                    ChatPage page = new ChatPage(interlocutorId, chatId, date, isGroup, title);
                    unread = (int) DatabaseUtils.queryNumEntries(db, TABLE_CHAT_HISTORY,
                            chatSelection() + " AND " + UNREAD, chatArgs(classifier, page));
                }
                pages.add(new ChatPage(interlocutorId, chatId, date, isGroup, unread, title));
            }
        } finally {
            cursor.close();
        }
        return pages;
    }

    @Override
    public void saveOpenedChats(String myId, List<ChatPage> chats) {
        SQLiteDatabase db = getDb();
        db.beginTransaction();
        try {
            // Replaces rather than merges: every page of myId is deleted, then the list is
            // inserted in its own order, so that order becomes the opening order. A null list just
            // closes every page.
            db.delete(TABLE_OPENED_CHATS, COLUMN_MY_ID + " = ?", new String[]{notNull(myId)});
            if (chats != null) {
                for (ChatPage chat : chats) {
                    insertPage(db, myId, chat);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Received messages only; chatId is the group chat id or the interlocutor id of a private chat. */
    @Override
    public int setChatBuzzed(String chatId, boolean isBuzzed) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_BUZZ, isBuzzed ? 1 : 0);
        // Matches on CHAT_KEY alone, across all own ids and both chat types. The "!= ?" leaves
        // rows that already hold the flag untouched, so the count returned is only the rows
        // changed; setting true twice gives 0 the second time.
        return getDb().update(TABLE_CHAT_HISTORY, values,
                COLUMN_RECEIVED + " = 1 AND " + CHAT_KEY + " = ? AND " + COLUMN_BUZZ + " != ?",
                new String[]{notNull(chatId), isBuzzed ? "1" : "0"});
    }

    @Override
    public ArrayList<String> getBuzzPeers(String myId) {
        // Keys of group and private chats come back mixed in one list, latest first.
        return queryKeys(CHAT_KEY, COLUMN_MY_ID + " = ? AND " + COLUMN_BUZZ + " = 1", new String[]{notNull(myId)});
    }

    @Override
    public ArrayList<String> getUnreadPeers(String myId, boolean isGroup) {
        // Groups are keyed by chat_id and private chats by peer_id, the two branches of CHAT_KEY.
        return queryKeys(isGroup ? COLUMN_CHAT_ID : COLUMN_PEER_ID,
                COLUMN_MY_ID + " = ? AND " + COLUMN_MULTI_RECIPIENT + " = ? AND " + UNREAD,
                new String[]{notNull(myId), isGroup ? "1" : "0"});
    }

    @Override
    public ArrayList<ChatMessage> getNotSendMessages(String myId) {
        return queryMessages(COLUMN_MY_ID + " = ? AND " + COLUMN_RECEIVED + " = 0 AND " + COLUMN_IS_SENT + " = 0",
                new String[]{notNull(myId)});
    }

    /** Oldest first; a null list does not filter, an empty one matches nothing. */
    @Override
    public ArrayList<ChatMessage> getMessages(String myId, List<String> peersIds, List<String> msgsIds) {
        // An empty list returns nothing without querying, so no IN clause with zero values is ever
        // built.
        if ((peersIds != null && peersIds.isEmpty()) || (msgsIds != null && msgsIds.isEmpty())) {
            return new ArrayList<>();
        }
        // Arguments are added in the same order as the clauses: myId, then the peer ids, then the
        // message ids. With peers [p1, p2] and no message ids, args is [me, p1, p2].
        StringBuilder where = new StringBuilder(COLUMN_MY_ID + " = ?");
        ArrayList<String> args = new ArrayList<>();
        args.add(notNull(myId));
        if (peersIds != null) {
            where.append(" AND ").append(QueryBuilder.createInStatement(COLUMN_PEER_ID, peersIds.size()));
            args.addAll(peersIds);
        }
        if (msgsIds != null) {
            where.append(" AND ").append(QueryBuilder.createInStatement(COLUMN_ID, msgsIds.size()));
            args.addAll(msgsIds);
        }
        return queryMessages(where.toString(), args.toArray(new String[0]));
    }

    @Override
    public ArrayList<ChatMessage> getNotifyMessages(String myId, NotifyVisibilityType notifyVisibility) {
        return queryNotifyMessages(myId, notifyVisibility, false);
    }

    @Override
    public ArrayList<ChatMessage> getGroupNotifyMessages(String myId, NotifyVisibilityType notifyVisibility) {
        return queryNotifyMessages(myId, notifyVisibility, true);
    }

    /** Returns the pages left open. */
    @Override
    public List<ChatPage> closeEmptyChatPages(String myId, List<ChatPage> chats) {
        List<ChatPage> left = new ArrayList<>();
        // A null list returns an empty list, and no page is closed.
        if (chats == null) {
            return left;
        }
        SQLiteDatabase db = getDb();
        for (ChatPage chat : chats) {
            // One count per page; a page with no messages left is deleted from the open pages and
            // left out of the result.
            if (DatabaseUtils.queryNumEntries(db, TABLE_CHAT_HISTORY, chatSelection(), chatArgs(myId, chat)) == 0) {
                closeChat(myId, chat);
            } else {
                left.add(chat);
            }
        }
        return left;
    }

    @Override
    public void multipleAddMsgTest(int counter, String myId, String peerId, String msg, long date, boolean encrypted) {
        // addMsgToHistory reaches this same database through the singleton, so all inserts join
        // this transaction and are committed together.
        SQLiteDatabase db = getDb();
        db.beginTransaction();
        try {
            for (int i = 0; i < counter; i++) {
                // Each copy is stored as a received, unread, to-be-notified private message from
                // peerId.
                addMsgToHistory(myId, peerId, msg, date, encrypted, false, false, true, "");
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void closeAllChats(String myId) {
        getDb().delete(TABLE_OPENED_CHATS, COLUMN_MY_ID + " = ?", new String[]{notNull(myId)});
    }

    @Override
    public void closeChat(String myId, ChatPage chat) {
        getDb().delete(TABLE_OPENED_CHATS, pageSelection(), chatArgs(myId, chat));
    }

    private ArrayList<ChatMessage> queryNotifyMessages(String myId, NotifyVisibilityType type, boolean isGroup) {
        // Received messages only, of one chat type and one notify type, oldest first.
        return queryMessages(COLUMN_MY_ID + " = ? AND " + COLUMN_MULTI_RECIPIENT + " = ? AND " + COLUMN_RECEIVED
                        + " = 1 AND " + COLUMN_NOTIFY_TYPE + " = ?",
                new String[]{notNull(myId), isGroup ? "1" : "0", String.valueOf(type.toInt())});
    }

    private ArrayList<ChatMessage> queryMessages(String where, String[] args) {
        ArrayList<ChatMessage> messages = new ArrayList<>();
        Cursor cursor = getDb().query(TABLE_CHAT_HISTORY, MESSAGE_PROJECTION, where, args, null, null, MESSAGES_ORDER);
        try {
            while (cursor.moveToNext()) {
                messages.add(new ChatMessage(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getLong(4), cursor.getInt(5) != 0, cursor.getInt(6) != 0,
                        cursor.getInt(7) != 0, cursor.getInt(8) != 0));
            }
        } finally {
            cursor.close();
        }
        return messages;
    }

    private ArrayList<String> queryKeys(String column, String where, String[] args) {
        ArrayList<String> keys = new ArrayList<>();
        // The alias chat_key lets the grouping use any column or the CASE expression. Each key
        // appears once, ordered by its own latest date: keys A at 100 and 300 and B at 200 give
        // [A, B].
        Cursor cursor = getDb().query(TABLE_CHAT_HISTORY, new String[]{column + " AS chat_key"}, where, args,
                "chat_key", null, "MAX(" + COLUMN_DATE + ") DESC");
        try {
            while (cursor.moveToNext()) {
                keys.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return keys;
    }

    /**
     * Inserts without checking for an existing page, so callers decide when a new row is wanted; a
     * failed insert is ignored.
     */
    private static void insertPage(SQLiteDatabase db, String myId, ChatPage page) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_MY_ID, notNull(myId));
        values.put(COLUMN_INTERLOCUTOR_ID, page.interlocutorId);
        values.put(COLUMN_CHAT_ID, page.chatId);
        values.put(COLUMN_MULTI_RECIPIENT, page.isMultiRecipient ? 1 : 0);
        values.put(COLUMN_TITLE, page.title);
        values.put(COLUMN_DATE, page.getDate());
        db.insert(TABLE_OPENED_CHATS, null, values);
    }

    private static String chatSelection() {
        // Bound with chatArgs: the multi_recipient argument chooses the CASE branch, and the key
        // is compared against it. A private page with interlocutor p gives [me, "0", p] and
        // matches private rows with peer_id p.
        return COLUMN_MY_ID + " = ? AND " + COLUMN_MULTI_RECIPIENT + " = ? AND " + CHAT_KEY + " = ?";
    }

    private static String pageSelection() {
        return COLUMN_MY_ID + " = ? AND " + COLUMN_MULTI_RECIPIENT + " = ? AND CASE WHEN " + COLUMN_MULTI_RECIPIENT
                + " = 1 THEN " + COLUMN_CHAT_ID + " ELSE " + COLUMN_INTERLOCUTOR_ID + " END = ?";
    }

    private static String[] chatArgs(String myId, ChatPage chat) {
        // A group page contributes its chat id, and a private one its interlocutor id, as the
        // third argument; this matches CHAT_KEY in chatSelection and the CASE in pageSelection.
        return new String[]{notNull(myId), chat.isMultiRecipient ? "1" : "0",
                chat.isMultiRecipient ? chat.chatId : chat.interlocutorId};
    }

    private static String notNull(String str) {
        return str == null ? "" : str;
    }

    private static SQLiteDatabase getDb() {
        // getWritableDatabase creates or opens the file on its first call and returns the same
        // open database after that, which lets nested calls share one transaction.
        return ChatDbHelper.get(App.getAppContext()).getWritableDatabase();
    }

    static final class ChatDbHelper extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = "chat_history.db";
        private static final int DATABASE_VERSION = 1;

        private static ChatDbHelper sInstance;

        /**
         * Synchronized so that two threads calling this for the first time still create one
         * helper; only the application context is kept.
         */
        static synchronized ChatDbHelper get(Context context) {
            if (sInstance == null) {
                sInstance = new ChatDbHelper(context.getApplicationContext());
            }
            return sInstance;
        }

        private ChatDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // notify_type defaults to NONE, so a row inserted without it is never picked up by the
            // notify queries.
            db.execSQL("CREATE TABLE " + TABLE_CHAT_HISTORY + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_MY_ID + " TEXT NOT NULL DEFAULT '', "
                    + COLUMN_PEER_ID + " TEXT NOT NULL DEFAULT '', "
                    + COLUMN_CHAT_ID + " TEXT NOT NULL DEFAULT '', "
                    + COLUMN_MESSAGE + " TEXT NOT NULL DEFAULT '', "
                    + COLUMN_DATE + " INTEGER NOT NULL DEFAULT 0, "
                    + COLUMN_ENCRYPTED + " INTEGER NOT NULL DEFAULT 0, "
                    + COLUMN_FROM_BOOK + " INTEGER NOT NULL DEFAULT 0, "
                    + COLUMN_MULTI_RECIPIENT + " INTEGER NOT NULL DEFAULT 0, "
                    + COLUMN_RECEIVED + " INTEGER NOT NULL DEFAULT 0, "
                    + COLUMN_HASH_ID + " TEXT NOT NULL DEFAULT '', "
                    + COLUMN_IS_READ + " INTEGER NOT NULL DEFAULT 0, "
                    + COLUMN_IS_SENT + " INTEGER NOT NULL DEFAULT 0, "
                    + COLUMN_BUZZ + " INTEGER NOT NULL DEFAULT 0, "
                    + COLUMN_NOTIFY_TYPE + " INTEGER NOT NULL DEFAULT " + NotifyVisibilityType.NONE.toInt() + ")");
            // The index leads with my_id, which every per-user selection in this class binds
            // first.
            db.execSQL("CREATE INDEX " + TABLE_CHAT_HISTORY + "_chat ON " + TABLE_CHAT_HISTORY
                    + " (" + COLUMN_MY_ID + ", " + COLUMN_PEER_ID + ", " + COLUMN_CHAT_ID + ")");
            db.execSQL("CREATE TABLE " + TABLE_OPENED_CHATS + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_MY_ID + " TEXT NOT NULL DEFAULT '', "
                    + COLUMN_INTERLOCUTOR_ID + " TEXT NOT NULL DEFAULT '', "
                    + COLUMN_CHAT_ID + " TEXT NOT NULL DEFAULT '', "
                    + COLUMN_MULTI_RECIPIENT + " INTEGER NOT NULL DEFAULT 0, "
                    + COLUMN_TITLE + " TEXT NOT NULL DEFAULT '', "
                    + COLUMN_DATE + " INTEGER NOT NULL DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade drops both tables, losing all messages and open pages, then recreates
            // them empty.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHAT_HISTORY);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_OPENED_CHATS);
            onCreate(db);
        }
    }
}
