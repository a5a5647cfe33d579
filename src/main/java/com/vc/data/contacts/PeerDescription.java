/*
 * Holds one contact: its id, a numeric presence status, a display name, an external flag and a
 * contact type from ContactTypes. Every public constructor rejects an empty id with
 * IllegalArgumentException; the no-arg one used by Builder does not. getId resolves the stored id
 * through the JNI manager, and equals, hashCode and compareTo all use that resolved id. Sorting
 * puts status priority first, then the case-insensitive display name, then the id. Only id,
 * display name and status cross a Parcel.
 */
package com.vc.data.contacts;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.vc.app.App;
import com.vc.data.enums.PeerStatus;
import com.vc.utils.txt.FormatHelper;

/**
 * Full description of the peer (Couples it's ID and their status in the server, that can be dynamical)
 */
public class PeerDescription implements Comparable<PeerDescription>, Parcelable, Cloneable {
    public static final Creator<PeerDescription> CREATOR = new Creator<PeerDescription>() {
        @Override
        public PeerDescription createFromParcel(Parcel source) {
            return new PeerDescription(source);
        }

        @Override
        public PeerDescription[] newArray(int size) {
            return new PeerDescription[size];
        }
    };

    /**
     * An ID of the peer
     */
    private String PeerId;

    /**
     * {@link PeerStatus} in a numeric value
     */
    private int Status;

    /**
     * The same as display name (at least, now)
     */
    private String DisplayName;

    /**
     * is external ?
     */
    private boolean External;

    /**
     * Contacts count as address-book entries unless a constructor or setType gives another type.
     */
    private int mType = ContactTypes.AB;
    private int callType;
    private long date;
    private int notifyType;

    /**
     * Skips the empty-id check, so an instance built through Builder without setId throws later,
     * when getId is first called.
     */
    public PeerDescription() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them; External and the type keep their
     * defaults.
     */
    private PeerDescription(Parcel in) {
        PeerId = in.readString();
        setDisplayName(in.readString());
        Status = in.readInt();
        if (TextUtils.isEmpty(PeerId)) {
            throw new IllegalArgumentException("Invalid id = " + PeerId);
        }
    }

    public PeerDescription(String peerId) {
        this.PeerId = peerId;
        if (TextUtils.isEmpty(peerId)) {
            throw new IllegalArgumentException("Invalid id = " + PeerId);
        }
    }

    public PeerDescription(String peerId, int status, String displayName, boolean external) {
        this.PeerId = peerId;
        this.Status = status;
        setDisplayName(displayName);
        this.External = external;
        if (TextUtils.isEmpty(PeerId)) {
            throw new IllegalArgumentException("Invalid id = " + PeerId);
        }
    }

    public PeerDescription(String peerId, int status, String displayName, boolean external, int type) {
        this.PeerId = peerId;
        this.Status = status;
        setDisplayName(displayName);
        mType = type;
        this.External = external;

        if (TextUtils.isEmpty(PeerId)) {
            throw new IllegalArgumentException("Invalid id = " + PeerId);
        }
    }

    public PeerDescription(String peerId, String displayName) {
        this.PeerId = peerId;
        setDisplayName(displayName);
        if (TextUtils.isEmpty(PeerId)) {
            throw new IllegalArgumentException("Invalid id = " + PeerId);
        }
    }

    /**
     * External is derived from the type, so any type other than AB marks the peer as external, and
     * the status starts as UNDEFINED.
     */
    public PeerDescription(String peerId, String displayName, int type) {
        this.PeerId = peerId;
        this.Status = PeerStatus.UNDEFINED.toInt();
        setDisplayName(displayName);
        mType = type;
        this.External = mType != ContactTypes.AB;

        if (TextUtils.isEmpty(PeerId)) {
            throw new IllegalArgumentException("Invalid id = " + PeerId);
        }
    }

    /**
     * UNDEFINED, INVALID and LOGOFF keep their own value; every other status collapses to BUSY, so
     * online, busy and similar states sort as equals.
     */
    private static PeerStatus getStatusPriority(PeerStatus status) {
        switch (status) {
            case UNDEFINED:
            case INVALID:
            case LOGOFF:
                return status;
            default:
                return PeerStatus.BUSY;
        }
    }

    private static int getStatusPriority(int status) {
        return getStatusPriority(PeerStatus.getType(status)).toInt();
    }

    /**
     * Empty input throws before the JNI lookup; otherwise the native layer turns an alias or id
     * into the id it uses.
     */
    public static String getId(String aliasOrId) {
        if (TextUtils.isEmpty(aliasOrId)) {
            throw new IllegalArgumentException("Invalid alias/id = " + aliasOrId);
        }

        String id = App.getManagers().getAppLogic().getJniManager().GetPeerId(aliasOrId);
        if (TextUtils.isEmpty(id) && TextUtils.isEmpty(aliasOrId)) {
            throw new IllegalArgumentException("Invalid origin id for alias/id. id = " + id + " alias/id = " + aliasOrId);
        }
        return id;
    }

    private void Update(String peerId, int status, String displayName, boolean external) {
        this.PeerId = peerId;
        this.Status = status;
        setDisplayName(displayName);
        this.External = external;
        if (TextUtils.isEmpty(PeerId)) {
            throw new IllegalArgumentException("Invalid id = " + PeerId);
        }

    }

    /**
     * Decodes the UTF-8 byte arrays and then goes through Update, which keeps the empty-id check.
     */
    void Update_ba(byte[] peerId, int status, byte[] displayName, boolean external) {
        Update(FormatHelper.fromUTF8(peerId), status, FormatHelper.fromUTF8(displayName), external);
    }

    @Override
    public int compareTo(PeerDescription another) {
        // Equal resolved ids end the comparison at once, which keeps compareTo in step with
        // equals.
        int compareId = this.getId().compareTo(another.getId());
        if (compareId == 0) {
            return 0;
        }

        int thisStatus = getStatusPriority(this.Status);
        int anotherStatus = getStatusPriority(another.Status);
        if (thisStatus != anotherStatus) {
            // Subtracting in this order sorts descending, so the peer with the larger priority
            // value comes first.
            return anotherStatus - thisStatus;
        }

        // Names are compared after lower-casing, and a tie falls back to the id order so that two
        // different peers never compare as 0.
        int compareName = this.getDisplayName().toLowerCase().compareTo(another.getDisplayName().toLowerCase());
        if (compareName == 0) {
            return compareId;
        }
        return compareName;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        // The exact-class check means a subclass instance never equals a plain PeerDescription.
        if (o == null || o.getClass() != this.getClass()) return false;

        PeerDescription pd = (PeerDescription) o;
        return this.getId().equals(pd.getId());
    }

    @Override
    public int hashCode() {
        return getId().hashCode();
    }

    public void setId(String id) {
        this.PeerId = id;
    }

    /**
     * Resolves through the JNI manager on each call, so an empty stored id throws here.
     */
    public String getId() {
        return PeerDescription.getId(PeerId);
    }

    @Override
    public PeerDescription clone() {
        // Copies the type as well, which the Parcel path does not.
        return new PeerDescription(PeerId, Status, DisplayName, External, mType);
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public boolean isInAB() {
        return !External;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    /**
     * Falls back to the raw stored id, so sorting and writing to a Parcel always have some text.
     */
    public String getDisplayName() {
        if (DisplayName == null || DisplayName.isEmpty()) {
            return PeerId;
        }
        return DisplayName;
    }
    public void setDisplayName(String displayName) {
        // Drops a leading "#...:" prefix, for example "#x:Anna" becomes "Anna"; "#Anna" has no
        // colon, so indexOf gives -1, substring(0) runs and the whole string is kept.
        if (displayName != null && displayName.startsWith("#")) {
            DisplayName = displayName.substring(displayName.indexOf(":") + 1);
        } else {
            DisplayName = displayName;
        }
    }

    @Override
    public String toString() {
        return "PeerDescription [PeerId=" + PeerId + ", Status=" + Status
                + ", DisplayName=" + DisplayName + ", External=" + External + ", mType=" + mType
                + "]";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(PeerId);
        // Writes the display name after the fallback, so a peer without a name comes back with its
        // id as the name.
        dest.writeString(getDisplayName());
        dest.writeInt(Status);
    }

    public boolean isOnline() {
        // Online, busy and multihost all count as online.
        return Status == PeerStatus.ONLINE.toInt() || Status == PeerStatus.BUSY.toInt() || Status == PeerStatus.MULTIHOST.toInt();
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getDate() {
        return date;
    }

    /**
     * Setters act on one shared instance, so build returns that same object each time and later
     * setter calls change peers already built.
     */
    public static class Builder {
        private PeerDescription mPeer = new PeerDescription();

        public Builder setId(String id) {
            mPeer.setId(id);
            return this;
        }

        public Builder setDn(String dn) {
            mPeer.setDisplayName(dn);
            return this;
        }

        public Builder setCallType(int callType) {
            mPeer.setCallType(callType);
            return this;
        }

        public Builder setStatus(int status) {
            mPeer.setStatus(status);
            return this;
        }

        public Builder setDate(long date) {
            mPeer.setDate(date);
            return this;
        }

        public Builder setNotifyType(int notifyType) {
            mPeer.setNotifyType(notifyType);
            return this;
        }

        public PeerDescription build() {
            return mPeer;
        }
    }

    /**
     * Integer codes stored in mType; AB is the default and the only type that a constructor treats
     * as not external.
     */
    public class ContactTypes {

        public static final int SPECIAL = 0;
        public static final int AB = 1;
        public static final int SERVER = 2;
        public static final int SERVER_LOADING = 3;
        public static final int DISPLAY_NAME_KEEPER = 4;
        public static final int PROFILE = 5;
        public static final int CONFERENDO_SEARCH = 6;

    }
}
