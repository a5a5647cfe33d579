/*
 * Loads contacts from the Android contacts provider into a map the caller supplies, keyed by
 * contact id, and fills each entry's name, phone-number flag and photo fields; it can also print
 * the provider's directory table through the parent's printDataForUri.
 */
package com.vc.utils.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;

import com.vc.data.contacts.common.Contact;

import java.util.HashMap;

public class PhoneInfoHelper11 extends PhoneInfoHelper {

    protected PhoneInfoHelper11(boolean debugMode) {
        super(debugMode);
    }

    public Contact getProfileInfo(Context context) {

        return null;
    }

    @Override
    protected void printDirectoryInfo(Context context) {
        printDataForUri(context, ContactsContract.Directory.CONTENT_URI);
    }

    @Override
    protected void getBaseContactInfo(Context context, HashMap<String, Contact> contactMap, String selection, String[] selectionArgs) {
        Uri uri = Contacts.CONTENT_URI;

        // A null projection returns every column, and the caller's selection and arguments filter
        // which contacts come back.
        Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);

        // Column indexes are looked up once here so that each row in the loop reads by index.
        int displayNameColumn = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
        int hasPhoneNumberColumn = cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER);
        int contactIdColumn = cursor.getColumnIndex(Contacts._ID);
        int photoIdColumn = cursor.getColumnIndex(Contacts.PHOTO_ID);
        int photoUriColumn = cursor.getColumnIndex(Contacts.PHOTO_URI);
        int photoThumbnailUriColumn = cursor.getColumnIndex(Contacts.PHOTO_THUMBNAIL_URI);

        while (cursor.moveToNext()) {
            String displayName = cursor.getString(displayNameColumn);
            String contactId = cursor.getString(contactIdColumn);
            String contactPhotoId = cursor.getString(photoIdColumn);
            String contactPhotoUri = cursor.getString(photoUriColumn);
            String contactPhotoThumbnailUri = cursor.getString(photoThumbnailUriColumn);
            // The provider stores this flag as an integer, so 1 becomes true and 0 becomes false.
            boolean hasPhoneNumber = (cursor.getInt(hasPhoneNumberColumn) > 0);

            // An entry already in the map is reused, so its other fields stay and only these five
            // are overwritten.
            if (!contactMap.containsKey(contactId)) {
                contactMap.put(contactId, new Contact(contactId));
            }
            Contact entry = contactMap.get(contactId);
            entry.setDisplayName(displayName);
            entry.setHasPhoneNumber(hasPhoneNumber);
            entry.setPhotoId(contactPhotoId);
            entry.setPhotoUri(contactPhotoUri);
            entry.setPhotoThumbnailUri(contactPhotoThumbnailUri);
        }
        cursor.close();
    }
}
