/*
 * Captures 16-bit mono microphone audio on a dedicated audio-priority handler thread and hands
 * each full buffer to the native layer, optionally also writing it to a WAV file. A caller thread
 * runs startRecord, which stores the options in atomics, moves the state from IDLE to RECORDING
 * and queues a command; the handler thread then runs init and doRecord, which loop until
 * stopRecord moves the state to STOPPING or a read comes back short. release closes everything and
 * returns the state to IDLE, and callers can wait on startLock and stopLock for the two hand-offs.
 * checkAndSetParams is a static probe that picks and stores a sample rate and buffer size for a
 * session.
 */
package com.vc.hwlib.audio;

import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.vc.app.App;
import com.vc.data.AudioDeviceConstants;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.utils.MessageSender;
import com.vc.utils.file.AppFilesHelper;
import com.vc.utils.file.WavFile;
import com.vc.utils.log.TraceHelper;

import java.io.IOException;
import java.util.Comparator;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class AudioRecorderJava implements Handler.Callback
{
	private final static String TAG = "AudioRecorderJava";
	private final static boolean PRINT_LOG = App.getConfig().isDebug;

	/**
	 * Monitors for waiting callers: doRecord notifies startLock once capture is running, and
	 * release notifies stopLock after the state is back to IDLE.
	 */
	public final Object stopLock = new Object();
	public final Object startLock = new Object();

	private enum RecordCommand {START_RECORD}

	/**
	 * Lifecycle is IDLE to RECORDING in startRecord, RECORDING to STOPPING in stopRecord, and any
	 * state back to IDLE in release.
	 */
	public enum RecordState {
		IDLE,
		RECORDING,
		STOPPING,
	}

	private AudioRecord mAudioRecord;
	private WavFile mWavFile;
	private byte[] mReadBuffer;

	private final AtomicReference<RecordState> mRecordStateHolder = new AtomicReference<>(RecordState.IDLE);
	/**
	 * These holders are written on the caller thread and read on the handler thread, which is why
	 * they are atomics rather than plain fields.
	 */
	private final AtomicBoolean mSaveToFileHolder = new AtomicBoolean(false);
	private final AtomicBoolean mHaveRecordDataHolder = new AtomicBoolean(false);
	private final AtomicInteger mFrequencyHolder = new AtomicInteger(0);

	private AudioSettings mAudioSettings;
	private int mSavedDataSize;
	private long mReadedBuffersCount = 0;
	private long mDoRecordTime = 0;
	private final HandlerThread mAudioRecorderHandlerThread;
	private final MessageSender<RecordCommand> mMessageSender;

	/**
	 * The handler thread lives as long as this object; every queued command runs serially on its
	 * looper through handleMessage.
	 */
	AudioRecorderJava()
	{
		mAudioRecorderHandlerThread = new HandlerThread("AudioRecorderJava", android.os.Process.THREAD_PRIORITY_AUDIO);
		mAudioRecorderHandlerThread.start();
		Handler handler = new Handler(mAudioRecorderHandlerThread.getLooper(), this);
		mMessageSender = new MessageSender<>(handler);
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		// arg1 is taken as the ordinal of a RecordCommand, so it must be a valid index into
		// values().
		RecordCommand command = RecordCommand.values()[msg.arg1];
		if (PRINT_LOG) TraceHelper.print("command = " + command);
		switch (command)
		{
		case START_RECORD:
			done_StartRecord();
			break;
		default:
			if (PRINT_LOG) Log.e(TAG, "Unsupported command!");
		}

		return true;
	}

	private void done_StartRecord()
	{
		init(mSaveToFileHolder.get(), mFrequencyHolder.get());
	}

	/**
	 * Options are stored before the state check, so a rejected call still overwrites the stored
	 * rate and file flag.
	 */
	public void startRecord(final boolean saveToFile, final int sampleRate)
	{
		if (PRINT_LOG) TraceHelper.print("frequency = " + sampleRate);

		mSaveToFileHolder.set(saveToFile);
		mFrequencyHolder.set(sampleRate);

		// Only an IDLE recorder may start; calling again while RECORDING or STOPPING throws
		// instead of queuing a second capture.
		if (!mRecordStateHolder.compareAndSet(RecordState.IDLE, RecordState.RECORDING))
			throw new IllegalStateException("Try to start recorder in invalid state");
		mHaveRecordDataHolder.set(false);
		mMessageSender.sendCommand(RecordCommand.START_RECORD);
	}

	public boolean haveRecordData()
	{
		return mHaveRecordDataHolder.get();
	}

	/**
	 * Only requests the stop; the read loop sees it after its current blocking read returns, and
	 * does nothing if the state is not RECORDING.
	 */
	public void stopRecord()
	{
		if (PRINT_LOG) TraceHelper.print();
		mRecordStateHolder.compareAndSet(RecordState.RECORDING, RecordState.STOPPING);
	}

	public boolean isIdleState()
	{
		return mRecordStateHolder.get() == RecordState.IDLE;
	}

	/**
	 * Builds a throwaway recorder with the rate's settings and releases it at once, reporting only
	 * whether it reached STATE_INITIALIZED.
	 */
	public boolean isAudioRecorderAvailable(int sampleRate)
	{
		AudioSettings audioSettings = AudioSettings.getSettingsForRate(sampleRate);
		AudioRecord audioRecord = createAudioRecord(audioSettings);

		if (audioRecord == null)
			return false;

		boolean initialized = audioRecord.getState() == AudioRecord.STATE_INITIALIZED;
		audioRecord.release();
		return initialized;
	}

	/**
	 * Always opens the MIC source, mono, 16-bit PCM, with the buffer size from AudioSettings.
	 */
	private AudioRecord createAudioRecord(AudioSettings audioSettings)
	{
		return new AudioRecord(android.media.MediaRecorder.AudioSource.MIC, audioSettings.sampleRate,
						   AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, audioSettings.audioRecorderBufferSizeInBytes);
	}

	private boolean isRecordingState()
	{
		return mRecordStateHolder.get() == RecordState.RECORDING;
	}

	/**
	 * Runs on the handler thread and does not return until capture ends, because it calls
	 * doRecord, which blocks the looper.
	 */
	private void init(final boolean saveToFile, final int frequency)
	{
		if (PRINT_LOG) TraceHelper.print("frequency = " + frequency);
		mAudioSettings = AudioSettings.getSettingsForRate(frequency);
		mReadBuffer = new byte[mAudioSettings.sampleSizeInBytes];

		if (PRINT_LOG) Log.i(TAG, "Start audio capture");
		if (mAudioRecord != null) throw new IllegalStateException("AudioRecord already exist!");

		mAudioRecord = createAudioRecord(mAudioSettings);
		// On a failed init, release still resets the state to IDLE and wakes stopLock waiters, but
		// mHaveRecordDataHolder stays false.
		if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED)
		{
			Log.e(TAG, "Failed init AudioRecord. " + mAudioSettings);
			release();
			return;
		}

		GainControlManager gainControlManager = GainControlManager.getInstance();
		if (gainControlManager.isAvailable())
		{
			gainControlManager.initAudioSource(mAudioRecord);
			gainControlManager.setEnabled(true);
		}

		EchoCancelerManager echoCancelerManager = EchoCancelerManager.create();
		if (echoCancelerManager.isAvailable())
		{
			echoCancelerManager.initAudioSource(mAudioRecord);
			echoCancelerManager.setEnabled(true);
		}

		if (saveToFile)
		{
			// A null path skips file output; an IOException from WavFile leaves mWavFile null, so
			// capture continues without a file.
			String fileName = AppFilesHelper.deleteExternalAppFile("mic.wav");
			if (fileName != null)
			{
				try
				{
					mWavFile = new WavFile(fileName, AudioSettings.CHANNEL_NUMBER, mAudioSettings.sampleRate, AudioSettings.AUDIO_FORMAT_BITS_PER_SAMPLE);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		// Counts only bytes written to the WAV file, later passed to close in release.
		mSavedDataSize = 0;

		int recordingState = mAudioRecord.getState();
		int doRecordState = mAudioRecord.getRecordingState();
		if (recordingState == AudioRecord.STATE_INITIALIZED && doRecordState != AudioRecord.RECORDSTATE_RECORDING)
		{
			TraceHelper.print();
			mAudioRecord.startRecording();
			mDoRecordTime = 0;
			mReadedBuffersCount = 0;
			doRecord();
		}
		else throw new IllegalStateException("Failed start audio record");
	}

	/**
	 * The startLock notify comes before the first read, so a woken waiter sees haveRecordData true
	 * even though no buffer has been delivered yet.
	 */
	private void doRecord()
	{
		final long tc1 = System.currentTimeMillis();
		if (PRINT_LOG) TraceHelper.print();
		mHaveRecordDataHolder.set(true);
		synchronized (startLock)
		{
			try { startLock.notify(); } catch (Exception ignored) { }
		}

		mainReadLoop:
		while (isRecordingState())
		{
			int state = mAudioRecord.getState();
			int doRecordState = mAudioRecord.getRecordingState();
			if (state != AudioRecord.STATE_INITIALIZED || doRecordState != AudioRecord.RECORDSTATE_RECORDING)
				break;

			// Each read asks for one full sampleSizeInBytes buffer and blocks until it is filled
			// or fails.
			int readed = mAudioRecord.read(mReadBuffer, 0, mAudioSettings.sampleSizeInBytes);

			// at most 10 MB of captured audio is written to the file
			if (mWavFile != null && readed > 0 && mSavedDataSize < 10485760)
			{
				try
				{
					mWavFile.write(mReadBuffer, 0, readed);
				}
				catch (IOException e)
				{
				}
				mSavedDataSize += readed;
			}

			// A short read, including a negative error code, ends capture; a partial buffer may be
			// written to the file but is never passed to the native layer.
			if (readed < mAudioSettings.sampleSizeInBytes) break mainReadLoop;
			mReadedBuffersCount++;

			getJniManager().OnAudioRecordReady(mReadBuffer, 0, readed);
		}

		mDoRecordTime += System.currentTimeMillis() - tc1;
		release();
	}

	/**
	 * Called from both init and doRecord, on every way capture can end, so it must leave the
	 * object ready for the next startRecord.
	 */
	private void release()
	{
		if (PRINT_LOG) TraceHelper.print();
		if (mAudioRecord != null)
		{
			mAudioRecord.setRecordPositionUpdateListener(null);
			int recordingState = mAudioRecord.getState();
			int doRecordState = mAudioRecord.getRecordingState();
			// stop is skipped when the recorder never initialized or is already stopped.
			if (recordingState == AudioRecord.STATE_INITIALIZED && doRecordState != AudioRecord.RECORDSTATE_STOPPED)
				mAudioRecord.stop();
			mAudioRecord.release();
			mAudioRecord = null;
		}
		if (mWavFile != null)
		{
			try
			{
				mWavFile.close(mSavedDataSize);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			mWavFile = null;
		}

		if (PRINT_LOG) TraceHelper.print("readed " + mReadedBuffersCount + " buffers, time = " + mDoRecordTime);
		mReadedBuffersCount = 0;
		mDoRecordTime = 0;

		// Pending start commands are dropped before the state becomes IDLE, so no stale command
		// can start a capture after a waiter has been woken.
		mMessageSender.removeCommands(RecordCommand.START_RECORD);
		mRecordStateHolder.set(RecordState.IDLE);
		synchronized (stopLock)
		{
			try
			{
				stopLock.notify();
			}
			catch (Exception ignored)
			{
			}
		}

	}

	/**
	 * Returns the platform minimum buffer size only if a test AudioRecord with that size and
	 * source actually initializes, otherwise -1, including when the constructor throws.
	 */
	private static int getRecorderBufSize(int audioSource, int rate)
	{
		int bufSize = -1;
		try
		{
			bufSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			if (bufSize != AudioRecord.ERROR && bufSize != AudioRecord.ERROR_BAD_VALUE && bufSize > 0)
			{
				AudioRecord ar = new AudioRecord(audioSource, rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
						bufSize);
				if (ar.getState() != AudioRecord.STATE_INITIALIZED)
				{
					bufSize = -1;
				}
				ar.release();
			}
			else
			{
				bufSize = -1;
			}
		}
		catch (Exception e)
		{
			bufSize = -1;
		}
		return bufSize;
	}

	/**
	 * A probed rate candidate; compare orders candidates so the most preferred one comes first in
	 * a TreeSet.
	 */
	private static class SampleRateItem
	{
		public final int sampleRate;
		public final int bufSize;
		public final int bufTime;

		SampleRateItem(int sr, int bs)
		{
			sampleRate = sr;
			bufSize = bs;
			// Buffer length in milliseconds at 2 bytes per mono sample: 3840 bytes at 48000 Hz
			// gives 3840*1000/2/48000 = 40 ms.
			bufTime = bufSize * 1000 / 2 / sampleRate;
		}

		/**
		 * Preference order: rate is 16000 or at least 32000, then buffer time of at most 100 ms,
		 * then exactly 16000, then a multiple of 16000, then shorter buffer time, then lower rate.
		 * For example, 48000 beats 44100 when both buffers are at most 100 ms, because only 48000
		 * is a multiple of 16000.
		 */
		public int compare(SampleRateItem that)
		{
			int df = this.sampleRate - that.sampleRate;
			boolean s16_freq_1 = this.sampleRate - 16000 >= 0 && this.sampleRate / 16000 * 16000 == this.sampleRate;
			boolean s16_freq_2 = that.sampleRate - 16000 >= 0 && that.sampleRate / 16000 * 16000 == that.sampleRate;
			boolean s32_freq_1 = this.sampleRate == 16000 || this.sampleRate >= 32000;
			boolean s32_freq_2 = that.sampleRate == 16000 || that.sampleRate >= 32000;
			boolean hi_time_1 = this.bufTime <= 100;
			boolean hi_time_2 = that.bufTime <= 100;
			int intv = this.bufTime - that.bufTime;
			int res = 0;
			if (s32_freq_1 && !s32_freq_2)
			{
				res = -1;
			}
			else if (!s32_freq_1 && s32_freq_2)
			{
				res = 1;
			}
			else if (hi_time_1 && !hi_time_2)
			{
				res = -1;
			}
			else if (!hi_time_1 && hi_time_2)
			{
				res = 1;
			}
			else if (this.sampleRate == 16000)
			{
				res = -1;
			}
			else if (that.sampleRate == 16000)
			{
				res = 1;
			}
			else if (s16_freq_1 && !s16_freq_2)
			{
				res = -1;
			}
			else if (!s16_freq_1 && s16_freq_2)
			{
				res = 1;
			}
			else if (intv != 0)
			{
				res = intv;
			}
			else
			{
				res = df;
			}

			return res;
		}
	}

	/**
	 * Chooses a rate and buffer size for the session's input and stores them through setDevParams
	 * in samples; it returns false and stores nothing when no usable buffer size is found.
	 */
	public static boolean checkAndSetParams(AudioSession audioSession, int freq)
	{
		boolean bRet = false;
		int bufSize = -1;
		int rate = -1;
		int audioSource;
		Set<SampleRateItem> fs = null;
		// The audio source follows the session: VOICE_COMMUNICATION for call streams, CAMCORDER
		// for a USB camera input, otherwise MIC.
		if (audioSession.getStream() == AudioManager.STREAM_VOICE_CALL)
		{
			audioSource = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
		}
		else
		{
			audioSource = audioSession.device().getTypeIn().toInt() == AudioDeviceConstants.TYPE_USB_CAM ? MediaRecorder.AudioSource.CAMCORDER : MediaRecorder.AudioSource.MIC;
		}
		// A frequency of zero or less means pick automatically: probe every candidate rate and
		// keep the best-ranked one.
		if (freq <= 0)
		{
			fs = new TreeSet<>(new Comparator<SampleRateItem>()
			{
				@Override
				public int compare(SampleRateItem l, SampleRateItem r)
				{
					return l.compare(r);
				}
			});


			int supp[] = null;
			// On API 23 and above, the rates the device reports replace the default list, unless
			// it reports none.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				AudioDeviceInfo devinfo = audioSession.getParams().getSysParams();
				if (devinfo != null)
				{
					int[] sampleRates = devinfo.getSampleRates();
					if (PRINT_LOG) Log.i(TAG, "Supported samplerates count " + sampleRates.length);
					if (sampleRates.length > 0)
					{
						for (int sr : sampleRates) Log.i(TAG, "Supported samplerate: " + sr);
						supp = sampleRates;
					}
				}
			}
			if (supp == null)
			{
				supp = new int[]{48000, 44100, 32000, 22050, 16000, 11025, 8000};
			}

			for (int i = 0; i < supp.length; i++)
			{
				rate = supp[i];
				bufSize = getRecorderBufSize(audioSource, rate);
				if (bufSize > 0)
				{
					fs.add(new SampleRateItem(rate, bufSize));
				}
			}
			// If every probe failed, fs is empty and bufSize keeps its last failed value, so
			// nothing is stored.
			if (fs.size() > 0)
			{
				SampleRateItem item = fs.iterator().next();
				if (item != null)
				{
					rate = item.sampleRate;
					bufSize = item.bufSize;
				}
				if (PRINT_LOG)
				{
					for (SampleRateItem srItem : fs)
					{
						Log.i(TAG, "Sample rate freq " + srItem.sampleRate + " buf size " + srItem.bufSize + " time " + srItem.bufTime);
					}
				}
			}
		}
		else
		{
			// An explicit positive rate is probed alone, with no fallback to other rates.
			rate = freq;
			bufSize = getRecorderBufSize(audioSource, rate);
		}
		if (bufSize > 0)
		{
			int bufSizeInSamples = AudioSettings.getSamplesCountFromBufferSize(bufSize);
			audioSession.setDevParams(rate, bufSizeInSamples);
			bRet = true;
		}

		return bRet;
	}

	private JniMethodConvention getJniManager()
	{
		return App.getManagers().getAppLogic().getJniManager();
	}
}
