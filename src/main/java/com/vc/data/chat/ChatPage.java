package com.vc.data.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.vc.utils.convertvalues.DateTimeHelper;

import java.util.Locale;

/**
 * Контайнер для чат пейджа
 */
public final class ChatPage implements Parcelable {

    /**
     * Fallback for null arguments, so no string field is ever null and writeToParcel never writes
     * a null.
     */
    private static final String EMPTY_STR = "";

    /**
     * Instances are rebuilt through the private Parcel constructor, which throws
     * IllegalArgumentException on data that fails its checks.
     */
    public static final Parcelable.Creator<ChatPage> CREATOR = new Parcelable.Creator<ChatPage>() {
        @Override
        public ChatPage createFromParcel( final Parcel source ) {
            return new ChatPage( source );
        }

        @Override
        public ChatPage[] newArray( final int size ) {
            return new ChatPage[size];
        }
    };

    /** id собеседника */
    public final String interlocutorId;
    /** id чата */
    public final String chatId;
    public final boolean isMultiRecipient;
    /**
     * Mutable and left out of equals and hashCode, so setDate does not move an instance inside a
     * hash set or map.
     */
    private long date;
    private int unreadCount;
    /** Название */
    public final String title;

    /**
     * Null strings become empty here. No field is ever null after construction, so a null read
     * back from a parcel means the data was not written by writeToParcel.
     */
    public ChatPage( final String interlocutorId, final String chatId,
                    final long date,
                    final boolean isMultiRecipient,
                    final String title ) {
        this.interlocutorId = makeNotNull( interlocutorId );
        this.chatId = makeNotNull( chatId );
        this.isMultiRecipient = isMultiRecipient;
        this.date = date;
        this.unreadCount = 0;
        this.title = makeNotNull( title );
    }

    public ChatPage( final String interlocutorId, final String chatId,
                    final long date,
                    final boolean isMultiRecipient,
                    final int unreadCount,
                    final String title ) {
        this.interlocutorId = makeNotNull( interlocutorId );
        this.chatId = makeNotNull( chatId );
        this.isMultiRecipient = isMultiRecipient;
        this.date = date;
        this.unreadCount = unreadCount;
        this.title = makeNotNull( title );
    }

    /**
     * Must read the fields in exactly the order writeToParcel writes them: interlocutorId, chatId,
     * flag, date, unreadCount, title.
     */
    private ChatPage( final Parcel source ) {
        this.interlocutorId = source.readString();
        this.chatId = source.readString();
        this.isMultiRecipient = source.readInt() != 0;
        this.date = source.readLong();
        this.unreadCount = source.readInt();
        this.title = source.readString();
        if( this.interlocutorId == null || this.chatId == null || this.title == null ) {
            throw new IllegalArgumentException( "interlocutor = " + interlocutorId + " chatId = " + chatId + " topic = " + title );
        }
        // A one-to-one chat needs a non-empty interlocutorId and a multi-recipient chat a
        // non-empty chatId. The public constructors do not check this, so such an object can be
        // written to a parcel but not read back.
        if( (!this.isMultiRecipient && TextUtils.isEmpty( this.interlocutorId ))
                || (this.isMultiRecipient && TextUtils.isEmpty( this.chatId )
        )
                ) {
            throw new IllegalArgumentException( "interlocutor = " + interlocutorId + " chatId = " + chatId + " isMultiRecipient = " + isMultiRecipient );
        }
    }

    public long getDate() {
        return date;
    }

    public void setDate( final long date ) {
        this.date = date;
    }

    /**
     * Uses the same three fields as equals. interlocutorId is lowercased so that ids differing
     * only in case, which equals accepts, hash alike. 1231 and 1237 are the values
     * Boolean.hashCode uses.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ( ( this.chatId == null ) ? 0 : this.chatId.hashCode() );
        result = prime * result + ( ( this.interlocutorId == null ) ? 0 : this.interlocutorId.toLowerCase( Locale.ROOT ).hashCode() );
        result = prime * result + ( this.isMultiRecipient ? 1231 : 1237 );
        return result;
    }

    @Override
    public boolean equals( final Object obj ) {
        if( this == obj ) {
            return true;
        }
        if( obj == null ) {
            return false;
        }
        if( this.getClass() != obj.getClass() ) {
            return false;
        }
        final ChatPage other = (ChatPage) obj;
        if( this.chatId == null ) {
            if( other.chatId != null ) {
                return false;
            }
        } else if( !this.chatId.equals( other.chatId ) ) {
            return false;
        }
        if( this.interlocutorId == null ) {
            if( other.interlocutorId != null ) {
                return false;
            }
        } else if( !this.interlocutorId.equalsIgnoreCase( other.interlocutorId ) ) {
            return false;
        }
        if( this.isMultiRecipient != other.isMultiRecipient ) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "ChatPage [interlocutorId=" + this.interlocutorId + ", chatId=" + this.chatId + ", isMultiRecipient=" + this.isMultiRecipient
                + ", title=" + title + ", date=" + DateTimeHelper.getDateTimeInPreferredFormat( this.date ) + ", unreadCount=" + unreadCount
                + "]";
    }

    @Override
    public void writeToParcel( Parcel dest, int flags ) {
        dest.writeString( this.interlocutorId );
        dest.writeString( this.chatId );
        // Stored as 1 or 0 because the Parcel constructor reads it back as readInt() != 0.
        dest.writeInt( ( this.isMultiRecipient ? 1 : 0 ) );
        dest.writeLong( this.date );
        dest.writeInt( this.unreadCount );
        dest.writeString( this.title );
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private String makeNotNull( final String str ) {
        return str == null ? EMPTY_STR : str;
    }
}
