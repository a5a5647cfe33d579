/*
 * Describes one contact group, with fixed id, title, account and source fields and an optional set
 * of member contact ids. A null set means no member list is attached: toString and dump report
 * this, and getContactCount treats it as zero. addContactId creates the set on first use.
 */
package com.vc.data.contacts.common;

import android.text.TextUtils;

import java.util.HashSet;

/**
 * Container for Groups metadata. Each group belongs to some account
 */
public class Group implements Cloneable
{
    public final String id;
    public final String title;
    private final String accountName;
    private final String accountType;
    private final String sourceId;

    private HashSet<String> mContactIdList;

    /**
     * A null or empty id throws IllegalArgumentException. The other fields may be null.
     */
    public Group(String id, String title, String accountName, String accountType, String sourceId)
    {
        if (TextUtils.isEmpty(id))
        {
            throw new IllegalArgumentException("Group id should not be empty");
        }
        this.id = id;
        this.title = title;
        this.accountName = accountName;
        this.accountType = accountType;
        this.sourceId = sourceId;
    }

    /**
     * Used by clone to pass a member set through the public constructor's id check.
     */
    private Group(String id, String title, String accountName, String accountType, String sourceId, HashSet<String> contactIdList)
    {
        this(id, title, accountName, accountType, sourceId);
        mContactIdList = contactIdList;
    }

    @Override
    protected Group clone()
    {
        // Copies the member set so the clone can add ids on its own. A detached list stays null in
        // the clone.
        return new Group(id, title, accountName, accountType, sourceId, mContactIdList!=null ? (HashSet<String>)mContactIdList.clone() : null);
    }

    @Override
    public String toString()
    {
        final boolean attached = isContactIdListAttached();
        return "Group [id=" + id +
                ", title=" + title +
                ", accountName=" + accountName +
                ", accountType=" + accountType +
                ", sourceId=" + sourceId +
                ", contactIdListAttached=" + attached + "]";
    }

    /**
     * Unlike toString, appends each member id on its own tab-indented line when a list is
     * attached.
     */
    public String dump()
    {
        final boolean attached = isContactIdListAttached();
        StringBuilder sb = new StringBuilder();
        sb.append("Group [id=").append(id).append(", title=").append(title)
                .append(", accountName=").append(accountName).append(", accountType=").append(accountType)
                .append(", sourceId=").append(sourceId).append(", contactIdListAttached=").append(attached);
        final String tab = "\t";
        final String line = "\n";
        if (attached)
        {
            sb.append(line).append(tab).append("contacts(").append(mContactIdList.size()).append("):");
            for (String s : mContactIdList)
            {
                sb.append(line).append(tab).append(tab).append(s);
            }
        }
        sb.append(line).append(']');

        return sb.toString();
    }

    public int getContactCount()
    {
        return (mContactIdList != null) ? mContactIdList.size() : 0;
    }

    public HashSet<String> getContactIdList()
    {
        return mContactIdList;
    }

    /**
     * Stores the caller's set itself, and passing null detaches the list.
     */
    public void setContactIdList(HashSet<String> contactIdList)
    {
        mContactIdList = contactIdList;
    }

    /**
     * Null or empty ids are rejected, and a repeated id leaves the set unchanged.
     */
    public void addContactId(String contactId)
    {
        if (TextUtils.isEmpty(contactId))
        {
            throw new IllegalArgumentException("Contact id should not be empty");
        }
        if (mContactIdList == null)
        {
            mContactIdList = new HashSet<String>();
        }
        mContactIdList.add(contactId);
    }

    public boolean isContactIdListAttached()
    {
        return mContactIdList != null;
    }
}
