/*
 * Reads groups and contacts from the Android contacts provider and joins them into Contact objects
 * linked to their Group. getInstance picks a concrete subclass by OS level, and each subclass
 * supplies the profile query, the per-contact base query (getBaseContactInfo) and the directory
 * dump. The main path starts in getGroups, which queries the Groups table and can fill each
 * group's contact id set from group-membership data rows. getContacts then loads contacts by those
 * ids through getContactsById and getBaseContactInfo and calls setGroup on each matching contact.
 * A check on the device's Android ID can narrow groups to a single title, and the print and show
 * methods dump provider tables to the log.
 */
package com.vc.utils.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContactsEntity;
import android.text.TextUtils;

import com.vc.data.contacts.common.Contact;
import com.vc.data.contacts.common.Group;
import com.vc.hwlib.DeviceInfo;
import com.vc.utils.db.QueryBuilder;
import com.vc.utils.log.TraceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Download contacts info. address book, groups from android phone.
 * Besides, get additional info (e.g. profile description)
 */
public abstract class PhoneInfoHelper {
    private static final String TAG = "PhoneInfoHelper";

    /**
     * The only group title getGroups will return rows for while private-info protection is on;
     * getGroups(Context) passes it as the title filter in that case.
     */
    private static final String MY_TEST_PUBLIC_ACCESS_GROUP = "MTPA";

    /**
     * Android IDs for which isNeedProtectPrivateInfo reports true; filled once by the static block
     * below and only read afterwards.
     */
    private static final HashSet<String> MY_DEVICE_ANDROID_ID_SET = new HashSet<String>();

    static {
        MY_DEVICE_ANDROID_ID_SET.add("6555f487ca92921d");
        MY_DEVICE_ANDROID_ID_SET.add("6a6c0ef8209a1176");
        MY_DEVICE_ANDROID_ID_SET.add("df46ab01a5dcdb63");
    }

    protected static final boolean PRINT_LOG = false;

    /**
     * When true, isNeedProtectPrivateInfo returns false, so all groups and contacts are reachable;
     * the public getInstance always passes false, and only the private overload (used by
     * printTestContactSend) can set it.
     */
    private final boolean mDebugMode;

    static public PhoneInfoHelper getInstance() {
        return getInstance(false);
    }

    /**
     * Chooses the implementation by SDK level: below Eclair throws UnsupportedOperationException,
     * Eclair up to Honeycomb gets PhoneInfoHelperBaseImpl, Honeycomb up to Ice Cream Sandwich gets
     * PhoneInfoHelper11, and later levels get PhoneInfoHelper14. For example, SDK 10 yields the
     * base implementation. Every call builds a new instance.
     */
    static private PhoneInfoHelper getInstance(boolean debugMode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ECLAIR) {
            throw new UnsupportedOperationException("Unsupported contact handling for pre Eclair OS");
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return new PhoneInfoHelperBaseImpl(debugMode);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return new PhoneInfoHelper11(debugMode);
        } else {
            return new PhoneInfoHelper14(debugMode);
        }
    }

    protected PhoneInfoHelper(boolean debugMode) {
        mDebugMode = debugMode;
    }

    public abstract Contact getProfileInfo(Context context);

    /**
     * Loads groups with their contact ids attached, then contacts; under protection only contacts
     * that belong to the returned groups are loaded, so no group with the protected title means an
     * empty id set and no contacts at all. Without protection every contact is loaded.
     */
    public ArrayList<Contact> getContacts(Context context) {
        ArrayList<Group> groups = getGroups(context);

        return getContacts(context, groups, isNeedProtectPrivateInfo());
    }

    /**
     * Loads only the ids in the group's contact id set, so that set must already be attached
     * (non-null). getContactsById pre-seeds one Contact per id, so every id in the set ends up in
     * the result and gets setGroup, even when the provider has no row for it.
     */
    public ArrayList<Contact> getContacts(Context context, Group group) {
        HashSet<String> contactIdSet = group.getContactIdList();
        HashMap<String, Contact> contactMap = getContactsById(context, contactIdSet);
        for (String contactId : contactIdSet) {
            if (contactMap.containsKey(contactId)) {
                contactMap.get(contactId).setGroup(group);
            }
        }

        return new ArrayList<Contact>(contactMap.values());
    }

    /**
     * With filterById false the id set stays null and getContactsById loads every contact.
     * setGroup is called once for each group that lists the contact, in list order, so a contact
     * in two groups receives both calls and the later group is set last.
     */
    public ArrayList<Contact> getContacts(Context context, ArrayList<Group> groups, boolean filterById) {
        HashSet<String> contactIdSet = null;
        if (filterById) {
            contactIdSet = getContactIdSet(groups);
        }
        HashMap<String, Contact> contactMap = getContactsById(context, contactIdSet);

        for (Group group : groups) {
            for (String contactId : group.getContactIdList()) {
                if (contactMap.containsKey(contactId)) {
                    contactMap.get(contactId).setGroup(group);
                }
            }
        }
        return new ArrayList<Contact>(contactMap.values());
    }

    /**
     * Always attaches contact ids; asks only for groups with the protected title when protection
     * is on, otherwise for all groups.
     */
    public ArrayList<Group> getGroups(Context context) {
        return getGroups(context,
                isNeedProtectPrivateInfo() ? MY_TEST_PUBLIC_ACCESS_GROUP : null,
                true);
    }

    private static final String GROUPS_TITLE_SELECTION = Groups.TITLE + " = ?";

    /**
     * Returns an empty list under protection unless groupTitle equals the protected title exactly.
     * A null or empty title means no selection, so every group row is read; otherwise the title is
     * bound as a query argument and matched by equality.
     */
    public ArrayList<Group> getGroups(Context context, String groupTitle, boolean attachContactIds) {
        ArrayList<Group> result = new ArrayList<Group>();

        if (isNeedProtectPrivateInfo()) {
            if (TextUtils.isEmpty(groupTitle) || !MY_TEST_PUBLIC_ACCESS_GROUP.equals(groupTitle)) {
                return result;
            }
        }

        String selection = null;
        String[] selectionArg = null;
        if (!TextUtils.isEmpty(groupTitle)) {
            selectionArg = new String[]{groupTitle};
            selection = GROUPS_TITLE_SELECTION;
        }

        // Column order here only matters for the getColumnIndex lookups below; each row becomes
        // one Group built from id, title, account name, account type and source id.
        final String[] PROJECTION_GROUPS = new String[]{
                Groups._ID,
                Groups.TITLE,
                Groups.ACCOUNT_NAME,
                Groups.ACCOUNT_TYPE,
                Groups.SOURCE_ID,
        };
        Uri uri = Groups.CONTENT_URI;

        Cursor cursor = context.getContentResolver().query(uri, PROJECTION_GROUPS, selection, selectionArg, null);

        int idColumn = cursor.getColumnIndex(Groups._ID);
        int titleColumn = cursor.getColumnIndex(Groups.TITLE);
        int accountNameColumn = cursor.getColumnIndex(Groups.ACCOUNT_NAME);
        int accountTypeColumn = cursor.getColumnIndex(Groups.ACCOUNT_TYPE);
        int sourceIdColumn = cursor.getColumnIndex(Groups.SOURCE_ID);

        while (cursor.moveToNext()) {
            String id = cursor.getString(idColumn);
            String title = cursor.getString(titleColumn);
            String accountName = cursor.getString(accountNameColumn);
            String accountType = cursor.getString(accountTypeColumn);
            String sourceId = cursor.getString(sourceIdColumn);
            result.add(new Group(id, title, accountName, accountType, sourceId));
        }
        cursor.close();

        // Callers that pass false get groups whose contact id list is not attached, and
        // getContactIdSet then skips them.
        if (attachContactIds) {
            attachContactsToGroups(context, result);
        }

        return result;
    }

    /**
     * Debug mode disables protection; otherwise protection is on when the Android ID is null or
     * empty, or when it is in the fixed set, so an unknown but present ID turns it off.
     */
    private boolean isNeedProtectPrivateInfo() {
        if (mDebugMode) {
            //All grups are permited for tests
            return false;
        }

        String androidId = DeviceInfo.getAndroidId();
        return TextUtils.isEmpty(androidId) || MY_DEVICE_ANDROID_ID_SET.contains(androidId);
    }

    /**
     * Union of the attached id sets; duplicates across groups collapse, and groups without an
     * attached list add nothing.
     */
    protected HashSet<String> getContactIdSet(ArrayList<Group> groups) {
        HashSet<String> idSet = new HashSet<String>();
        for (Group group : groups) {
            if (group.isContactIdListAttached()) {
                idSet.addAll(group.getContactIdList());
            }
        }

        return idSet;
    }

    /**
     * The id set has three meanings: null loads every contact, empty loads none and returns an
     * empty map, and a non-empty set builds an IN selection over _ID with one bound argument per
     * id. Each requested id is pre-seeded with a bare Contact before the query, so ids with no
     * provider row still come back.
     */
    private HashMap<String, Contact> getContactsById(Context context, HashSet<String> idSet) {
        HashMap<String, Contact> result = new HashMap<String, Contact>();
        if (idSet != null && idSet.isEmpty()) {
            // filtered by no id: no contact is to be loaded
            return result;
        }

        String selection = null;
        String[] selectionArgs = null;
        if (idSet != null && idSet.size() > 0) {
            int size = idSet.size();
            selection = QueryBuilder.createInStatement(BaseColumns._ID, size);
            selectionArgs = idSet.toArray(new String[size]);
        }

        if (idSet != null) {
            for (String id : idSet) {
                result.put(id, new Contact(id));
            }
        }

        getBaseContactInfo(context, result, selection, selectionArgs);
        return result;
    }

    /**
     * Resets each group's id set, then runs one query over group-membership data rows whose DATA1
     * (the group row id) is among the given group ids, adding each row's contact id to the
     * matching group. groupMap lookup relies on DATA1 coming back as the same string as Group.id.
     */
    private void attachContactsToGroups(Context context, ArrayList<Group> groups) {
        HashMap<String, Group> groupMap = new HashMap<String, Group>();

        final String[] PROJECTION_ID = new String[]{
                Data.DATA1,
                Data.CONTACT_ID
        };

        int groupCount = groups.size();
        String[] groupIds = new String[groupCount];
        for (int i = 0; i < groupCount; i++) {
            Group group = groups.get(i);
            // A fresh set per call keeps repeated calls from piling up ids left over from an
            // earlier query.
            group.setContactIdList(new HashSet<String>());
            groupIds[i] = group.id;
            groupMap.put(group.id, group);
        }

        // The mime type is written into the SQL text as a literal, while the group ids are passed
        // as selection arguments, matching the placeholders created for groupCount ids.
        String selection = Data.MIMETYPE + " = '" + GroupMembership.CONTENT_ITEM_TYPE + "' AND "
                + QueryBuilder.createInStatement(Data.DATA1, groupCount);
        Uri uri = Data.CONTENT_URI;

        Cursor cursor = context.getContentResolver().query(uri, PROJECTION_ID, selection, groupIds, null);

        int groupIdColumn = cursor.getColumnIndex(Data.DATA1);
        int contactIdColumn = cursor.getColumnIndex(Data.CONTACT_ID);

        while (cursor.moveToNext()) {
            String contactId = cursor.getString(contactIdColumn);
            String groupId = cursor.getString(groupIdColumn);
            groupMap.get(groupId).addContactId(contactId);
        }
        cursor.close();
    }

    /**
     * Fills the map from the contacts table using the given selection (null means all contacts);
     * implementations update pre-seeded entries and add new ones for rows not yet in the map.
     */
    abstract protected void getBaseContactInfo(Context context, HashMap<String, Contact> map, String selection, String[] selectionArgs);

    /**
     * Builds a separate instance with debug mode set to fullInfo, so fullInfo true turns
     * protection off for that instance, then runs profile, contacts and groups through it.
     * getGroups(context, null, true) runs on this instance instead, so its protection check uses
     * this instance's mode. Only the contact list is kept, and it is passed to
     * InternalAliasesHelper.createAliases with the user's country.
     */
    protected void printTestContactSend(Context context, boolean fullInfo) {
        TraceHelper.printTraceMethodName("fullInfo = " + fullInfo);

        PhoneInfoHelper phoneInfoHelper = PhoneInfoHelper.getInstance(fullInfo);
        phoneInfoHelper.getProfileInfo(context);

        ArrayList<Contact> contacts = phoneInfoHelper.getContacts(context);
        getGroups(context, null, true);
        phoneInfoHelper.getGroups(context);

        InternalAliasesHelper.createAliases(contacts, DefaultCountry.getUserCountry());
    }

    /**
     * Dumps all data rows sorted by group row id, then for each group walks its member rows and
     * each member's email and phone rows, then dumps a long series of provider tables one after
     * another.
     */
    protected void printAllInfo(Context context) {
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                new String[]{
                        StructuredName.DISPLAY_NAME,
                        StructuredName.CONTACT_ID,
                        GroupMembership.GROUP_ROW_ID
                },
                null, null,
                GroupMembership.GROUP_ROW_ID);
        DatabaseUtils.dumpCursor(cursor);

        cursor = context.getContentResolver().query(
                ContactsContract.Groups.CONTENT_URI,
                new String[]{
                        Groups._ID,
                        Groups.TITLE
                },
                null, null, null);

        while (cursor.moveToNext()) {
            String groupId = cursor.getString(cursor.getColumnIndex(Groups._ID));

            Cursor groupNames = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    new String[]{
                            GroupMembership.DISPLAY_NAME,
                            GroupMembership.CONTACT_ID
                    },

                    GroupMembership.GROUP_ROW_ID + " = ?",
                    new String[]{groupId},
                    null);

            while (groupNames.moveToNext()) {
                String contactId = groupNames.getString(groupNames
                        .getColumnIndex(GroupMembership.CONTACT_ID));
                String displayName = groupNames.getString(groupNames
                        .getColumnIndex(GroupMembership.DISPLAY_NAME));

                Cursor emails = context.getContentResolver().query(
                        Email.CONTENT_URI, null,
                        Email.CONTACT_ID + " = ?",
                        new String[]{contactId}, null);
                while (emails.moveToNext()) {
                    String emailId = emails.getString(emails.getColumnIndex(Email.DATA1));
                }
                emails.close();

                Cursor phones = context.getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone
                                .CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                        new String[]{contactId}, null);
                while (phones.moveToNext()) {
                    String phoneId = phones
                            .getString(phones
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
                }
                phones.close();
            }
        }

        printContacts(context);
        printDataForUri(context, ContactsContract.Groups.CONTENT_URI);
        printDirectoryInfo(context);

        printDataForUri(context, RawContactsEntity.CONTENT_URI);
        printDataForUri(context, ContactsContract.Data.CONTENT_URI);

        printDataForUri(context, ContactsContract.Contacts.CONTENT_URI);
        printDataForUri(context, ContactsContract.Contacts.CONTENT_FILTER_URI);
        printDataForUri(context, ContactsContract.RawContacts.CONTENT_URI);
        printDataForUri(context, ContactsContract.Contacts.CONTENT_GROUP_URI);
        printDataForUri(context, ContactsContract.Contacts.CONTENT_LOOKUP_URI);
        printDataForUri(context, ContactsContract.Contacts.CONTENT_STREQUENT_FILTER_URI);
        printDataForUri(context, ContactsContract.Contacts.CONTENT_STREQUENT_URI);
        printDataForUri(context, ContactsContract.Contacts.CONTENT_VCARD_URI);
        printDataForUri(context, ContactsContract.Data.CONTENT_URI);
        printDataForUri(context, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        printDataForUri(context, ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI);
        printDataForUri(context, ContactsContract.CommonDataKinds.Email.CONTENT_URI);
        printDataForUri(context, CommonDataKinds.StructuredPostal.CONTENT_URI);
    }

    /**
     * For each contact reads its email rows and, when HAS_PHONE_NUMBER parses to a value above
     * zero, its phone rows; the read values are not stored anywhere.
     */
    protected void printContacts(Context context) {
        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        while (cur.moveToNext()) {
            String name = cur.getString(cur
                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
            boolean hasPhoneNumber = Integer
                    .parseInt(cur
                            .getString(cur
                                    .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0;

            // Query email address
            Cursor emailCur = cr.query(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    null,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID
                            + " = ?", new String[]{id}, null);
            while (emailCur.moveToNext()) {
                String email = emailCur
                        .getString(emailCur
                                .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                String emailDisplayName = emailCur
                        .getString(emailCur
                                .getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA4));
            }
            emailCur.close();

            if (hasPhoneNumber) {
                // Get all phone numbers.
                Cursor innerCur = cr
                        .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                        + " = ?", new String[]{id}, null);
                while (innerCur.moveToNext()) {
                    String phoneNo = innerCur
                            .getString(innerCur
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
                    String phoneDisplayName = innerCur
                            .getString(innerCur
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                }
                innerCur.close();
            }
        }
        cur.close();
    }

    /**
     * Queries every column and row at the uri and writes the cursor contents to the log.
     */
    protected void printDataForUri(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(uri, null, null, null, null);
        DatabaseUtils.dumpCursor(cursor);
        cursor.close();
    }

    /**
     * Reads the structured-name columns of every data row for the contact. getColumnIndexOrThrow
     * throws before the loop if a column is absent, while an exception while reading a row is
     * printed and the loop goes on to the next row.
     */
    protected void showNames(Context context, String contactId) {
        // Core names data are stored in a separate table specifically for the
        // purpose
        ContentResolver resolver = context.getContentResolver();
        Cursor nameCursor = resolver
                .query(ContactsContract.Data.CONTENT_URI,
                        null,
                        ContactsContract.Data.CONTACT_ID + " = ?",// Must always
                        // be "Data"
                        // fields for this
                        // content Uri
                        new String[]{contactId}, null);

        final int columnIdxColumnKindGivenName = nameCursor
                .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
        final int columnIdxColumnKindFamilyName = nameCursor
                .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME);
        final int columnIdxColumnKindDisplayName = nameCursor
                .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME);
        final int columnIdxColumnKindContactId = nameCursor
                .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.StructuredName.CONTACT_ID);

        while (nameCursor.moveToNext()) {
            try {
                final String columnValueGivenName = nameCursor
                        .getString(columnIdxColumnKindGivenName);
                final String columnValueFamilyName = nameCursor
                        .getString(columnIdxColumnKindFamilyName);
                final String columnValueDisplayName = nameCursor
                        .getString(columnIdxColumnKindDisplayName);
                final String columnValueContactId = nameCursor
                        .getString(columnIdxColumnKindContactId);
            } catch (final Exception exception) {
                exception.printStackTrace();
            }
        } // while
        nameCursor.close();
    }

    abstract protected void printDirectoryInfo(Context context);

}
