/*
 * Derives packet and recorder buffer sizes for one sample rate, plus static helpers for output
 * stream, buffer sizes and engine choice. At 16000 Hz a packet is 160 frames, 320 bytes, and the
 * recorder buffer is the larger of the platform minimum and four packets, 1280 bytes.
 */
package com.vc.hwlib.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;

import com.vc.data.enums.AudioEngineType;
import com.vc.data.enums.AudioOutDevice;

/** PCM audio exchanged with the engine: mono, 16 bit, in 10 ms packets of sampleSizeInFrames frames (sampleSizeInBytes bytes). */
public class AudioSettings {
    public static final int CHANNEL_NUMBER = 1;
    public static final int AUDIO_FORMAT_BITS_PER_SAMPLE = 16;

    /**
     * 1 channel × 16 bits / 8 = 2 bytes per frame.
     */
    private static final int BYTES_PER_FRAME = CHANNEL_NUMBER * AUDIO_FORMAT_BITS_PER_SAMPLE / 8;
    private static final int PACKET_DURATION_MS = 10;
    private static final int PACKETS_IN_RECORDER_BUFFER = 4;
    private static final int DEFAULT_RECORDER_SAMPLE_RATE = 16000;

    public final int sampleRate;
    public final int sampleSizeInFrames;
    public final int sampleSizeInBytes;
    public final int audioRecorderBufferSizeInBytes;

    private AudioSettings(int sampleRate) {
        this.sampleRate = sampleRate;
        sampleSizeInFrames = getPacketSamplesCount(sampleRate);
        sampleSizeInBytes = getBufferSizeFromSamplesCount(sampleSizeInFrames);
        // getMinBufferSize returns a negative error code for an unsupported rate, in which case
        // max keeps the four-packet size.
        final int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecorderBufferSizeInBytes = Math.max(minBufferSize, sampleSizeInBytes * PACKETS_IN_RECORDER_BUFFER);
    }

    public static AudioSettings getSettingsForRate(int sampleRate) {
        return new AudioSettings(sampleRate);
    }

    public static int getAudioPlayerStream(AudioOutDevice device) {
        // Bluetooth headphones, HDMI, Miracast, line, aux and dock outputs play on the music
        // stream; every other device on the voice call stream.
        switch (device) {
            case BLUETOOTH_HEADPHONES:
            case TYPE_HDMI:
            case TYPE_MIRACAST:
            case TYPE_LINE_ANALOG:
            case TYPE_LINE_DIGITAL:
            case TYPE_AUX_LINE:
            case TYPE_DOCK:
                return AudioManager.STREAM_MUSIC;
            default:
                return AudioManager.STREAM_VOICE_CALL;
        }
    }

    /** Device buffer size in samples: one packet when unknown; whole packets for the Java engine, which moves whole packets. */
    public static int adjustSamplesCount(int sampleRate, int samplesCount, AudioEngineType engineType) {
        // Example at 48000 Hz (packet 480): 0 gives 480; 1000 stays 1000 for a native engine but
        // rounds up to 1440 for the Java engine; a rate below 100 Hz makes packet 0 and returns
        // the count unchanged.
        final int packet = getPacketSamplesCount(sampleRate);
        if (packet <= 0)
            return samplesCount;
        if (samplesCount <= 0)
            return packet;
        if (!engineType.isNative())
            return (samplesCount + packet - 1) / packet * packet;
        return samplesCount;
    }

    public static int getSamplesCountFromBufferSize(int bufferSizeInBytes) {
        // Integer division drops a trailing odd byte: 321 bytes give 160 samples.
        return bufferSizeInBytes / BYTES_PER_FRAME;
    }

    public static int getBufferSizeFromSamplesCount(int samplesCount) {
        return samplesCount * BYTES_PER_FRAME;
    }

    public static int getSampleRateDefaultRecorder() {
        return DEFAULT_RECORDER_SAMPLE_RATE;
    }

    public static AudioEngineType getDefaultEngineType() {
        // Falls back to the Java engine only when native audio is marked broken.
        return AudioConfig.getInstance().isNativeAudioBroken() ? AudioEngineType.java : AudioEngineType.opensl;
    }

    private static int getPacketSamplesCount(int sampleRate) {
        // Truncates: 22050 Hz gives 220 frames, not 220.5.
        return sampleRate * PACKET_DURATION_MS / 1000;
    }

    @Override
    public String toString() {
        return "AudioSettings: rate " + sampleRate + " packet " + sampleSizeInFrames + " frames / " + sampleSizeInBytes
                + " bytes, recorder buffer " + audioRecorderBufferSizeInBytes + " bytes";
    }
}
