/*
 * Implements ICallHistoryDatabaseManager without storing anything. Every write, clear and
 * lifecycle method returns at once, and every count is zero. Each cursor query returns null, and
 * getMissedPeers returns an empty list.
 */
package com.vc.security;

import android.database.Cursor;

import com.vc.data.enums.CallHistoryRow;
import com.vc.data.enums.CallTypes;
import com.vc.interfaces.ICallHistoryDatabaseManager;

import java.util.ArrayList;

public class CallsHistoryDatabaseManagerFake implements ICallHistoryDatabaseManager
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
     * Both count overloads return 0 whatever the filter, which matches an empty history.
     */
    @Override
    public int getCallsHistoryCount(String where, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int getCallsHistoryCount(String id, String numner, CallHistoryRow type)
    {
        return 0;
    }

    /**
     * All three cursor queries return null rather than an empty cursor, so callers must check for
     * null before reading.
     */
    @Override
    public Cursor getCallsHistoryRow(String[] selection, long id)
    {
        return null;
    }

    @Override
    public Cursor getCallsHistoryRow(String[] selection, String where, String[] whereArgs, int limit)
    {
        return null;
    }

    @Override
    public Cursor getCallsHistoryIds(String filter, String[] selection)
    {
        return null;
    }

    @Override
    public void clearAllUsersCallHistory()
    {

    }

    @Override
    public void clearUserCallHistory(String myId)
    {

    }

    @Override
    public void clearMissedFromUser(String peerId)
    {

    }

    /**
     * A new empty list is returned on each call, so callers can add to it without affecting later
     * calls.
     */
    @Override
    public ArrayList<String> getMissedPeers(String id)
    {
        return new ArrayList<>();
    }

    /**
     * The call is dropped, so a later count or query still shows an empty history.
     */
    @Override
    public void addCall(CallTypes type, String id, String peerId, String peerName, long date, boolean suppressNotify)
    {

    }

    @Override
    public void markAllCallsAsReaded()
    {

    }

    @Override
    public void multipleAddCallTest(int count, CallTypes type, String id, String peerName, String peerId, long date, boolean suppressNotify)
    {

    }
}
