/*
 * Serves Ice Cream Sandwich and later: reads the device owner's profile row into a Contact and
 * fills contacts from the contacts table, including photo URIs, phone numbers and emails. For each
 * contact with a phone flag it queries phone rows, and it queries email rows for every contact,
 * giving one extra query or two per contact. When an account exists and a preference asks for it,
 * the first phone number of each contact is also passed to ContactsManager.addField together with
 * the display name.
 */
package com.vc.utils.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Directory;
import android.provider.ContactsContract.Profile;
import android.text.TextUtils;
import android.util.Log;

import com.vc.app.App;
import com.vc.data.contacts.common.Contact;
import com.vc.data.preference.PreferencesManager;

import java.util.HashMap;

public class PhoneInfoHelper14 extends PhoneInfoHelper {
    private static final String TAG = "PhoneInfoHelper14";

    protected PhoneInfoHelper14(boolean debugMode) {
        super(debugMode);
    }

    /**
     * Only the first profile row is copied into ContentValues; no row or an exception leaves
     * profile null, and getProfileContactInfo then returns null.
     */
    public Contact getProfileInfo(Context context) {
        ContentValues profile = null;
        Cursor cursor = context.getContentResolver().query(
                Profile.CONTENT_URI,
                new String[] {
                        Profile._ID,
                        Profile.DISPLAY_NAME,
                        Profile.PHOTO_ID,
                        Profile.PHOTO_URI,
                        Profile.PHOTO_THUMBNAIL_URI,
                },
                null,
                null,
                null
        );

        try {
            if (cursor.moveToFirst()) {
                profile = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, profile);
            }
        } catch(Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Filed get cursor info");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return getProfileContactInfo(profile);
    }

    /**
     * Returns null when there is no profile or no _ID. Empty display name and photo URI strings
     * are skipped, so those fields keep whatever the Contact constructor gives them, while
     * PHOTO_ID is copied whenever present.
     */
    private Contact getProfileContactInfo(ContentValues profile) {
        if(profile == null) {
            return null;
        }

        Long id = null;
        Contact contact = null;

        if (profile.containsKey(Profile._ID)) {
            id = profile.getAsLong(Profile._ID);
        }

        if(id == null) {
            return null;
        }

        contact = new Contact(id);

        if (profile.containsKey(Profile.DISPLAY_NAME)) {
            String displayName = profile.getAsString(Profile.DISPLAY_NAME);
            if (!TextUtils.isEmpty(displayName)) {
                contact.setDisplayName(displayName);
            }
        }
        if (profile.containsKey(Profile.PHOTO_ID)) {
            contact.setPhotoId(profile.getAsLong(Profile.PHOTO_ID));
        }
        if (profile.containsKey(Profile.PHOTO_URI)) {
            String photoUri = profile.getAsString(Profile.PHOTO_URI);
            if (!TextUtils.isEmpty(photoUri)) {
                contact.setPhotoUri(photoUri);
            }
        }
        if (profile.containsKey(Profile.PHOTO_THUMBNAIL_URI)) {
            String thumbUri = profile.getAsString(Profile.PHOTO_THUMBNAIL_URI);
            if (!TextUtils.isEmpty(thumbUri)) {
                contact.setPhotoThumbnailUri(thumbUri);
            }
        }
        if (profile.containsKey(Profile.HAS_PHONE_NUMBER)) {
            boolean hasPhone = profile.getAsBoolean(Profile.HAS_PHONE_NUMBER);
            contact.setHasPhoneNumber(hasPhone);
        }

        return contact;
    }

    @Override
    protected void printDirectoryInfo(Context context) {
        printDataForUri(context, Directory.CONTENT_URI);
    }

    @Override
    protected void getBaseContactInfo(Context context, HashMap<String, Contact> contactMap, String selection, String[] selectionArgs) {
        Uri uri = Contacts.CONTENT_URI;

        Cursor cursor = context.getContentResolver().query(uri, null, selection, selectionArgs, null);

        int displayNameColumn = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
        int hasPhoneNumberColumn = cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER);
        int contactIdColumn = cursor.getColumnIndex(Contacts._ID);
        int photoIdColumn = cursor.getColumnIndex(Contacts.PHOTO_ID);
        int photoUriColumn = cursor.getColumnIndex(Contacts.PHOTO_URI);
        int photoThumbnailUriColumn = cursor.getColumnIndex(Contacts.PHOTO_THUMBNAIL_URI);

        // The add-account step is decided once per call: it is on only when an account exists and
        // the preference flag is set, and putNeedAddAccount is then called once, before any row is
        // read.
        boolean isShowMainAccount = false;
        PreferencesManager prefs = new PreferencesManager(context);
        if (App.checkIsAccountExist() && prefs.getNeedAddAccount()) {
            isShowMainAccount = true;
        }
        if (isShowMainAccount) {
            prefs.putNeedAddAccount();
        }

        while (cursor.moveToNext()) {
            String displayName = cursor.getString(displayNameColumn);
            String contactId = cursor.getString(contactIdColumn);
            String contactPhotoId = cursor.getString(photoIdColumn);
            String contactPhotoUri = cursor.getString(photoUriColumn);
            String contactPhotoThumbnailUri = cursor.getString(photoThumbnailUriColumn);
            boolean hasPhoneNumber = (cursor.getInt(hasPhoneNumberColumn) > 0);

            // Needed when the selection is null and the map was not pre-seeded, so each row gets
            // its own entry.
            if (!contactMap.containsKey(contactId)) {
                contactMap.put(contactId, new Contact(contactId));
            }
            Contact entry = contactMap.get(contactId);
            entry.setDisplayName(displayName);
            entry.setHasPhoneNumber(hasPhoneNumber);
            entry.setPhotoId(contactPhotoId);
            entry.setPhotoUri(contactPhotoUri);
            entry.setPhotoThumbnailUri(contactPhotoThumbnailUri);

            // Every phone row is added to the entry, but only the first is handed to
            // ContactsManager.addField. When the provider flags a phone but no phone row comes
            // back, the flag is reset to false.
            if (hasPhoneNumber) {
                Cursor phoneQuery = context.getContentResolver().query(
                        Phone.CONTENT_URI,
                        null,
                        Phone.CONTACT_ID + " = ?",
                        new String[]{contactId},
                        null);
                if (phoneQuery != null && phoneQuery.moveToFirst()) {
                    String phone = phoneQuery.getString(phoneQuery.getColumnIndex(Phone.DATA1));
                    entry.addPhoneNumber(phone);

                    if (isShowMainAccount) {
                        ContactsManager.addField(context, displayName, phone);
                    }

                    while (phoneQuery.moveToNext()) {
                        phone = phoneQuery.getString(phoneQuery.getColumnIndex(Phone.DATA1));
                        entry.addPhoneNumber(phone);
                    }

                    phoneQuery.close();
                } else {
                    entry.setHasPhoneNumber(false);
                    if (phoneQuery != null) {
                        phoneQuery.close();
                    }
                }
            }

            // Runs for every contact regardless of the phone flag; each email row's DATA1 is added
            // in cursor order.
            Cursor emailQuery = context.getContentResolver().query(
                    Email.CONTENT_URI,
                    null,
                    Email.CONTACT_ID + " = ?",
                    new String[]{contactId},
                    null);
            if (emailQuery != null && emailQuery.moveToFirst()) {
                String email = emailQuery.getString(emailQuery.getColumnIndex(Email.DATA1));
                entry.addEmail(email);

                while (emailQuery.moveToNext()) {
                    email = emailQuery.getString(emailQuery.getColumnIndex(Email.DATA1));
                    entry.addEmail(email);
                }
                emailQuery.close();
            }
            if (emailQuery != null) {
                emailQuery.close();
            }
        }
        cursor.close();
    }
}
