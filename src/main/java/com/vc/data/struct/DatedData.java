package com.vc.data.struct;

/** Downloaded bytes with their modification date. */
public class DatedData {

    public final byte[] data;
    public final long date;

    public DatedData(byte[] data, long date) {
        this.data = data;
        this.date = date;
    }
}
