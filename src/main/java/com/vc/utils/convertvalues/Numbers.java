package com.vc.utils.convertvalues;

public class Numbers {

    /** Little-endian, the byte order in which the native engine writes the length prefix of its audio buffers. */
    public static int byteArrayToInt(byte[] bytes) {
        // Reads only bytes 0..3. For example, {0x10, 0x27, 0, 0} gives 10000.
        return (bytes[0] & 0xFF)
                | (bytes[1] & 0xFF) << 8
                | (bytes[2] & 0xFF) << 16
                | (bytes[3] & 0xFF) << 24;
    }
}
