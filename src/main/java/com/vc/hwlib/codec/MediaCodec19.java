/*
 * Wraps an Android MediaCodec video encoder chosen by codec name. init only records the name, MIME
 * type, profile, level and color format; setMediaFormat then creates, configures and starts the
 * encoder and binds it to the calling thread. convert, setBitrate and requestKeyFrame must run on
 * that thread. convert pushes one raw frame in and pulls at most one encoded frame out without
 * blocking, writing the frame length-prefixed into the caller's array. A key-frame flag shared by
 * requestKeyFrame and convert decides whether the next input is marked as a sync frame, and
 * release ends the stream, stops the codec and clears the stored settings.
 */
package com.vc.hwlib.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaCodec19 implements ICodecInterface {
    private final String CODEC_TAG = "MediaCodec19";
    private String mName;
    private String mTag;
    private int mProfile = -1;
    private int mLevel = -1;
    private int mColor = -1;
    private boolean mKeyFrame = true;

    private static final boolean PRINT_LOG = false;

    private MediaCodec mCodec;

    private MediaCodec.BufferInfo mCodecBufferInfo;
    private ByteBuffer[] mInputBuffers;
    private ByteBuffer[] mOutputBuffers;
    private long mCodecThreadId;

    /**
     * Java thread ids are positive, so before setMediaFormat (id 0) or after release (id -1) this
     * check throws on every thread.
     */
    protected void checkOnMediaCodecThread()
    {
        if (mCodecThreadId != Thread.currentThread().getId())
        {
            throw new RuntimeException
                    (
                            "MediaCodecVideoEncoder previously operated on " + mCodecThreadId +
                                    " but is now called on " + Thread.currentThread().getId()
                    );
        }
    }

    protected void log(String msg) {
    }

    @Override
    public boolean init(String codecName, String mime, int profile, int level, int colorFormat) {
        log("init "+mName+"\r\n"+mTag+"\r\np:"+this.mProfile+"\r\nl:"+this.mLevel+"\r\nc:"+this.mColor);

        // Tears down any running codec first; the encoder itself is not created until
        // setMediaFormat.
        release();

        mName = codecName;
        mTag = mime;
        mProfile = profile;
        mLevel = level;
        mColor = colorFormat;

        return true;
    }

    @Override
    public void release() {
        log("release "+mName+"\r\n"+mTag+"\r\np:"+mProfile+"\r\nl:"+mLevel+"\r\nc:"+mColor);

        if (mCodec != null)
        {
            // Offers an empty end-of-stream input only if a buffer is free right now (timeout 0),
            // then stops and frees the codec.
            int inputBufferIndex = mCodec.dequeueInputBuffer(0);
            if (inputBufferIndex >= 0) {
                mCodec.queueInputBuffer(inputBufferIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            }

            mCodec.stop();
            mCodec.release();
        }

        mCodec = null;
        mName = null;
        mTag = null;
        mProfile = -1;
        mLevel = -1;
        mColor = -1;

        mCodecBufferInfo = null;
        // Resetting the thread id makes later codec calls fail the thread check until
        // setMediaFormat runs again.
        mCodecThreadId = -1;
    }

    @Override
    public boolean setBitrate(int kbps) {
        log("setBitrate " + kbps);
        checkOnMediaCodecThread();
        Bundle b = new Bundle();
        // kbps is scaled by 1024 here: 500 becomes 512000 bits per second.
        b.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, kbps * 1024);
        mCodec.setParameters(b);


        return true;
    }

    @Override
    public boolean requestKeyFrame() {
        log("requestKeyFrame");
        checkOnMediaCodecThread();
        // Besides asking the codec for a sync frame, this makes convert flag its next queued input
        // as a sync frame.
        mKeyFrame = true;
        Bundle b = new Bundle();
        b.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
        mCodec.setParameters(b);

        return true;
    }

    @Override
    public long convert(byte[] frame, byte[] enc_obj, long timeStamp) {
        log("convert "+frame.length+" "+enc_obj.length);
        checkOnMediaCodecThread();

        // Zero timeout: if no input buffer is free, the frame is not queued and only the output
        // side runs.
        int inputBufferIndex = mCodec.dequeueInputBuffer(0);
        if (inputBufferIndex >= 0) {
            try {
                ByteBuffer inputBuf = mInputBuffers[inputBufferIndex];
                inputBuf.clear();
                inputBuf.put(frame, 0, frame.length);

                log("convert input " + timeStamp + " " + (mKeyFrame ? "true" : "false"));
                // Timestamps in milliseconds are scaled to microseconds, e.g. 40 ms becomes 40000
                // us.
                mCodec.queueInputBuffer(
                        inputBufferIndex,
                        0,
                        frame.length,
                        timeStamp * 1000,
                        mKeyFrame ? MediaCodec.BUFFER_FLAG_SYNC_FRAME : 0);
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException();
            }
        }

        // Also non-blocking; retTimeStamp is computed before the index is checked but is returned
        // only when an output buffer was obtained.
        int outputBufferIndex = mCodec.dequeueOutputBuffer(mCodecBufferInfo, 0);
        long retTimeStamp = mCodecBufferInfo.presentationTimeUs / 1000;
        log("convert output "+retTimeStamp+" f:"+mCodecBufferInfo.flags);

        if (outputBufferIndex >= 0) {
            try {
                // The flag follows the latest output: after a sync frame the next input is flagged
                // sync again, and after any other frame the flag stays clear until
                // requestKeyFrame.
                mKeyFrame = (mCodecBufferInfo.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) == MediaCodec.BUFFER_FLAG_SYNC_FRAME;
                ByteBuffer outputBuffer = mOutputBuffers[outputBufferIndex];
                int size = mCodecBufferInfo.size;
                outputBuffer.position(mCodecBufferInfo.offset);
                // 4-byte big-endian length prefix before the encoded data
                enc_obj[3] = (byte) (size & 0xFF);
                // Example: size 1000 (0x3E8) gives bytes 0, 0, 3, 0xE8 in positions 0 to 3, so
                // enc_obj must hold size plus 4 bytes.
                enc_obj[2] = (byte) ((size >> 8) & 0xFF);
                enc_obj[1] = (byte) ((size >> 16) & 0xFF);
                enc_obj[0] = (byte) ((size >> 24) & 0xFF);
                outputBuffer.get(enc_obj, 4, mCodecBufferInfo.size);
                // Restores the position to the offset after copying, before the buffer goes back
                // to the codec.
                outputBuffer.position(mCodecBufferInfo.offset);
                mCodec.releaseOutputBuffer(outputBufferIndex, false);
                return retTimeStamp;
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException();
            }
        } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            // Refreshes the cached array so later indices map to the current buffers.
            mOutputBuffers = mCodec.getOutputBuffers();
        }

        // 0 means no encoded data was written to enc_obj on this call, which also covers other
        // negative indices such as try-again-later.
        return 0;
    }

    @Override
    public boolean isKeyFrame() {
        return mKeyFrame;
    }

    @Override
    public String getCodecClassName() {
        return CODEC_TAG;
    }

    @Override
    public void setMediaFormat(int width, int height, int frameRate, int bitRate) {
        log("setMediaFormat "+width+" "+height+" "+frameRate+" "+bitRate);

        // The arguments are evaluated before init's internal release nulls the fields, so the
        // stored settings survive while any old codec is torn down.
        init(mName, mTag, mProfile, mLevel, mColor);
        mCodecThreadId = Thread.currentThread().getId();

        try
        {
            // Failure to create the named codec surfaces as a bare RuntimeException.
            mCodec = MediaCodec.createByCodecName(mName);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw new RuntimeException();
        }

        mCodecBufferInfo = new MediaCodec.BufferInfo();

        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mTag);
        format.setInteger(MediaFormat.KEY_WIDTH, width);
        format.setInteger(MediaFormat.KEY_HEIGHT, height);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // A key frame interval of 180 seconds leaves periodic key frames far apart, so
        // requestKeyFrame supplies them on demand.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 180);
        // bitRate is in kbps scaled by 1000 here: 500 becomes 500000.
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate * 1000);
        // Size of one 4:2:0 frame: 640x480 gives 640*480*3/2 = 460800 bytes.
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, width * height * 3 / 2);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColor);
        // -1 means unset, so profile and level are left to the codec's defaults.
        if (-1 != mProfile)
        {
            format.setInteger(MediaFormat.KEY_PROFILE, mProfile);
        }
        if (-1 != mLevel)
        {
            format.setInteger(MediaFormat.KEY_LEVEL, mLevel);
        }
        format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);

        // No output surface or crypto; the codec is configured as an encoder with the constant
        // bitrate mode set above.
        mCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mCodec.start();
        // The buffer arrays are cached here and indexed by convert; the output array is refreshed
        // when the codec reports a change.
        mInputBuffers = mCodec.getInputBuffers();
        mOutputBuffers = mCodec.getOutputBuffers();

        log("insz " + mInputBuffers.length + " outsz " + mOutputBuffers.length);
    }
}
