/*
 * Tracks this app's audio focus for a stream type and hides the request and abandon API that
 * differs between Android versions. create picks a subclass by SDK level. From 26 on, focus is
 * requested through an AudioFocusRequest built from usage attributes; before that, through the
 * stream-based call. requestAudioFocus and releaseAudioFocus keep m_state and m_streamType in step
 * with the system result. onAudioFocusChange updates m_state from system callbacks before
 * forwarding the change to the listener, and subclasses supply only the raw request, release and
 * stream comparison.
 */
package com.vc.hwlib.audio;

import android.annotation.TargetApi;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

/**
 * Interface to access audio focus API. Class is present because some API was
 * changed and can by different on different platforms
 */

public abstract class AudioFocus implements AudioManager.OnAudioFocusChangeListener {
	protected static final String TAG = "AudioFocus";
	private static final boolean PRINT_LOG = false;

	public static int AUDIOFOCUS_NONE;
	public static int AUDIOFOCUS_REQUEST_DELAYED;
	public static int AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE;

	static {
		if (Build.VERSION_CODES.KITKAT > android.os.Build.VERSION.SDK_INT) {
			AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE;
		} else {
			AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE = AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE;
		}

		if (Build.VERSION_CODES.O > android.os.Build.VERSION.SDK_INT) {
			AUDIOFOCUS_NONE = AudioManager.AUDIOFOCUS_NONE;
			AUDIOFOCUS_REQUEST_DELAYED = AudioManager.AUDIOFOCUS_REQUEST_DELAYED;
		} else {
			AUDIOFOCUS_NONE = AudioManager.AUDIOFOCUS_NONE;
			AUDIOFOCUS_REQUEST_DELAYED = AudioManager.AUDIOFOCUS_REQUEST_DELAYED;
		}
	}

	interface IFocusChangeListener {
		void onAudioFocusChange(int focusChange);
	}

	protected final IFocusChangeListener m_listener;
	protected final AudioManager mAudioManager;
	/**
	 * Holds AUDIOFOCUS_NONE when nothing is held or requested and AUDIOFOCUS_GAIN when granted. It
	 * holds a loss value after a system callback, and AUDIOFOCUS_LOSS_TRANSIENT while a delayed
	 * request is pending.
	 */
	protected int m_state = AUDIOFOCUS_NONE;
	/**
	 * Stream of the last granted or delayed request; it is not cleared on release.
	 */
	protected int m_streamType;

	protected AudioFocus(AudioManager audioManager, IFocusChangeListener listener) {
		mAudioManager = audioManager;
		m_listener = listener;
	}

	public static AudioFocus create(AudioManager audioManager, IFocusChangeListener listener) {
		if (Build.VERSION_CODES.O > android.os.Build.VERSION.SDK_INT) return new AudioFocusPre26API(audioManager, listener);
		return new AudioFocus26API(audioManager, listener);
	}

	public int getState() {
		return m_state;
	}

	public int getStreamType() {
		return m_streamType;
	}

	/**
	 * Only a full gain counts; a pending delayed request or a duckable loss reports false.
	 */
	public boolean hasFocus() {
		return (m_state == AudioManager.AUDIOFOCUS_GAIN);
	}

	public boolean hasFocus(int streamType) {
		return (m_state == AudioManager.AUDIOFOCUS_GAIN) && sameStreams(streamType, m_streamType);
	}

	public int requestAudioFocus(int streamType) {
		// If focus is already held for an equivalent stream, this returns granted without a new
		// system request. If it is held for a different stream, it is released first, so at most
		// one request is outstanding.
		if (hasFocus()) {
			if (sameStreams(streamType, m_streamType)) {
				if (PRINT_LOG) {
					Log.w(TAG, "Already has audio focus stream " + m_streamType);
				}
				return AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
			}
			else {
				if (PRINT_LOG) {
					Log.w(TAG, "Already has audio focus stream " + m_streamType + " release first");
				}
				releaseAudioFocus();
			}
		}

		int retVal = requestAudioFocus_api(streamType);
		// Granted records the stream and gain. Delayed records the stream and a transient loss
		// until the system grants later through onAudioFocusChange. Any other non-failure value is
		// abandoned and treated as failure.
		if (retVal != AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
			if (retVal == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				m_streamType = streamType;
				m_state = AudioManager.AUDIOFOCUS_GAIN;
				if (PRINT_LOG) {
					Log.w(TAG, "Own audio focus GRANTED for stream " + m_streamType);
				}
				return retVal;
			}
			else {
				if (retVal == AUDIOFOCUS_REQUEST_DELAYED) {
					if (PRINT_LOG) {
						Log.w(TAG, "Own audio focus DELAYED for stream " + streamType);
					}
					m_streamType = streamType;
					m_state = AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
					return retVal;
				}
				else
					releaseAudioFocus_api();	// unknown result, release
			}
		}

		if (PRINT_LOG) {
			Log.w(TAG, "Own audio focus FAILED for stream " + streamType);
		}
		// Failure clears the state but leaves m_streamType unchanged.
		m_state = AUDIOFOCUS_NONE;
		return AudioManager.AUDIOFOCUS_REQUEST_FAILED;
	}

	public void releaseAudioFocus() {

		// Skips the system call when nothing is held or pending, so a second release makes no
		// system call.
		if (m_state != AUDIOFOCUS_NONE) {
			releaseAudioFocus_api();
			if (PRINT_LOG) {
				Log.w(TAG, "Released audio focus for stream " + m_streamType + " state " + m_state);
			}

			m_state = AUDIOFOCUS_NONE;
		}
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Only gain and the three loss kinds update state and reach the listener; any other value
		// returns early without forwarding.
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				m_state = AudioManager.AUDIOFOCUS_GAIN;
				break;

			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				m_state = AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				m_state = AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				m_state = AudioManager.AUDIOFOCUS_LOSS;
				break;

			default:
				if (PRINT_LOG) {
					Log.i(TAG, "Ignoring un reacted Audio focus change (" + focusChange + ")");
				}
				return;
		}

		if (PRINT_LOG) {
			Log.d(TAG, "Audio focus changed state to " + m_state + " for stream " + m_streamType);
		}

		// The listener gets the raw system value, which equals the new m_state.
		m_listener.onAudioFocusChange(focusChange);
	}

	protected abstract int requestAudioFocus_api(int streamType);
	protected abstract int releaseAudioFocus_api();
	public abstract boolean sameStreams(int streamType1, int streamType2);

	@TargetApi(26)
	private static class AudioFocus26API extends AudioFocus {
		private AudioFocusRequest m_focusRequest = null;

		public AudioFocus26API(AudioManager audioManager, IFocusChangeListener listener) {
			super(audioManager, listener);
		}

		@TargetApi(26)
		@Override
		protected int requestAudioFocus_api(int streamType) {
			// Stream types are reduced to two usages: STREAM_MUSIC becomes media, and every other
			// stream becomes voice communication.
			final int usage = getUsageFromStreamType(streamType);

			final AudioAttributes attrib = new AudioAttributes.Builder()
					.setUsage(usage)
					.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
					.build();

			// The request is kept so release can abandon the same object. Accepting delayed gain
			// is what lets the system answer AUDIOFOCUS_REQUEST_DELAYED.
			m_focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
					.setAudioAttributes(attrib)
					.setAcceptsDelayedFocusGain(true)
					.setOnAudioFocusChangeListener(this)
					.build();

			return mAudioManager.requestAudioFocus(m_focusRequest);
		}

		@TargetApi(26)
		@Override
		protected int releaseAudioFocus_api() {
			if (m_focusRequest != null) {
				// The field is cleared before the call, so a second release finds nothing to
				// abandon.
				final AudioFocusRequest focusRequest = m_focusRequest;
				m_focusRequest = null;

				return mAudioManager.abandonAudioFocusRequest(focusRequest);
			}

			// With no stored request, release reports granted without contacting the system.
			return AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
		}

		@Override
		public boolean sameStreams(int streamType1, int streamType2) {
			// Streams match when their usages match. For example, STREAM_VOICE_CALL and
			// STREAM_RING both map to voice communication and count as the same, while
			// STREAM_MUSIC only matches itself.
			if (streamType1 == streamType2) return true;
			int usage1 = getUsageFromStreamType(streamType1);
			int usage2 = getUsageFromStreamType(streamType2);
			return usage1 == usage2;
		}

		private int getUsageFromStreamType(int streamType) {
			return (streamType == AudioManager.STREAM_MUSIC) ? AudioAttributes.USAGE_MEDIA : AudioAttributes.USAGE_VOICE_COMMUNICATION;
		}
	}

	private static class AudioFocusPre26API extends AudioFocus {
		public AudioFocusPre26API(AudioManager audioManager, IFocusChangeListener listener) {
			super(audioManager, listener);
		}

		@Override
		protected int requestAudioFocus_api(int streamType)
		{
			// The stream-based request registers this object as the change listener, and
			// abandonAudioFocus below removes it by the same object.
			return mAudioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN);
		}

		@Override
		protected int releaseAudioFocus_api() {
			return mAudioManager.abandonAudioFocus(this);
		}

		@Override
		public boolean sameStreams(int streamType1, int streamType2) {
			// Without usages, only identical stream types count as the same.
			return (streamType1 == streamType2);
		}
	}
}
