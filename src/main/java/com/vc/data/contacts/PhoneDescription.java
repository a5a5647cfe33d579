/*
 * Holds one phone entry of a peer: Update fills it from UTF-8 byte arrays, and toString renders it
 * as one labelled line.
 */
package com.vc.data.contacts;

import com.vc.data.enums.PhoneType;
import com.vc.utils.txt.FormatHelper;

public class PhoneDescription {
    private String PeerId;
    private String Phone;
    private int Type;
    private String TelephoneUUID;
    private boolean Editable;

    public String getPeerId() {
        return PeerId;
    }

    public String getPhone() {
        return Phone;
    }

    public int getType() {
        return Type;
    }



    /**
     * Overwrites every field at once; until it is first called, all strings are null and toString
     * prints them as "null".
     */
    public void Update(byte[] uuid, byte[] peerId, byte[] phone, int type, boolean isEditable) {
        TelephoneUUID = FormatHelper.fromUTF8(uuid);
        PeerId = FormatHelper.fromUTF8(peerId);
        Phone = FormatHelper.fromUTF8(phone);
        Type = type;
        Editable = isEditable;
    }

    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("PeerId: ");
        sb.append(PeerId);
        sb.append(" Phone: ");
        sb.append(Phone);
        sb.append(" Type: ");
        // Type is kept as a raw int and only converted through PhoneType.toType here.
        sb.append(PhoneType.toType(Type));
        sb.append(" IsEditable: ");
        sb.append(Editable);
        sb.append(" UUID: ");
        sb.append(TelephoneUUID);
        return sb.toString();
    }
}
