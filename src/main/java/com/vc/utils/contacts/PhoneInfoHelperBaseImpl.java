/*
 * Serves Eclair up to Honeycomb: no profile (getProfileInfo returns null), an empty directory
 * dump, and a base query that fills only display name, phone flag and photo id, with no phone
 * numbers or emails.
 */
package com.vc.utils.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;

import com.vc.data.contacts.common.Contact;

import java.util.HashMap;

public class PhoneInfoHelperBaseImpl extends PhoneInfoHelper {

    protected PhoneInfoHelperBaseImpl(boolean debugMode) {
        super(debugMode);
    }

    /**
     * Always null at these OS levels, so callers of getProfileInfo must handle a missing profile.
     */
    public Contact getProfileInfo(Context context) {

        return null;
    }

    @Override
    protected void printDirectoryInfo(Context context) {
    }

    @Override
    protected void getBaseContactInfo(Context context, HashMap<String, Contact> contactMap, String selection, String[] selectionArgs) {
        Uri uri = Contacts.CONTENT_URI;

        Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);

        int displayNameColumn = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
        int hasPhoneNumberColumn = cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER);
        int contactIdColumn = cursor.getColumnIndex(Contacts._ID);
        int photoIdColumn = cursor.getColumnIndex(Contacts.PHOTO_ID);

        while (cursor.moveToNext()) {
            String displayName = cursor.getString(displayNameColumn);
            String contactId = cursor.getString(contactIdColumn);
            String contactPhotoId = cursor.getString(photoIdColumn);
            boolean hasPhoneNumber = (cursor.getInt(hasPhoneNumberColumn) > 0);

            if (!contactMap.containsKey(contactId)) {
                contactMap.put(contactId, new Contact(contactId));
            }
            Contact entry = contactMap.get(contactId);
            entry.setDisplayName(displayName);
            entry.setHasPhoneNumber(hasPhoneNumber);
            entry.setPhotoId(contactPhotoId);
        }
        cursor.close();
    }
}
