/*
 * Wraps an Android MediaCodec encoder behind ICodecInterface so frames can be encoded one at a
 * time, synchronously. init stores the codec name, MIME type, profile, level and color format.
 * setMediaFormat then creates, configures and starts the codec, and records the calling thread.
 * setBitrate, requestKeyFrame and convert must run on that same thread. Each convert call feeds in
 * one raw frame and copies out at most one encoded frame behind a length prefix. release signals
 * end of stream when it can, then stops and frees the codec.
 */
package com.vc.hwlib.codec;

import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaCodec21 implements ICodecInterface{
	
	private final String CODEC_TAG = "MediaCodec21";
	private static final boolean PRINT_LOG = false;
	 
	private MediaCodec mCodec;
	private BufferInfo mCodecBufferInfo;
	private String mName, mTag;
	/**
	 * -1 means unset; setMediaFormat then leaves profile or level out of the format.
	 */
	private int mProfile = -1;
	private int mLevel = -1;
	private int mColor = -1;
	/**
	 * Id of the thread that ran setMediaFormat. It is -1 after release, which no thread id
	 * matches, so guarded calls throw until the codec is set up again.
	 */
	private long mCodecThreadId;
	/**
	 * Starts true so the first queued frame carries the sync flag. After that it mirrors the sync
	 * flag of the last encoded output, or is forced true by requestKeyFrame.
	 */
	private boolean mKeyFrame = true;
	
	public boolean init(String name, String mime, int profile, int level, int cf){
		
		log("init " + mName + "\r\n" + mTag +
				"\r\np:" + mProfile +
				"\r\nl:" + mLevel +
				"\r\nc:" + mColor
				);
		// Frees any running codec first, so calling init again does not leave the old codec
		// running.
		release();
		mName = name;
		mTag = mime;
		mProfile = profile;
		mLevel = level;
		mColor = cf;
		
		return true;
	}
	
	public void release(){
		log("release " + mName + "\r\n" + mTag +
				"\r\np:" + mProfile +
				"\r\nl:" + mLevel +
				"\r\nc:" + mColor);
		if(null != mCodec){
			// With timeout 0, the end-of-stream marker is queued only if a free input buffer
			// exists right now; otherwise the codec is stopped without it.
			int index = mCodec.dequeueInputBuffer(0);
			if(index >= 0){
				mCodec.queueInputBuffer(index, 0, 0, 0, 
						MediaCodec.BUFFER_FLAG_END_OF_STREAM);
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
		mCodecThreadId = -1;
	}
	
	public boolean setBitrate(int kbps){
		log("setBitrate " + kbps);
		checkOnMediaCodecThread();
		Bundle params = new Bundle();
		// Converted with 1024, so 500 kbps becomes 512000 bits/s.
		params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, kbps * 1024);
		mCodec.setParameters(params);
		return true;
	}
	
	public boolean requestKeyFrame(){
		log("requestKeyFrame");
		checkOnMediaCodecThread();
		mKeyFrame = true;
		
		Bundle params = new Bundle();
		params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
		mCodec.setParameters(params);

		return true;
	}
	
	public long convert(byte[] inData, byte[] outData, long time){
		log("convert " + inData.length +
				" " + outData.length);
		checkOnMediaCodecThread();
		
		// Non-blocking: when no input slot is free (negative index), this frame is dropped and
		// only output is polled.
		int index = mCodec.dequeueInputBuffer(0);

		if(index >= 0){
			try {
				ByteBuffer inputBuffer = mCodec.getInputBuffer(index);				
				if(null == inputBuffer){
					throw new RuntimeException();
				}
				
				inputBuffer.clear();
				inputBuffer.put(inData, 0, inData.length);
				log("convert input " + time + " " + (mKeyFrame?"true":"false"));
				// The caller's time is taken as milliseconds and passed as microseconds, e.g. 40
				// becomes 40000. The sync flag is set while mKeyFrame is true.
				mCodec.queueInputBuffer(index, 0, inData.length, 
						1000l * time, 
						mKeyFrame ? MediaCodec.BUFFER_FLAG_SYNC_FRAME : 0);
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException();
			}
		}
		
		long result = 0;
		long timeStamp = 0;
		
		// Also polled without waiting, and done even when no input was queued, so frames queued
		// earlier can still come out.
		index = mCodec.dequeueOutputBuffer(mCodecBufferInfo, 0);
		// Back to milliseconds, e.g. 40000 us gives 40.
		timeStamp = mCodecBufferInfo.presentationTimeUs / 1000;
		
		log("convert output " + timeStamp + " f:" + mCodecBufferInfo.flags);
		if(index >= 0){
			try {
				
				mKeyFrame = (mCodecBufferInfo.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) == MediaCodec.BUFFER_FLAG_SYNC_FRAME;
				ByteBuffer outputBuffer = mCodec.getOutputBuffer(index);			
				if(null == outputBuffer){
					throw new RuntimeException();
				}

				// outData must hold size plus 4 bytes; e.g. a 1000-byte frame is written as 00 00
				// 03 E8 followed by its 1000 payload bytes.
				int outDataLen = mCodecBufferInfo.size;
				outputBuffer.position(mCodecBufferInfo.offset);
				
				// 4-byte big-endian length prefix ahead of the encoded data
				outData[3] = (byte)(outDataLen & 0xFF);
				outData[2] = (byte)((outDataLen >> 8) & 0xFF);
				outData[1] = (byte)((outDataLen >> 16) & 0xFF);
				outData[0] = (byte)(outDataLen >> 24);
				
				outputBuffer.get(outData, 4, mCodecBufferInfo.size);
				// Restores the position to the frame start after the copy advanced it.
				outputBuffer.position(mCodecBufferInfo.offset);
				
				// The buffer goes back to the codec only after its bytes are copied, because the
				// codec may reuse it once released.
				mCodec.releaseOutputBuffer(index, false);
				// The frame's timestamp in milliseconds is returned; 0 is returned when no output
				// was ready.
				result = timeStamp;
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException();
			}
		}
		
		return result;
	}

	public void setMediaFormat(int width, int height, int framerate, int bps){
		
		log("setMediaFormat "
				+ width + " "
				+ height + " "
				+ framerate + " "
				+ bps);
		// The arguments are read before init's release clears the fields, so the stored settings
		// survive while any old codec is freed.
		init(mName, mTag, mProfile, mLevel, mColor);
		// Binds later setBitrate, requestKeyFrame and convert calls to this thread.
		mCodecThreadId = Thread.currentThread().getId();
		
		try {
			mCodec = MediaCodec.createByCodecName(mName);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException();
		}
		
		mCodecBufferInfo = new BufferInfo();
		MediaFormat format = new MediaFormat();
		format.setString(MediaFormat.KEY_MIME, mTag);
		format.setInteger(MediaFormat.KEY_WIDTH, width);
		format.setInteger(MediaFormat.KEY_HEIGHT, height);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, framerate);
		// 180 seconds between scheduled sync frames; requestKeyFrame asks for one sooner.
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 180);
		// Unlike setBitrate, this multiplies by 1000, e.g. 500 gives 500000.
		format.setInteger(MediaFormat.KEY_BIT_RATE, bps * 1000); 
		// One frame at 12 bits per pixel, e.g. 640x480 gives 460800 bytes.
		format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, (width*height*3/2));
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

	}
	
	@Override
	public boolean isKeyFrame() {		
		return mKeyFrame;
	}
	
	@Override
	public String getCodecClassName() {
		return CODEC_TAG;
	}
	
	protected void checkOnMediaCodecThread() {
		if (mCodecThreadId != Thread.currentThread().getId()) {
	      throw new RuntimeException("MediaCodecVideoEncoder previously operated on " + mCodecThreadId + ""
	          + " but is now called on " + Thread.currentThread().getId());
	    }
	}
	
	protected void log(String log){
	}
}
