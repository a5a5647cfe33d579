/*
 * Keeps the call history in one SQLite table in its own database file. Every method reaches that
 * file through getDb, which opens it lazily through a process-wide helper singleton, so the
 * lifecycle methods have nothing to do. addCall and multipleAddCallTest both write through
 * insertCall. insertCall derives the read and status-bar flags from the call type and reports
 * whether the notifications storage must be refreshed. The other methods count, query, update or
 * delete rows, filtering by own id, peer id, number, missed type and read flag. Cursors are
 * returned open, and the caller closes them.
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
import com.vc.data.enums.CallHistoryRow;
import com.vc.data.enums.CallTypes;
import com.vc.interfaces.ICallHistoryDatabaseManager;
import com.vc.interfaces.INotificationsStorage;

import java.util.ArrayList;

public class CallsHistoryDatabaseManager implements ICallHistoryDatabaseManager {

    private static final String TAG = "CallsHistoryDatabaseManager";

    public static final String TABLE_CALLS = "calls_history";
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_MY_ID = "my_id";
    public static final String COLUMN_PEER_ID = "peer_id";
    public static final String COLUMN_PEER_NAME = "peer_name";
    public static final String COLUMN_DATE = "date";
    /** CallTypes.toInt() */
    public static final String COLUMN_CALL_TYPE = "call_type";
    public static final String COLUMN_IS_READ = "is_read";
    /** 1 while the missed call is shown in the status bar. */
    public static final String COLUMN_IN_STATUS_BAR = "in_status_bar";
    public static final String COLUMN_NUMBER = "number";

    /**
     * _id breaks ties, so calls with the same date list the later-inserted one first and the order
     * stays stable between queries.
     */
    private static final String DEFAULT_SORT_ORDER = COLUMN_DATE + " DESC, " + COLUMN_ID + " DESC";
    /**
     * The missed type's integer is inlined as a literal rather than bound, so this clause can be
     * appended to any selection without adding an argument.
     */
    private static final String MISSED_SELECTION = COLUMN_CALL_TYPE + " = " + CallTypes.DEFAULT_MISSED_CALL.toInt();

    @Override
    public void configureManager() {
        // the database is opened on first use
    }

    @Override
    public void startManager() {
    }

    @Override
    public void stopManager() {
        // the database stays open: it is shared with the other instances (CleanerService)
    }

    @Override
    public int getCallsHistoryCount(String where, String[] selectionArgs) {
        // A null where counts every row; the long from queryNumEntries is narrowed to int.
        return (int) DatabaseUtils.queryNumEntries(getDb(), TABLE_CALLS, where, selectionArgs);
    }

    /** Calls with the peer id or the phone number (either may be empty); MISSED: missed calls only. */
    @Override
    public int getCallsHistoryCount(String id, String number, CallHistoryRow type) {
        // Placeholders and arguments are appended in the same order, so each "?" is bound to its
        // own value.
        ArrayList<String> args = new ArrayList<>();
        StringBuilder peer = new StringBuilder();
        if (!TextUtils.isEmpty(id)) {
            peer.append(COLUMN_PEER_ID).append(" = ?");
            args.add(id);
        }
        if (!TextUtils.isEmpty(number)) {
            if (peer.length() > 0) {
                peer.append(" OR ");
            }
            peer.append(COLUMN_NUMBER).append(" = ?");
            args.add(number);
        }
        // Both empty returns 0 rather than running an unfiltered count of the whole table.
        if (peer.length() == 0) {
            return 0;
        }
        // The parentheses keep the OR inside: with id "u", number "n" and MISSED, the where
        // becomes "(peer_id = ? OR number = ?) AND call_type = <missed>" with args [u, n]. Without
        // them, the missed filter would bind only to the number.
        String where = "(" + peer + ")";
        if (type == CallHistoryRow.MISSED) {
            where += " AND " + MISSED_SELECTION;
        }
        return getCallsHistoryCount(where, args.toArray(new String[0]));
    }

    @Override
    public Cursor getCallsHistoryRow(String[] projection, long id) {
        // Selects by primary key, so the cursor holds at most one row.
        return getDb().query(TABLE_CALLS, projection, COLUMN_ID + " = ?", new String[]{String.valueOf(id)},
                null, null, null);
    }

    /** Newest first; limit <= 0: all rows. */
    @Override
    public Cursor getCallsHistoryRow(String[] projection, String where, String[] whereArgs, int limit) {
        // A null limit adds no LIMIT clause.
        return getDb().query(TABLE_CALLS, projection, where, whereArgs, null, null, DEFAULT_SORT_ORDER,
                limit > 0 ? String.valueOf(limit) : null);
    }

    @Override
    public Cursor getCallsHistoryIds(String filter, String[] projection) {
        String where = null;
        String[] args = null;
        // A null or empty filter returns every row. Otherwise the same "%filter%" pattern is bound
        // three times, so a row matches when the name, the peer id or the number contains the
        // filter; % and _ inside the filter keep their LIKE meaning.
        if (!TextUtils.isEmpty(filter)) {
            String like = "%" + filter + "%";
            where = COLUMN_PEER_NAME + " LIKE ? OR " + COLUMN_PEER_ID + " LIKE ? OR " + COLUMN_NUMBER + " LIKE ?";
            args = new String[]{like, like, like};
        }
        return getDb().query(TABLE_CALLS, projection, where, args, null, null, DEFAULT_SORT_ORDER);
    }

    @Override
    public void clearAllUsersCallHistory() {
        // Deletes the rows of every own id, not just the current user's.
        getDb().delete(TABLE_CALLS, null, null);
    }

    @Override
    public void clearUserCallHistory(String myId) {
        // A null myId is mapped to "" and so matches the rows that insertCall stored with a null
        // own id.
        getDb().delete(TABLE_CALLS, COLUMN_MY_ID + " = ?", new String[]{notNull(myId)});
    }

    /** Marks the missed calls from the peer as read and takes them off the status bar. */
    @Override
    public void clearMissedFromUser(String peerId) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_IS_READ, 1);
        values.put(COLUMN_IN_STATUS_BAR, 0);
        // The match is on peer id and missed type only, so the missed calls from that peer are
        // updated under every own id.
        getDb().update(TABLE_CALLS, values, COLUMN_PEER_ID + " = ? AND " + MISSED_SELECTION,
                new String[]{notNull(peerId)});
    }

    /** The peers of the unread missed calls of the own user id, latest call first. */
    @Override
    public ArrayList<String> getMissedPeers(String id) {
        ArrayList<String> peers = new ArrayList<>();
        // Grouping by peer_id returns each peer once, and each group is ordered by its latest
        // date. Unread missed calls from A at 100 and 300 and from B at 200 give [A, B].
        Cursor cursor = getDb().query(TABLE_CALLS, new String[]{COLUMN_PEER_ID},
                COLUMN_MY_ID + " = ? AND " + MISSED_SELECTION + " AND " + COLUMN_IS_READ + " = 0",
                new String[]{notNull(id)}, COLUMN_PEER_ID, null, "MAX(" + COLUMN_DATE + ") DESC");
        try {
            while (cursor.moveToNext()) {
                peers.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return peers;
    }

    @Override
    public void addCall(CallTypes type, String myId, String peerId, String peerName, long date, boolean suppressNotify) {
        boolean notify = insertCall(type, myId, peerId, peerName, date, suppressNotify);
        // Notifies only when insertCall reports a successfully inserted missed call that was not
        // suppressed.
        if (notify) {
            notifyMissedCall();
        }
    }

    @Override
    public void markAllCallsAsReaded() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_IS_READ, 1);
        // Touches every unread row of all own ids, but leaves in_status_bar unchanged.
        getDb().update(TABLE_CALLS, values, COLUMN_IS_READ + " = 0", null);
    }

    @Override
    public void multipleAddCallTest(int count, CallTypes type, String myId, String peerName, String peerId, long date,
                                    boolean suppressNotify) {
        // insertCall calls getDb again, but the helper singleton returns this same database, so
        // all of its inserts join the transaction opened here.
        SQLiteDatabase db = getDb();
        boolean notify = false;
        db.beginTransaction();
        try {
            for (int i = 0; i < count; i++) {
                // The |= keeps notify true once any single insert goes to the status bar, so at
                // most one refresh follows however many rows are added. A count of 0 or less
                // inserts nothing and does not notify.
                notify |= insertCall(type, myId, peerId, peerName, date, suppressNotify);
            }
            db.setTransactionSuccessful();
        } finally {
            // If an insert throws, endTransaction without setTransactionSuccessful rolls all the
            // rows back and the refresh below is skipped by the exception.
            db.endTransaction();
        }
        if (notify) {
            notifyMissedCall();
        }
    }

    public void clearCallStatusBarNotifications() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_IN_STATUS_BAR, 0);
        // Takes every call off the status bar for all own ids, but leaves is_read as it is.
        getDb().update(TABLE_CALLS, values, COLUMN_IN_STATUS_BAR + " = 1", null);
    }

    private boolean insertCall(CallTypes type, String myId, String peerId, String peerName, long date,
                               boolean suppressNotify) {
        // Missed, not suppressed: is_read 0, in_status_bar 1, returns true. Missed and suppressed:
        // unread, but not in the status bar, returns false. Any other type is stored already read
        // and never in the status bar. The number column is always written empty.
        boolean missed = type == CallTypes.DEFAULT_MISSED_CALL;
        boolean inStatusBar = missed && !suppressNotify;
        ContentValues values = new ContentValues();
        values.put(COLUMN_MY_ID, notNull(myId));
        values.put(COLUMN_PEER_ID, notNull(peerId));
        values.put(COLUMN_PEER_NAME, notNull(peerName));
        values.put(COLUMN_DATE, date);
        values.put(COLUMN_CALL_TYPE, type.toInt());
        values.put(COLUMN_IS_READ, missed ? 0 : 1);
        values.put(COLUMN_IN_STATUS_BAR, inStatusBar ? 1 : 0);
        values.put(COLUMN_NUMBER, "");
        // insert reports failure as -1 instead of throwing; the call is then logged and false is
        // returned, so no refresh follows for a row that does not exist.
        if (getDb().insert(TABLE_CALLS, null, values) == -1) {
            Log.e(TAG, "addCall. insert failed: " + type + " " + peerId);
            return false;
        }
        return inStatusBar;
    }

    private void notifyMissedCall() {
        INotificationsStorage notificationsStorage = App.getManagers().getData().getNotificationsStorage();
        // With no notifications storage available, the new row is stored but nothing is refreshed.
        if (notificationsStorage != null) {
            notificationsStorage.updateAppStateNotify();
        }
    }

    /**
     * Lets the NOT NULL text columns accept null input and makes a null id and an empty id select
     * the same rows.
     */
    private static String notNull(String str) {
        return str == null ? "" : str;
    }

    private static SQLiteDatabase getDb() {
        // getWritableDatabase creates or opens the file on its first call and returns the same
        // open database after that.
        return CallsDbHelper.get(App.getAppContext()).getWritableDatabase();
    }

    private static final class CallsDbHelper extends SQLiteOpenHelper {

        private static final String DATABASE_NAME = "calls_history.db";
        private static final int DATABASE_VERSION = 1;

        /**
         * Holds only the application context, taken in get, so the singleton keeps no Activity
         * alive.
         */
        private static CallsDbHelper sInstance;

        /**
         * Synchronized so that two threads calling this for the first time still create a single
         * helper and a single open database.
         */
        static synchronized CallsDbHelper get(Context context) {
            if (sInstance == null) {
                sInstance = new CallsDbHelper(context.getApplicationContext());
            }
            return sInstance;
        }

        private CallsDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every column except call_type has a default, and AUTOINCREMENT never reuses the _id
            // of a deleted row, which keeps the _id tiebreak in DEFAULT_SORT_ORDER in insertion
            // order.
            db.execSQL("CREATE TABLE " + TABLE_CALLS + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_MY_ID + " TEXT NOT NULL DEFAULT '', "
                    + COLUMN_PEER_ID + " TEXT NOT NULL DEFAULT '', "
                    + COLUMN_PEER_NAME + " TEXT NOT NULL DEFAULT '', "
                    + COLUMN_DATE + " INTEGER NOT NULL DEFAULT 0, "
                    + COLUMN_CALL_TYPE + " INTEGER NOT NULL, "
                    + COLUMN_IS_READ + " INTEGER NOT NULL DEFAULT 0, "
                    + COLUMN_IN_STATUS_BAR + " INTEGER NOT NULL DEFAULT 0, "
                    + COLUMN_NUMBER + " TEXT NOT NULL DEFAULT '')");
            // The index leads with my_id, then peer_id, matching the own-id and own-id-plus-peer
            // selections used above.
            db.execSQL("CREATE INDEX " + TABLE_CALLS + "_peer ON " + TABLE_CALLS
                    + " (" + COLUMN_MY_ID + ", " + COLUMN_PEER_ID + ")");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade keeps nothing: the table and all call history are dropped and then
            // recreated empty.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALLS);
            onCreate(db);
        }
    }
}
