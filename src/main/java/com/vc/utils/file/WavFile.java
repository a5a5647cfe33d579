/*
 * Streams raw PCM samples into a WAV file. The constructor truncates the file and writes a 44-byte
 * header with zero sizes, so samples written afterwards land right after it. write counts the
 * bytes, and close rewrites the header with the final sizes and then closes the file.
 */
package com.vc.utils.file;

import java.io.IOException;
import java.io.RandomAccessFile;

/** Writes PCM audio into a RIFF/WAVE file; the header's sizes are written on close. */
public class WavFile {
    private static final String TAG = "WavFile";

    private static final int HEADER_SIZE = 44;
    private static final short FORMAT_PCM = 1;

    private final RandomAccessFile mFile;
    private final int mChannels;
    private final int mSampleRate;
    private final int mBitsPerSample;
    private long mDataSize = 0;
    private boolean mClosed = false;

    public WavFile(String path, int channels, int sampleRate, int bitsPerSample) throws IOException {
        mChannels = channels;
        mSampleRate = sampleRate;
        mBitsPerSample = bitsPerSample;
        mFile = new RandomAccessFile(path, "rw");
        mFile.setLength(0);
        writeHeader(0);
    }

    public void write(byte[] buffer, int offset, int length) throws IOException {
        mFile.write(buffer, offset, length);
        mDataSize += length;
    }

    public void close(int dataSize) throws IOException {
        if (mClosed) {
            return;
        }
        // Set before the header write, so a second call does nothing even if this one failed; the
        // file is closed either way.
        mClosed = true;
        try {
            writeHeader(dataSize);
        } finally {
            mFile.close();
        }
    }

    public void close() throws IOException {
        // Capped so that 36 + dataSize, the RIFF chunk size, still fits in an int.
        close((int) Math.min(mDataSize, Integer.MAX_VALUE - HEADER_SIZE));
    }

    private void writeHeader(int dataSize) throws IOException {
        // E.g. 2 channels of 16 bits give 4 bytes per frame, and at 48000 Hz a byte rate of
        // 192000.
        final int blockAlign = mChannels * mBitsPerSample / 8;
        final int byteRate = mSampleRate * blockAlign;
        final byte[] header = new byte[HEADER_SIZE];
        putAscii(header, 0, "RIFF");
        putInt(header, 4, HEADER_SIZE - 8 + dataSize);
        putAscii(header, 8, "WAVE");
        putAscii(header, 12, "fmt ");
        putInt(header, 16, 16);
        putShort(header, 20, FORMAT_PCM);
        putShort(header, 22, mChannels);
        putInt(header, 24, mSampleRate);
        putInt(header, 28, byteRate);
        putShort(header, 32, blockAlign);
        putShort(header, 34, mBitsPerSample);
        putAscii(header, 36, "data");
        putInt(header, 40, dataSize);

        final long position = mFile.getFilePointer();
        mFile.seek(0);
        mFile.write(header);
        // In the constructor the pointer ends at 44 after the header, which is where data starts;
        // later calls return to the end of the data.
        if (position > HEADER_SIZE) {
            mFile.seek(position);
        }
    }

    private static void putAscii(byte[] dst, int offset, String text) {
        for (int i = 0; i < text.length(); i++) {
            dst[offset + i] = (byte) text.charAt(i);
        }
    }

    /**
     * Little-endian, as RIFF requires: 0x12345678 is stored as 78 56 34 12.
     */
    private static void putInt(byte[] dst, int offset, int value) {
        dst[offset] = (byte) value;
        dst[offset + 1] = (byte) (value >> 8);
        dst[offset + 2] = (byte) (value >> 16);
        dst[offset + 3] = (byte) (value >> 24);
    }

    private static void putShort(byte[] dst, int offset, int value) {
        dst[offset] = (byte) value;
        dst[offset + 1] = (byte) (value >> 8);
    }
}
