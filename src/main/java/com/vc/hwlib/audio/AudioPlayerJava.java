/*
 * Streams mono 16-bit PCM from the native layer to an Android AudioTrack, optionally copying it to
 * a WAV file. createPlayer builds the track from the session's output parameters, runPlayer
 * switches to PLAYING and pulls the first data, and each later loadNewAudioData call drains every
 * buffer the native side has ready and then notifies the periodic listener. stopPlayer or
 * destroyPlayer releases the track and file. The static methods probe or compute a sample rate and
 * buffer size and store them on the session before a player is created.
 */
package com.vc.hwlib.audio;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;

import com.vc.app.App;
import com.vc.interfaces.observer.OnPeriodicEventListener;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.utils.convertvalues.Numbers;
import com.vc.utils.file.AppFilesHelper;
import com.vc.utils.file.WavFile;

import java.io.IOException;

@SuppressWarnings("ConstantConditions")
public class AudioPlayerJava {
    private final static String TAG = AudioPlayerJava.class.getSimpleName();
    private final static boolean PRINT_LOG = false;
    /**
     * Each native buffer starts with a 4-byte length header; PCM data follows from this offset.
     */
    public final static int AUDIO_DATA_OFFSET = 4;

    private AudioSettings mAudioSettings;
    private AudioTrack mAudioTrack = null;
    private WavFile mWavFile = null;
    /**
     * Number of sample-sized chunks written to the track since createPlayer, in the same unit as
     * the head position divided by sampleSizeInFrames.
     */
    private int addedBuffersCount = 0;
    private boolean mSaveToFile = false;
    private PlaybackState mPlaybackState = PlaybackState.IDLE;
    private int mAudioCallbackRunCount = 0;
    private int mLoadAudioDataCount = 0;
    private int mExtraLoopCount = 0;
    private int mLoopCount = 0;
    /**
     * Milliseconds spent inside loadNewAudioData since the last runPlayer, summed across calls.
     */
    private long mLoadAudioDataTime = 0;


    private final OnPeriodicEventListener mOnPeriodicEventListener;

    public enum PlaybackState {
        IDLE,
        PLAYING
    }


    AudioPlayerJava(final OnPeriodicEventListener onPeriodicEventListener) {
        mOnPeriodicEventListener = onPeriodicEventListener;
    }

    public boolean isIdleState() {
        return mPlaybackState == PlaybackState.IDLE;
    }

    public boolean isPlayingState() {
        return mPlaybackState == PlaybackState.PLAYING;
    }

    /**
     * Throws if already playing. Counters are reset before the first load, so the statistics cover
     * only this run.
     */
    public void runPlayer() {
        if (isPlayingState()) {
            throw new IllegalStateException("Try to start player in invalid state");
        }

        mPlaybackState = PlaybackState.PLAYING;
        mAudioCallbackRunCount = 0;
        mLoadAudioDataCount = 0;
        mLoadAudioDataTime = 0;
        mLoopCount = 0;
        mExtraLoopCount = 0;

        loadNewAudioData();
    }

    /**
     * After this, loadNewAudioData returns at once because the state is IDLE.
     */
    public void stopPlayer() {
        destroyPlayer();
        mPlaybackState = PlaybackState.IDLE;
        mAudioCallbackRunCount = 0;
        mLoadAudioDataCount = 0;
        mLoadAudioDataTime = 0;
        mLoopCount = 0;
        mExtraLoopCount = 0;
    }

    /**
     * Throws if a track still exists, so callers must destroy the old one first, as createPlayer
     * does.
     */
    private void initAudioTrack(final AudioSession session) {
        boolean result = true;
        if (mAudioTrack != null)
            throw new IllegalStateException("AudioTrack already exist!");

        final AudioDeviceDescriptor.DevParams params = session.device().getOutParams();
        mAudioSettings = AudioSettings.getSettingsForRate(params.sampleRate);
        if (App.getConfig().isShowAudioRenderCallbacks) {
            Log.i(TAG, "initAudioTrack. sample size in frames = " + mAudioSettings.sampleSizeInFrames + " audio buffer size = " + mAudioSettings.sampleSizeInBytes);
        }
        // The buffer size comes from the session's sample count converted to bytes, while
        // mAudioSettings comes from the sample rate alone.
        mAudioTrack = new AudioTrack(
                session.getStream(),
                params.sampleRate,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                AudioSettings.getBufferSizeFromSamplesCount(params.bufferSizeInSamples),
                AudioTrack.MODE_STREAM);

        result = mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED;
        if (result) {
            WavFile wavFile = null;
            if (mSaveToFile) {
                // Any earlier recording is deleted first; if no path comes back or the WAV cannot
                // be opened, playback goes on without recording.
                final String fn = AppFilesHelper.deleteExternalAppFile("received.wav");
                if (fn != null)
                    try {
                        wavFile = new WavFile(fn, AudioSettings.CHANNEL_NUMBER, mAudioSettings.sampleRate, AudioSettings.AUDIO_FORMAT_BITS_PER_SAMPLE);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
            mWavFile = wavFile;
        } else {
            throw new IllegalStateException("Filed init AudioTrack. " + mAudioSettings);
        }
    }

    /**
     * Safe to call repeatedly: each resource is released only if present and its field is then
     * nulled.
     */
    public void destroyPlayer() {
        if (mAudioTrack != null) {
            mAudioTrack.setPlaybackPositionUpdateListener(null);

            // stop() is only called on an initialized track that is not already stopped.
            if (mAudioTrack.getState() == AudioTrack.STATE_INITIALIZED
                    && mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED)
                mAudioTrack.stop();
            mAudioTrack.release();
            mAudioTrack = null;
        }
        if (mWavFile != null) {
            try {
                mWavFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mWavFile = null;
        }
    }


    /**
     * Any existing track is released first. Returns false if the player is still PLAYING, although
     * the new track is created either way.
     */
    public boolean createPlayer(final AudioSession session, final boolean saveToFile) {
        destroyPlayer();
        mSaveToFile = saveToFile;
        initAudioTrack(session);
        mAudioTrack.setPlaybackHeadPosition(0);
        mAudioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
        addedBuffersCount = 0;

        return isIdleState();
    }

    /**
     * Called once by runPlayer and then again for each periodic callback; does nothing unless
     * PLAYING.
     */
    public void loadNewAudioData() {
        if (!isPlayingState()) {
            return;
        }

        int extraLoopCount = 0;
        int loopCount = 0;

        ++mAudioCallbackRunCount;

        long startTime = System.currentTimeMillis();

        // Local copies keep the loop on the track and file read at entry even if the fields are
        // cleared during the loop.
        final AudioTrack audioTrack = mAudioTrack;
        final WavFile wavFile = mWavFile;

        if ((audioTrack != null) && (audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED)) {
            final int renderState = audioTrack.getState();
            if (App.getConfig().isShowAudioRenderCallbacks) {
                Log.i(TAG, "Run add audio data. Render state = " + renderState + " sample size in frames = " + mAudioSettings.sampleSizeInFrames + " sample size in bytes = " + mAudioSettings.sampleSizeInBytes);
            }
            // Drains buffers until the native side returns null or the state leaves PLAYING.
            while (isPlayingState()) {
                // The argument is the number of chunks queued but not yet played. For example,
                // with 10 chunks added, 3840 frames played and 480 frames per chunk, it is 10 - 8
                // = 2 (integer division).
                final byte[] buffer = getJniManager().GetAudioData(addedBuffersCount - audioTrack.getPlaybackHeadPosition() / mAudioSettings.sampleSizeInFrames);
                if (buffer == null)  //целиком все данные обработали
                    break;

                loopCount++;

                final int bytesCount = Numbers.byteArrayToInt(buffer);
                // The count must be positive, a whole number of samples, and must fit after the
                // header. For example, with 960-byte samples, 1920 in a 1924-byte buffer passes
                // and adds 2 chunks.
                boolean ok = (bytesCount > 0) && (bytesCount % mAudioSettings.sampleSizeInBytes == 0) && (bytesCount <= buffer.length - AUDIO_DATA_OFFSET);
                if (ok) {
                    addedBuffersCount += bytesCount / mAudioSettings.sampleSizeInBytes;

                    // The first accepted buffer starts a stopped track. A paused track is left
                    // paused. For any other play state, the loop moves to the next buffer without
                    // writing this one.
                    switch (audioTrack.getPlayState()) {
                        case AudioTrack.PLAYSTATE_STOPPED:
                            // playback was stopped meanwhile
                            if (!isPlayingState())
                                return;
                            audioTrack.play();
                            break;
                        case AudioTrack.PLAYSTATE_PAUSED:
                        case AudioTrack.PLAYSTATE_PLAYING:
                            break;
                        default:
                            continue;
                    }

                    if (App.getConfig().isShowAudioRenderCallbacks) {
                        Log.i(TAG, "add fo play " + bytesCount + " bytes. buffer size = " + buffer.length);
                    }
                    mLoadAudioDataCount++;

                    // The WAV copy gets the same bytes as the track, and a write error there does
                    // not stop playback.
                    if (wavFile != null) {
                        try {
                            wavFile.write(buffer, AUDIO_DATA_OFFSET, bytesCount);
                        } catch (IOException ignored) {
                        }
                    }

                    audioTrack.write(buffer, AUDIO_DATA_OFFSET, bytesCount);
                } else
                    throw new IllegalArgumentException("" + bytesCount);
            }
            if (App.getConfig().isShowAudioRenderCallbacks) {
                Log.i(TAG, "all available audio data loaded to render");
            }
        }
        mLoadAudioDataTime += System.currentTimeMillis() - startTime;

        // Statistics: one loop per call is expected; every extra buffer pulled in the same call is
        // added to mExtraLoopCount. For example, three buffers give 2 extra.
        if (loopCount == 1){  // ok
        } else {
            if (loopCount > 1  )
                extraLoopCount+=loopCount-1;
        }
        mExtraLoopCount += extraLoopCount;
        mLoopCount += loopCount;

        // Reached after every call that passed the PLAYING check and did not return from the
        // stopped case, including calls that loaded nothing.
        mOnPeriodicEventListener.onPeriodicNotification();
    }

    private JniMethodConvention getJniManager (){
        return App.getManagers().getAppLogic().getJniManager();
    }

    /**
     * Works only on API 24 and above; otherwise it returns false and leaves the session untouched.
     * The request arguments are not read; the values come from a temporary mono 16-bit track.
     */
    public static boolean checkAndSetParams(final AudioSession session, int reqSampleRate, int reqBufferSize) {
        boolean setParams = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            @SuppressWarnings("deprecation")
            final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
            @SuppressWarnings("deprecation")
            final int CHANNEL_CONFIG = AudioFormat.CHANNEL_OUT_MONO;
            int sampleRate = 0;
            int bufferSize = 0;
            AudioTrack test = null;
            try {
                {
                    sampleRate = 48000;
                    bufferSize = AudioTrack.getMinBufferSize(sampleRate, CHANNEL_CONFIG, AUDIO_FORMAT);
                    // The track is built with rate 0, and its actual rate is read back from
                    // getSampleRate once it has initialized.
                    test = new AudioTrack(session.getStream(), 0, CHANNEL_CONFIG, AUDIO_FORMAT, bufferSize, AudioTrack.MODE_STREAM);
                    if (test.getState() != AudioTrack.STATE_INITIALIZED) {
                        Log.e(TAG, "Can't create player");
                        bufferSize = 0;
                    } else {
                        sampleRate = test.getSampleRate();
                        // At 48000 Hz the track's own frame count is kept. At other rates, the
                        // track is resized to the minimum buffer for that rate, and the current
                        // size is kept if resizing returns an error.
                        if (sampleRate == 48000) {
                            bufferSize = test.getBufferSizeInFrames();
                        } else {
                            final int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, CHANNEL_CONFIG, AUDIO_FORMAT);
                            bufferSize = test.setBufferSizeInFrames(AudioSettings.getSamplesCountFromBufferSize(minBufferSize));
                            if (bufferSize < 0) {
                                Log.e(TAG, "Can't set new buffer size " + minBufferSize + " bytes");
                                bufferSize = test.getBufferSizeInFrames();
                            }
                        }
                        // Parameters are stored only when the test track initialized and nothing
                        // threw.
                        setParams = true;
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "Test player " + ex.getMessage());
            } finally {
                // The probe track is always released, whether it succeeded or threw.
                if (test != null)
                    test.release();
            }

            if (setParams) {
                session.setDevParams(sampleRate, bufferSize);
            }
        }
        return setParams;
    }

    /**
     * Requires a positive rate. A non-positive buffer size is replaced by the platform minimum for
     * mono 16-bit, converted to samples; an error from getMinBufferSize returns false without
     * touching the session.
     */
    public static boolean setParams(final AudioSession session, int reqSampleRate, int reqBufferSize) {
        {
            if (reqSampleRate <= 0) {
                throw new IllegalStateException("No samplerate");
            }

            if (reqBufferSize <= 0) {
                int bufferSize = AudioTrack.getMinBufferSize(reqSampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                if (bufferSize == AudioTrack.ERROR || bufferSize == AudioTrack.ERROR_BAD_VALUE) {
                    return false;
                } else {
                    reqBufferSize = AudioSettings.getSamplesCountFromBufferSize(bufferSize);
                }
            }

            if (reqSampleRate <= 0 || reqBufferSize <= 0) {
                Log.e(TAG, "Sample rate " + reqSampleRate + " samples " + reqBufferSize);
                return false;
            } else {
                session.setDevParams(reqSampleRate, reqBufferSize);
                return true;
            }
        }
    }
}
