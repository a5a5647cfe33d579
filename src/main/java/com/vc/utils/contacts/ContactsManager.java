/*
 * Writes raw contacts for the app's own account into the Android contacts provider, and reads
 * online peers from the app profile. `addField` and `addContact` share one pattern: skip unless
 * both contact permissions are granted, skip if a raw contact of the account already has the same
 * display name, and otherwise apply one batch whose first insert creates the raw contact that
 * every later data row points back to. Every write URI goes through
 * `addCallerIsSyncAdapterParameter`.
 */
package com.vc.utils.contacts;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.RawContacts;

import androidx.core.content.ContextCompat;

import com.vc.app.App;
import com.vc.data.contacts.MyProfile;
import com.vc.data.contacts.PeerDescription;
import com.vc.data.enums.PeerStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * ContactsManager - that's class for work with phone contacts
 */
public class ContactsManager {
    /**
     * Custom data kind stamped on the call rows; in each such row `DATA3` holds the label text and
     * `DATA4` the value used for the call, either a phone number or a peer ID.
     */
    private static String MIMETYPE = "vnd.android.cursor.item/trueconf";

    /**
     * Ensures a raw contact named `name` exists under the app account with a call row for
     * `phoneNumber`. Duplicates are judged by display name only, so a second call with the same
     * name but another number adds nothing.
     */
    public static void addField( Context c, String name, String phoneNumber ) {
        // Comparing against `PERMISSION_DENIED` means both read and write access must be granted;
        // without either, the method silently does nothing.
        if (ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_DENIED &&
                ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_DENIED) {
            // Check whether a record with that data already exists or not.
            ContentResolver cr = c.getContentResolver();
            // Matches account name, type and primary display name together. A null cursor falls
            // into the else branch like an empty one, so the insert still runs.
            Cursor cur = cr.query(ContactsContract.RawContacts.CONTENT_URI, null,
                    RawContacts.ACCOUNT_NAME + " = ? AND " + RawContacts.ACCOUNT_TYPE + " = ?  AND " + RawContacts.DISPLAY_NAME_PRIMARY + " = ?",
                    new String[]{App.ACCOUNT_NAME, App.ACCOUNT_TYPE, name}, null);
            // If such a record does not exist, create it.
            if (cur != null && cur.moveToFirst()) {
                // Record already exists, nothing to do
            } else {
                // Index 0 must stay the raw contact insert, because every data row uses
                // `withValueBackReference(..., 0)` to take the ID that insert produces.
                ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                // Adding insert operation to operations list to insert a new raw contact in the table ContactsContract.RawContacts
                ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(RawContacts.CONTENT_URI, true))
                        .withValue(RawContacts.ACCOUNT_NAME, App.ACCOUNT_NAME)
                        .withValue(RawContacts.ACCOUNT_TYPE, App.ACCOUNT_TYPE)
                        .build());

                // Settings row for the account with `UNGROUPED_VISIBLE` set to 1, so this
                // account's contacts that belong to no group are shown; it needs no back
                // reference.
                ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Settings.CONTENT_URI, true))
                        .withValue(ContactsContract.Settings.ACCOUNT_NAME, App.ACCOUNT_NAME)
                        .withValue(ContactsContract.Settings.ACCOUNT_TYPE, App.ACCOUNT_TYPE)
                        .withValue(ContactsContract.Settings.UNGROUPED_VISIBLE, 1)
                        .build());

                // The whole name goes into `GIVEN_NAME`, and the provider derives from it the
                // display name that the duplicate check compares on later calls.
                ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                        .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, name)
                        .build());

                // For `phoneNumber` 12345, `DATA3` reads "call trueconf (12345)" and `DATA4` holds
                // 12345.
                ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, MIMETYPE)
                        .withValue(ContactsContract.Data.DATA3, "call " + "trueconf (" + phoneNumber + ")")
                        .withValue(ContactsContract.Data.DATA4, phoneNumber)
                        .build());
                try {
                    // Executing all the insert operations as a single database transaction
                    cr.applyBatch(ContactsContract.AUTHORITY, ops);
                } catch (Exception e) {
                    // Any batch exception is only printed, and the caller is never told that the
                    // contact was not created.
                    e.printStackTrace();
                }
            }
            // Closed after the batch on both branches, so the cursor stays open while the inserts
            // run.
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * Adds a raw contact for a peer under the app account: a phone row for `number` plus two call
     * rows, one carrying `peerId` and one carrying `number`. If `number` matches a phone contact,
     * that contact's name replaces `contactName`. Nothing is written when no name results or the
     * name already exists under the account.
     */
    public static void addContact(Context c, String number, String peerId, String contactName) {
        if (ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_DENIED &&
                ContextCompat.checkSelfPermission(App.getAppContext(), Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_DENIED) {
            ContentResolver cr = c.getContentResolver();

            //проверяем, есть ли контакт уже в телефонных контактах
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            // The number is URI-encoded first, so characters such as + or # stay inside the path
            // segment the lookup filters on.
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            String[] phoneNumberProjection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME};
            Cursor cur = c.getContentResolver().query(lookupUri, phoneNumberProjection, null, null, null);
            boolean isInPhoneContacts = false;
            try {
                if (cur != null && cur.moveToFirst()) {
                    isInPhoneContacts = true;
                }
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
            if (isInPhoneContacts) {
                String selection = ContactsContract.CommonDataKinds.Phone.NUMBER + "=?";
                // Re-queries the same lookup URI with an exact match on the number, only to read
                // the display name.
                Cursor phone = cr.query(lookupUri, new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}, selection, new String[]{number}, null);
                if (phone != null && phone.moveToFirst()) {
                    // The first matching row's name overrides the caller's `contactName`; if this
                    // query finds nothing, the caller's value is kept.
                    contactName = phone.getString(phone.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                }
                if (phone != null) {
                    phone.close();
                }
            }
            // A null name here means none was passed and none was found, so nothing is written and
            // `ops` is discarded.
            if (contactName == null) {
                return;
            }
            // Duplicate check on the final display name only, as in `addField`; `cur2` is closed
            // in the found branch or in the finally after the batch.
            Cursor cur2 = cr.query(ContactsContract.RawContacts.CONTENT_URI, null,
                    RawContacts.ACCOUNT_NAME + " = ? AND " + RawContacts.ACCOUNT_TYPE + " = ?  AND " + RawContacts.DISPLAY_NAME_PRIMARY + " = ?",
                    new String[]{App.ACCOUNT_NAME, App.ACCOUNT_TYPE, contactName}, null);
            if (cur2 != null && cur2.moveToFirst()) {
                cur2.close();
            } else {
                // Adding insert operation to operations list to insert a new raw contact in the table ContactsContract.RawContacts
                ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(RawContacts.CONTENT_URI, true))
                        .withValue(RawContacts.ACCOUNT_NAME, App.ACCOUNT_NAME)
                        .withValue(RawContacts.ACCOUNT_TYPE, App.ACCOUNT_TYPE)
                        .build());

                ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Settings.CONTENT_URI, true))
                        .withValue(ContactsContract.Settings.ACCOUNT_NAME, App.ACCOUNT_NAME)
                        .withValue(ContactsContract.Settings.ACCOUNT_TYPE, App.ACCOUNT_TYPE)
                        .withValue(ContactsContract.Settings.UNGROUPED_VISIBLE, 1)
                        .build());

                ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                        .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, contactName)
                        .build());
                // Standard phone row, so the number itself shows on the contact besides the call
                // rows.
                ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                        .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, number)
                        .build());

                ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, MIMETYPE)
                        .withValue(ContactsContract.Data.DATA3, "call trueconf")
                        .withValue(ContactsContract.Data.DATA4, peerId)
                        .build());

                ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Data.CONTENT_URI, true))
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, MIMETYPE)
                        .withValue(ContactsContract.Data.DATA3, "call trueconf (" + number + ")")
                        .withValue(ContactsContract.Data.DATA4, number)
                        .build());
                // Exceptions are printed and swallowed, so the caller cannot tell whether the six
                // inserts were applied.
                try {
                    // Executing all the insert operations as a single database transaction
                    cr.applyBatch(ContactsContract.AUTHORITY, ops);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cur2 != null) {
                        cur2.close();
                    }
                }
            }
        }
    }

    /**
     * Appends `caller_is_syncadapter=true` when `isSyncOperation` is set, so the provider treats
     * the write as coming from the account's sync adapter; with false, the URI is returned
     * unchanged. Every call in this class passes true.
     */
    static private Uri addCallerIsSyncAdapterParameter(Uri uri, boolean isSyncOperation) {
        if (isSyncOperation) {
            return uri.buildUpon().appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build();
        }
        return uri;
    }

    /**
     * Asks the profile's contact collection for peers with the integer code of `PeerStatus.ONLINE`
     * and returns that peer list, with no permission check.
     */
    public static List<PeerDescription> getAvailableOnline() {
        return MyProfile.getContacts().getImageOfContacts(PeerStatus.ONLINE.toInt()).getPeerList();
    }

}
