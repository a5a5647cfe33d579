package com.vc.utils.convertvalues;

import java.util.Random;

public class Numbers {

    private static final Random sRandom = new Random();

    /** Little-endian, the byte order in which the native engine writes the length prefix of its audio buffers. */
    public static int byteArrayToInt(byte[] bytes) {
        return (bytes[0] & 0xFF)
                | (bytes[1] & 0xFF) << 8
                | (bytes[2] & 0xFF) << 16
                | (bytes[3] & 0xFF) << 24;
    }

    public static int generateRandom(int min, int max) {
        return min + sRandom.nextInt(max - min + 1);
    }
}
