/*
 * Serves one SQLite table through the ContentProvider API, addressed either as the whole table or
 * as one row by a numeric id appended to the table path. onCreate must build the UriMatcher first.
 * Every other public method passes its Uri through match, which throws IllegalArgumentException
 * for a Uri that fits neither pattern. Row Uris become an extra id clause in selection, and each
 * successful write notifies observers of the Uri it was given, which query registers on its
 * cursors.
 */
package com.vc.data.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

/** Serves the chat_history table at content://<package>.chat/chat_history (R.string.uri_content_chat). */
public class ChatHistoryProvider extends ContentProvider {

    private static final String AUTHORITY_SUFFIX = ".chat";
    private static final int CHAT_HISTORY = 1;
    private static final int CHAT_HISTORY_ROW = 2;

    private UriMatcher mUriMatcher;

    @Override
    public boolean onCreate() {
        String authority = getContext().getPackageName() + AUTHORITY_SUFFIX;
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(authority, ChatHistoryDatabaseManager.TABLE_CHAT_HISTORY, CHAT_HISTORY);
        // "#" matches only a numeric segment, so chat_history/42 is a row Uri while
        // chat_history/abc later throws in match.
        mUriMatcher.addURI(authority, ChatHistoryDatabaseManager.TABLE_CHAT_HISTORY + "/#", CHAT_HISTORY_ROW);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = getDb().query(ChatHistoryDatabaseManager.TABLE_CHAT_HISTORY, projection,
                selection(uri, selection), selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String type = "vnd." + getContext().getPackageName() + AUTHORITY_SUFFIX + "." + ChatHistoryDatabaseManager.TABLE_CHAT_HISTORY;
        // Only the table Uri gets the directory type; a row Uri gets the item type.
        return match(uri) == CHAT_HISTORY ? "vnd.android.cursor.dir/" + type : "vnd.android.cursor.item/" + type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (match(uri) != CHAT_HISTORY) {
            throw new IllegalArgumentException("Unsupported insert uri: " + uri);
        }
        long id = getDb().insert(ChatHistoryDatabaseManager.TABLE_CHAT_HISTORY, null, values);
        // SQLiteDatabase.insert reports failure as -1, so the caller gets null and no observers
        // are notified.
        if (id == -1) {
            return null;
        }
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = getDb().delete(ChatHistoryDatabaseManager.TABLE_CHAT_HISTORY, selection(uri, selection), selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = getDb().update(ChatHistoryDatabaseManager.TABLE_CHAT_HISTORY, values, selection(uri, selection),
                selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    private String selection(Uri uri, String selection) {
        if (match(uri) == CHAT_HISTORY) {
            return selection;
        }
        // For .../chat_history/7 with selection "x = 0", this gives the COLUMN_ID name followed by
        // "= 7 AND (x = 0)". The parentheses keep an OR in the caller's clause from escaping the
        // row restriction.
        String row = ChatHistoryDatabaseManager.COLUMN_ID + " = " + ContentUris.parseId(uri);
        return TextUtils.isEmpty(selection) ? row : row + " AND (" + selection + ")";
    }

    private int match(Uri uri) {
        int match = mUriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        return match;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    private SQLiteDatabase getDb() {
        // Every call, reads included, takes the writable database from the helper returned by
        // ChatDbHelper.get.
        return ChatHistoryDatabaseManager.ChatDbHelper.get(getContext()).getWritableDatabase();
    }
}
