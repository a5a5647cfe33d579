/*
 * Contract for the call history store. It offers counts and Cursor queries by selection or row id,
 * clearing for all users, one user or missed calls from one peer, missed-peer lookup and call
 * insertion. The queries return raw Cursors, which callers should close. It follows the IManagers
 * lifecycle.
 */
package com.vc.interfaces;

import android.database.Cursor;

import com.vc.data.enums.CallHistoryRow;
import com.vc.data.enums.CallTypes;

import java.util.ArrayList;

public interface ICallHistoryDatabaseManager extends IManagers {

    int getCallsHistoryCount(String where, String[] selectionArgs);

    int getCallsHistoryCount(String id, String number, CallHistoryRow type);

    Cursor getCallsHistoryRow(String[] projection, long id);

    Cursor getCallsHistoryRow(String[] projection, String where, String[] whereArgs, int limit);

    Cursor getCallsHistoryIds(String filter, String[] projection);

    void clearAllUsersCallHistory();

    void clearUserCallHistory(String myId);

    void clearMissedFromUser(String peerId);

    ArrayList<String> getMissedPeers(String id);

    void addCall(CallTypes type, String myId, String peerId, String peerName, long date, boolean suppressNotify);

    void markAllCallsAsReaded();

    /**
     * Inserts count calls at once. Its argument order differs from addCall, since peerName comes
     * before peerId here.
     */
    void multipleAddCallTest(int count, CallTypes type, String myId, String peerName, String peerId, long date, boolean suppressNotify);
}
