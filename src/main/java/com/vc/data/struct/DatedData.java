/*
 * Pairs a byte array with a long timestamp, keeping the array reference exactly as given.
 */
package com.vc.data.struct;

public class DatedData {

    public final byte[] data;
    public final long date;

    public DatedData(byte[] data, long date) {
        this.data = data;
        this.date = date;
    }
}
