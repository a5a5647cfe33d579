/*
 * Reads the phone's address book on an AsyncTask worker thread and hands the finished T9Trie to a
 * listener on the main thread. doInBackground first has loadContacts merge two content-provider
 * queries, contacts and then phone numbers, into one SearchContact per contact, then inserts a
 * separate copy of that contact for each search pattern. Cancelling stops both cursor loops early,
 * and AsyncTask then skips onPostExecute, so the listener hears nothing.
 */
package com.vc.tasks;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.vc.app.App;
import com.vc.data.struct.T9Trie;
import com.vc.model.ContactsManager.SearchContact;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the T9 dictionary of the phone's address book: one SearchContact per display name and per phone
 * number of a contact; the dictionary is empty when the address book can't be read.
 */
public class T9DictionaryLoadTask extends AsyncTask<Void, Void, T9Trie<SearchContact>> {

    private static final String TAG = "T9DictionaryLoadTask";

    /**
     * Column order is relied on: loadContacts reads these by index 0 to 5.
     */
    private static final String[] CONTACTS_PROJECTION = {
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.LOOKUP_KEY,
            ContactsContract.Contacts.PHOTO_ID,
            ContactsContract.Contacts.PHOTO_URI,
            ContactsContract.Contacts.PHOTO_THUMBNAIL_URI
    };

    private static final String[] PHONES_PROJECTION = {
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.NUMBER
    };

    public interface TaskListener {
        void onT9DictionaryLoaded(T9Trie<SearchContact> result);
    }

    private TaskListener mListener;

    public void setTaskListener(TaskListener listener) {
        mListener = listener;
    }

    @Override
    protected T9Trie<SearchContact> doInBackground(Void... params) {
        // Created before the try so that a failure part-way still returns the entries inserted so
        // far.
        T9Trie<SearchContact> dictionary = new T9Trie<>();
        try {
            for (SearchContact contact : loadContacts(App.getAppContext().getContentResolver())) {
                // Example: a contact named Anna with two numbers yields three entries, one whose
                // pattern is the name and one for each number.
                insert(dictionary, contact, contact.getDisplayName());
                for (String number : contact.getPhoneNumberList()) {
                    insert(dictionary, contact, number);
                }
            }
        } catch (SecurityException e) {
            Log.w(TAG, "no access to the address book: " + e.getMessage());
        } catch (RuntimeException e) {
            Log.e(TAG, "address book read failed", e);
        }
        return dictionary;
    }

    @Override
    protected void onPostExecute(T9Trie<SearchContact> result) {
        // With no listener set the result is dropped, so set it before execute.
        if (mListener != null) {
            mListener.onT9DictionaryLoaded(result);
        }
    }

    private List<SearchContact> loadContacts(ContentResolver resolver) {
        // Keyed by contact id so phone rows can find their contact; the linked map keeps the name
        // order of the first query.
        Map<Long, SearchContact> contacts = new LinkedHashMap<>();
        // Only contacts that have a display name, sorted by name in the device's locale.
        Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, CONTACTS_PROJECTION,
                ContactsContract.Contacts.DISPLAY_NAME + " IS NOT NULL", null,
                ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
        // Without a cursor no contacts are known, so the phone query is skipped and the dictionary
        // stays empty.
        if (cursor == null) {
            return new ArrayList<>();
        }
        try {
            while (cursor.moveToNext() && !isCancelled()) {
                SearchContact contact = new SearchContact(cursor.getLong(0));
                contact.setDisplayName(cursor.getString(1));
                contact.setLookupKey(cursor.getString(2));
                // PHOTO_ID may be NULL; the photo id is then left at its SearchContact default.
                if (!cursor.isNull(3)) {
                    contact.setPhotoId(cursor.getLong(3));
                }
                contact.setPhotoUri(cursor.getString(4));
                contact.setPhotoThumbnailUri(cursor.getString(5));
                contacts.put(contact.getId(), contact);
            }
        } finally {
            cursor.close();
        }

        // Every phone row is read; rows whose contact was not loaded above, such as one without a
        // display name, are dropped by the map lookup.
        Cursor phones = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION,
                null, null, null);
        if (phones != null) {
            try {
                while (phones.moveToNext() && !isCancelled()) {
                    SearchContact contact = contacts.get(phones.getLong(0));
                    if (contact != null && !TextUtils.isEmpty(phones.getString(1))) {
                        contact.addPhoneNumber(phones.getString(1));
                        // Only contacts with at least one non-empty number row get the flag; the
                        // rest keep their default.
                        contact.setHasPhoneNumber(true);
                    }
                }
            } finally {
                phones.close();
            }
        }
        return new ArrayList<>(contacts.values());
    }

    private static void insert(T9Trie<SearchContact> dictionary, SearchContact contact, String pattern) {
        if (TextUtils.isEmpty(pattern)) {
            return;
        }
        // Each entry is a fresh SearchContact so it can carry its own search pattern; the source's
        // fields and full number list are copied in, so a number entry still lists every number of
        // the contact.
        SearchContact entry = new SearchContact(contact.getId());
        entry.setDisplayName(contact.getDisplayName());
        entry.setLookupKey(contact.getLookupKey());
        entry.setPhotoId(contact.getPhotoId());
        entry.setPhotoUri(contact.getPhotoUri());
        entry.setPhotoThumbnailUri(contact.getPhotoThumbnailUri());
        entry.setHasPhoneNumber(contact.hasPhoneNumber());
        for (String number : contact.getPhoneNumberList()) {
            entry.addPhoneNumber(number);
        }
        entry.setSearchPattern(pattern);
        dictionary.insert(entry);
    }
}
