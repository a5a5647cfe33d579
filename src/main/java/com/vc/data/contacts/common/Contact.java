/*
 * Holds one contact's data: a numeric id fixed at construction, a display name, photo id and URIs,
 * an optional Group, a has-phone flag, a lookup key, and sets of emails and phone numbers. String
 * setters parse their input and keep the prior value when the input is empty or unparsable, and
 * the add methods skip empty strings. clone copies the sets and the group so the copy can change
 * alone. equals and hashCode treat contacts with the same id as equal unless both carry phone
 * numbers that differ.
 */
package com.vc.data.contacts.common;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Container for contact information
 */
public class Contact implements Cloneable
{
    private final long mId;
    private String mDisplayName;
    private Long mPhotoId;
    private Uri mPhotoUri;
    private Uri mPhotoThumbnailUri;
    private Group mGroup;
    private boolean mHasPhoneNumber;
    private HashSet<String> mEmailList;
    private HashSet<String> mPhoneNumberList;
    private String mLookupKey;

    public Contact(long id)
    {
        mEmailList = new HashSet<String>();
        mPhoneNumberList = new HashSet<String>();
        mId = id;
    }

    /**
     * Long.parseLong throws NumberFormatException for a null, empty or non-numeric id, so no
     * contact is created.
     */
    public Contact(String id)
    {
        mEmailList = new HashSet<String>();
        mPhoneNumberList = new HashSet<String>();
        mId = Long.parseLong(id);
    }

    public long getId()
    {
        return mId;
    }

    public String getDisplayName()
    {
        return mDisplayName;
    }

    public void setDisplayName(String displayName)
    {
        mDisplayName = displayName;
    }

    public Long getPhotoId()
    {
        return mPhotoId;
    }

    /**
     * Empty or unparsable input leaves the current photo id unchanged: "42" sets 42, while "4x"
     * changes nothing.
     */
    public void setPhotoId(String photoId)
    {
        if (!TextUtils.isEmpty(photoId))
        {
            try {
                mPhotoId = Long.parseLong(photoId);
            } catch (Exception e) {
            }
        }
    }

    public void setPhotoId(Long photoId)
    {
        mPhotoId = photoId;
    }

    public Uri getPhotoUri()
    {
        return mPhotoUri;
    }

    /**
     * Any exception from Uri.parse is swallowed and leaves the previous URI in place. The
     * thumbnail setter below works the same way.
     */
    public void setPhotoUri(String photoUri)
    {
        if (!TextUtils.isEmpty(photoUri))
        {
            try {
                mPhotoUri = Uri.parse(photoUri);
            } catch (Exception e) {
            }
        }
    }

    public void setPhotoUri(Uri photoUri)
    {
        mPhotoUri = photoUri;
    }

    public Uri getPhotoThumbnailUri()
    {
        return mPhotoThumbnailUri;
    }

    public void setPhotoThumbnailUri(String photoThumbnailUri)
    {
        if (!TextUtils.isEmpty(photoThumbnailUri))
        {
            try {
                mPhotoThumbnailUri = Uri.parse(photoThumbnailUri);
            } catch (Exception e) {
            }
        }
    }

    public void setPhotoThumbnailUri(Uri photoThumbnailUri)
    {
        mPhotoThumbnailUri = photoThumbnailUri;
    }

    public Group getGroup()
    {
        return mGroup;
    }

    public void setGroup(Group group)
    {
        mGroup = group;
    }

    /**
     * A stored flag set through setHasPhoneNumber, not derived from the phone number set.
     */
    public boolean hasPhoneNumber()
    {
        return mHasPhoneNumber;
    }

    public void setHasPhoneNumber(boolean hasPhoneNumber)
    {
        mHasPhoneNumber = hasPhoneNumber;
    }

    /**
     * Null or empty emails are ignored, and duplicates collapse in the set.
     */
    public void addEmail(String email)
    {
        if (!TextUtils.isEmpty(email))
        {
            mEmailList.add(email);
        }
    }

    public void addPhoneNumber(String phoneNumber)
    {
        if (!TextUtils.isEmpty(phoneNumber))
        {
            mPhoneNumberList.add(phoneNumber);
        }
    }

    /**
     * Returns the live set, so callers adding to it bypass the empty check in addEmail.
     */
    public HashSet<String> getEmailList()
    {
        return mEmailList;
    }

    public HashSet<String> getPhoneNumberList()
    {
        return mPhoneNumberList;
    }

    /**
     * Gives whichever number the HashSet iterator yields first, or an empty string when there are
     * none. With several numbers the choice follows hash order, not insertion order.
     */
    public String getSinglePhoneNumber()
    {
        Iterator<String> iterator = mPhoneNumberList.iterator();
        if (iterator.hasNext())
        {
            return iterator.next();
        }
        return "";
    }

    public String getLookupKey() {
        return mLookupKey;
    }

    public void setLookupKey(String lookupKey) {
        mLookupKey = lookupKey;
    }

    public void clearPhones() {
        mPhoneNumberList.clear();
    }

    @Override
    public Contact clone()
    {
        Contact that = new Contact(this.mId);
        that.mDisplayName = this.mDisplayName;
        that.mEmailList = (HashSet<String>) this.mEmailList.clone();
        if (this.mGroup != null)
        {
            that.mGroup = this.mGroup.clone();
        }
        that.mHasPhoneNumber = this.mHasPhoneNumber;
        that.mPhoneNumberList = (HashSet<String>) this.mPhoneNumberList.clone();
        that.mPhotoId = this.mPhotoId;
        that.mPhotoThumbnailUri = this.mPhotoThumbnailUri;
        that.mPhotoUri = this.mPhotoUri;
        that.mLookupKey = this.mLookupKey;
        return that;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        String tab = "\t";
        String line = "\n";
        sb.append("Contact:").append(line);
        sb.append(tab).append("id:").append(mId).append(line);
        sb.append(tab).append("displayName:").append(mDisplayName).append(line);
        sb.append(tab).append("photoId:").append(mPhotoId).append(line);
        sb.append(tab).append("photoUri:").append(mPhotoUri).append(line);
        sb.append(tab).append("photoThumbnailUri:").append(mPhotoThumbnailUri).append(line);
        sb.append(tab).append("group:").append(mGroup).append(line);
        sb.append(tab).append("hasPhoneNumber:").append(mHasPhoneNumber).append(line);
        sb.append(tab).append("lookupKey:").append(mLookupKey).append(line);

        sb.append(tab).append("emails(").append(mEmailList.size()).append("):").append(line);
        for (String email : mEmailList)
        {
            sb.append(tab).append(tab).append(email).append(line);
        }

        sb.append(tab).append("phoneNumbers(").append(mPhoneNumberList.size()).append("):").append(line);
        for (String phoneNumber : mPhoneNumberList)
        {
            sb.append(tab).append(tab).append(phoneNumber).append(line);
        }

        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof  Contact)) {
            return false;
        }
        Contact contact = (Contact) o;
        if (contact.getId() != getId()) {
            return false;
        } else {
            if (hasPhoneNumber() && contact.hasPhoneNumber()) {
                return getSinglePhoneNumber().equals(contact.getSinglePhoneNumber());
            }
            return true;
        }
    }

    @Override
    public int hashCode() {
        int hash = 1;
        if (mId != 0) {
            hash = (int) mId;
        }
        return hash;
    }
}
