/*
 * Wraps an Android MediaCodec encoder for synchronous frame-by-frame encoding, using the codec's
 * input and output buffer arrays fetched after start. init stores the codec settings. Either
 * setMediaFormat variant calls reinit to create the codec and bind it to the current thread, then
 * configures and starts it and allocates two frame-sized byte arrays. convert queues one raw frame
 * and copies out at most one encoded frame, returning its byte count. It also records input and
 * output timestamps for the getters.
 */
package com.vc.hwlib.codec;

import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;

import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoEncoder implements ICodecInterface{

	private final String CODEC_TAG = "VideoEncoder";
	private static final boolean PRINT_LOG = false;
	 
	private MediaCodec mCodec;
	/**
	 * Null until reinit; while null, checkOnMediaCodecThread lets any thread through.
	 */
	private Thread mediaCodecThread;
	private String mName, mTag;
	private int mProfile;
	private int mLevel;
	private int mColor;
	private boolean mKeyFrame = true;
	/**
	 * Microseconds from System.nanoTime, taken on each convert call.
	 */
	private long mInputTimeStamp = 0;
	private long mOutputTimeStamp = 0;
	private BufferInfo mOutputBufferInfo;
	/**
	 * Slots are indexed by the indices that dequeueInputBuffer and dequeueOutputBuffer return. The
	 * output array is refetched when the codec reports that its buffers changed.
	 */
	private ByteBuffer[] mInputBuffers;
	private ByteBuffer[] mOutputBuffers;
	/**
	 * Frame-sized arrays (width*height*3/2) made in setMediaFormat and handed out by the getters;
	 * null after release.
	 */
	private byte[] mJniInputData;
	private byte[] mJniOutputData;
	
	public boolean init(String name, String mime, int profile, int level, int cf){
		release();
		mName = name;
		mTag = mime;
		mProfile = profile;
		mLevel = level;
		mColor = cf;

		return true;
	}
	
	public void release(){
		mInputBuffers = null;
		mOutputBuffers = null;
		
		if(null != mCodec){
			// Queues end of stream only when an input buffer is free at once, then stops and frees
			// the codec.
			int index = mCodec.dequeueInputBuffer(0);
			if(index >= 0){
				mCodec.queueInputBuffer(index, 0, 0, 0, 
						MediaCodec.BUFFER_FLAG_END_OF_STREAM);
			}
			mCodec.stop();
			mCodec.release();
		}
		
		mJniInputData = null;
		mJniOutputData = null;
		mCodec = null;		
		mOutputBufferInfo = null;
		mediaCodecThread = null;
	}

	public void reinit(){
		// The current fields are passed as arguments before init's release clears them, so the
		// settings carry over to the new codec.
		init(mName, mTag, mProfile, mLevel, mColor);
		mediaCodecThread = Thread.currentThread();
		try {
			mCodec = MediaCodec.createByCodecName(mName);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
		// The codec is created but not configured here; a setMediaFormat variant configures and
		// starts it.
		mOutputBufferInfo = new BufferInfo();
	}
	
	public boolean setBitrate(int kbps){
		checkOnMediaCodecThread();
		Bundle params = new Bundle();
		// kbps times 1024, e.g. 500 gives 512000 bits/s.
		params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, kbps * 1024);
		mCodec.setParameters(params);
		return true;
	}
	
	public boolean requestKeyFrame(){
		checkOnMediaCodecThread();
		mKeyFrame = true;
		
		Bundle params = new Bundle();
		params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
		mCodec.setParameters(params);

		return true;
	}
	
	public long convert(byte[] inData, byte[] outData, long time){

		checkOnMediaCodecThread();
		
		int index = mCodec.dequeueInputBuffer(0);
		// The time argument is not used; the presentation time is the monotonic clock in
		// microseconds at this call.
		mInputTimeStamp = System.nanoTime()/1000;
		
		if(index >= 0){
			try {
				// The index from dequeueInputBuffer selects the array slot; a negative index means
				// this frame is dropped.
				ByteBuffer inputBuffer = mInputBuffers[index];
				inputBuffer.clear();
				inputBuffer.put(inData, 0, inData.length);
				mCodec.queueInputBuffer(index, 0, inData.length, 
						mInputTimeStamp, 
						mKeyFrame ? MediaCodec.BUFFER_FLAG_SYNC_FRAME : 0);
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException();
			}
		}
		long result = 0;
		
		// Polled without waiting, even when nothing was queued, so earlier frames can still drain.
		index = mCodec.dequeueOutputBuffer(mOutputBufferInfo, 0);
		mOutputTimeStamp = mOutputBufferInfo.presentationTimeUs;
		
		if(index >= 0){
			try {
				// The next input is flagged as a sync frame only if this output was one, or after
				// requestKeyFrame.
				mKeyFrame = (mOutputBufferInfo.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) == MediaCodec.BUFFER_FLAG_SYNC_FRAME;
				
				ByteBuffer outputBuffer = mOutputBuffers[index];
				int outDataLen = mOutputBufferInfo.size;
				outputBuffer.position(mOutputBufferInfo.offset);
				
				// Raw encoded bytes with no length prefix; outData must hold at least info.size
				// bytes.
				outputBuffer.get(outData, 0, outDataLen);
				outputBuffer.position(mOutputBufferInfo.offset);

				mCodec.releaseOutputBuffer(index, false);

				// Returns the encoded size; 0 means no frame was ready on this call.
				result = outDataLen;

			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException();
			}
		}else if(index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
			// After this notice the old array no longer matches the codec's indices, so it is
			// refetched before the next dequeued index uses it.
			mOutputBuffers = mCodec.getOutputBuffers();
		}
		return result;
	}

	public void setMediaFormat(int width, int height, int framerate, int bps){
		reinit();
		// 12 bits per pixel, e.g. 1280x720 gives 1382400 bytes, used both for the two arrays and
		// as the maximum input size.
		int size = width * height * 3 / 2;
		mJniInputData = new byte[size];
		mJniOutputData = new byte[size];
		
		MediaFormat format = new MediaFormat();
		format.setString(MediaFormat.KEY_MIME, mTag);
		format.setInteger(MediaFormat.KEY_WIDTH, width);
		format.setInteger(MediaFormat.KEY_HEIGHT, height);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, framerate);
		// 180 seconds between scheduled sync frames; requestKeyFrame asks for one sooner.
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 180);
		format.setInteger(MediaFormat.KEY_BIT_RATE, bps * 1000); 
		format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, size);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColor);

		if(-1 != mProfile){
			format.setInteger(MediaFormat.KEY_PROFILE, mProfile);
		}
		if(-1 != mLevel){
			format.setInteger(MediaFormat.KEY_LEVEL, mLevel);
		}
		
		format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
		
		mCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		mCodec.start();
		// The buffer arrays are fetched only after start, here rather than in reinit.
		mInputBuffers = mCodec.getInputBuffers();
		mOutputBuffers = mCodec.getOutputBuffers();
	}
	
	public void setMediaFormat(final MediaFormat format){
		reinit();
		
		int width, height;
		width = format.getInteger(MediaFormat.KEY_WIDTH);
		height = format.getInteger(MediaFormat.KEY_HEIGHT);
		int size = width * height * 3 / 2;
		
		mJniInputData = new byte[size];
		mJniOutputData = new byte[size];

		// The caller's format is used as is, so CBR, profile, level and color format apply only if
		// it sets them.
		mCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		mCodec.start();
		mInputBuffers = mCodec.getInputBuffers();
		mOutputBuffers = mCodec.getOutputBuffers();
	}
	
	public byte[] getInputData(){
		return mJniInputData;
	}
	
	public byte[] getOutputData(){
		return mJniOutputData;
	}
	
	@Override
	public boolean isKeyFrame() {		
		return mKeyFrame;
	}
	
	@Override
	public String getCodecClassName() {
		return CODEC_TAG;
	}
	
	private void checkOnMediaCodecThread() {
		if (null != mediaCodecThread && mediaCodecThread.getId() != Thread.currentThread().getId()) {
	      throw new RuntimeException("MediaCodecVideoEncoder previously operated on " + mediaCodecThread + ""
	          + " but is now called on " + Thread.currentThread());
	    }
	}
	
	/**
	 * Value from the latest convert call, in microseconds.
	 */
	public long getInputTimeStamp(){
		return mInputTimeStamp;
	}
	
	/**
	 * Presentation time from the last output poll, in microseconds. When no output was ready, it
	 * repeats what BufferInfo held before.
	 */
	public long getOutputTimeStamp(){
		return mOutputTimeStamp;
	}
}
