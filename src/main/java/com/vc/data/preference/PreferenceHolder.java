/*
 * Keeps an in-memory copy of call, audio, video and network settings, with each value in its own
 * atomic holder so that threads can read and write single values without locking. update copies
 * almost every value from a PreferencesManager in one pass. After that, the get and set pairs read
 * or overwrite one held value at a time, and the setters change only this copy, not the manager.
 * The default bandwidth pair is never filled by update, so it changes only through its setters.
 * The preferred call type getter stores a fallback the first time it finds no value.
 */
package com.vc.data.preference;

import android.util.Log;

import com.vc.data.enums.AllowShowVideoTypes;
import com.vc.data.enums.AllowedVideoRecordingType;
import com.vc.data.enums.AudioEngineType;
import com.vc.data.enums.PreferredCoderType;
import com.vc.interfaces.IPreferenceHolder;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Each field is a separate atomic, so reads are not grouped: a reader running during update can
 * see some values already refreshed and others still old.
 */
public class PreferenceHolder implements IPreferenceHolder
{
    private final AtomicBoolean mBlockUnknownSourceCallHolder = new AtomicBoolean();
    private final AtomicBoolean mBlockUnknownSourceMsgHolder = new AtomicBoolean();

    private final AtomicBoolean mUseBuzzDeliveryEffectsHolder = new AtomicBoolean();
    private final AtomicBoolean mUseCameraSetDisplayOrientation = new AtomicBoolean();
    private final AtomicBoolean mSaveReceivedAudio = new AtomicBoolean();
    private final AtomicBoolean mSaveMicrophoneAudio = new AtomicBoolean();

    /**
     * Raw int passed through unchanged; it is 0 until update or the setter runs.
     */
    private final AtomicInteger m_echoCancellerMode = new AtomicInteger();
    /**
     * Starts as opensl, so callers get a non-null engine type even before the first update.
     */
    private final AtomicReference<AudioEngineType> m_audioEngineType = new AtomicReference<AudioEngineType>(AudioEngineType.opensl);
    /**
     * Only the on/off flag. The input and output numbers below are filled by update from the
     * manager's current bandwidth, whatever this flag says.
     */
    private final AtomicBoolean mCustomBandwith = new AtomicBoolean();
    private final AtomicInteger mCustomBandwidthInput = new AtomicInteger();
    private final AtomicInteger mCustomBandwidthOutput = new AtomicInteger();
    /**
     * Neither default bandwidth value is touched by update, so both stay 0 until their setters are
     * called.
     */
    private final AtomicInteger mDefaultBandwidthInput = new AtomicInteger();
    private final AtomicInteger mDefaultBandwidthOutput = new AtomicInteger();

    /**
     * Null until update or setUUID stores a value.
     */
    private final AtomicReference<String> mUUID = new AtomicReference<String>();

    /**
     * Defaults to BY_REQUEST until update supplies the manager's policy.
     */
    private final AtomicReference<AllowedVideoRecordingType> mAllowVideoRecording = new AtomicReference<AllowedVideoRecordingType>(
            AllowedVideoRecordingType.BY_REQUEST);
    /**
     * Starts as an empty string rather than null.
     */
    private final AtomicReference<String> mNetworkUsagePolicy = new AtomicReference<String>("");
    private final AtomicBoolean mSuppressDirectConnection = new AtomicBoolean(false);
    /**
     * Both coder types default to H264 until update replaces them.
     */
    private final AtomicReference<PreferredCoderType> mPreferredEncoderType = new AtomicReference<PreferredCoderType>(PreferredCoderType.H264);
    private final AtomicReference<PreferredCoderType> mPreferredDecoderType = new AtomicReference<PreferredCoderType>(PreferredCoderType.H264);

    private final AtomicBoolean mIgnoreProximitySensor = new AtomicBoolean();
    /**
     * Held as a String, not a boolean, even though its getter is named isUseCardBoard.
     */
    private final AtomicReference<String> mUseCardBoard = new AtomicReference<String>("");

    /**
     * Null until update or the setter runs.
     */
    private final AtomicReference<String> mAntibandingParam = new AtomicReference<String>();

    private final AtomicBoolean mUseHardwareEncoded_VP8 = new AtomicBoolean(false);
    private final AtomicBoolean mUseHardwareEncoded_H264 = new AtomicBoolean(false);
    private final AtomicBoolean mUseHardwareDecoded_VP8 = new AtomicBoolean(false);
    private final AtomicBoolean mUseHardwareDecoded_H264 = new AtomicBoolean(false);
    private final AtomicBoolean mIgnoreNetworkStates = new AtomicBoolean(false);

    /**
     * Holds the preferred call type string. It starts null, and getPreferredCallType swaps null
     * for the ASK value.
     */
    private final AtomicReference<String> mAllowShowVideo = new AtomicReference<String>();

    @Override
    public void update(final PreferencesManager preferenceManager)
    {
        // All values are read into locals before any holder is written. If a manager call throws
        // during this reading phase, every holder keeps its previous value.
        boolean blockUnknownSourceCall = preferenceManager.isBlockUnknownSourceCall();
        boolean blockUnknownSourceMsg = preferenceManager.isBlockUnknownSourceMsg();
        boolean useBuzzDeliveryEffects = preferenceManager.isUseBuzzDeliveryEffects();
        boolean useCameraSetDisplayOrientation = preferenceManager.isUseCameraSetDisplayOrientation();
        boolean saveReceivedAudio = preferenceManager.isSaveReceivedAudio();
        boolean saveMicrophoneAudio = preferenceManager.isSaveMicrophoneAudio();
        final AllowedVideoRecordingType allowVideoRecordingPolicyEnumVal = preferenceManager.getAllowVideoRecordingPolicyEnumVal();
        final String networkUsagePolicy = preferenceManager.getNetworkUsagePolicy();
        boolean directConnectionState = preferenceManager.getDirectConnectionState();
        int echoCancellerMode = preferenceManager.getEchoCancellerMode();
        AudioEngineType audioEngineTypeEnumValue = preferenceManager.getAudioEngineTypeEnumValue();
        // The manager's current bandwidth goes into the custom input and output holders, not the
        // default ones.
        int currentInputBandwidth = preferenceManager.getCurrentInputBandwidth();
        int currentOutputBandwidth = preferenceManager.getCurrentOutputBandwidth();
        boolean useCustomBandwidth = preferenceManager.isUseCustomBandwidth();
        final String uuid = preferenceManager.getUUID();

        final PreferredCoderType preferredEncodedEnumValue = preferenceManager.getPreferredEncodedEnumValue();
        final PreferredCoderType preferredDecoderEnumValue = preferenceManager.getPreferredDecoderEnumValue();

        final boolean ignoreProximitySensor = preferenceManager.isIgnoreProximitySensor();
        final String useCardBoard = preferenceManager.isUseCardBoard();

        final String antibandingParam = preferenceManager.getAntibandingParam();

        final boolean useHardwareEncoded_VP8 = preferenceManager.isUseHardwareEncoded_VP8();

        final boolean useHardwareEncoded_H264 = preferenceManager.isUseHardwareEncoded_H264();

        final boolean useHardwareDecoded_VP8 = preferenceManager.isUseHardwareDecoded_VP8();

        final boolean useHardwareDecoded_H264 = preferenceManager.isUseHardwareDecoded_H264();

        // The call type is read here but stored last, in mAllowShowVideo.
        String preferredCallType = preferenceManager.getPreferredCallType();

        // The stores follow. Each set is independent, so the order only affects what a concurrent
        // reader can see partway through.
        mCustomBandwidthInput.set(currentInputBandwidth);
        mCustomBandwidthOutput.set(currentOutputBandwidth);
        m_echoCancellerMode.set(echoCancellerMode);
        m_audioEngineType.set(audioEngineTypeEnumValue);
        mBlockUnknownSourceCallHolder.set(blockUnknownSourceCall);
        mBlockUnknownSourceMsgHolder.set(blockUnknownSourceMsg);
        mUseBuzzDeliveryEffectsHolder.set(useBuzzDeliveryEffects);
        mUseCameraSetDisplayOrientation.set(useCameraSetDisplayOrientation);
        mSaveReceivedAudio.set(saveReceivedAudio);
        mSaveMicrophoneAudio.set(saveMicrophoneAudio);
        mAllowVideoRecording.set(allowVideoRecordingPolicyEnumVal);
        mNetworkUsagePolicy.set(networkUsagePolicy);
        // Whatever getDirectConnectionState returns is stored as is in this holder.
        mSuppressDirectConnection.set(directConnectionState);
        mCustomBandwith.set(useCustomBandwidth);
        mUUID.set(uuid);
        mPreferredEncoderType.set(preferredEncodedEnumValue);
        mPreferredDecoderType.set(preferredDecoderEnumValue);
        mIgnoreProximitySensor.set(ignoreProximitySensor);
        mUseCardBoard.set(useCardBoard);
        mAntibandingParam.set(antibandingParam);
        mUseHardwareEncoded_VP8.set(useHardwareEncoded_VP8);
        mUseHardwareEncoded_H264.set(useHardwareEncoded_H264);
        mUseHardwareDecoded_VP8.set(useHardwareDecoded_VP8);
        mUseHardwareDecoded_H264.set(useHardwareDecoded_H264);

        // This value is read from the manager at store time, after the earlier holders are already
        // written. A throw here leaves those earlier writes in place.
        mIgnoreNetworkStates.set(preferenceManager.isIgnoreNetworkStates());

        // A null from the manager is stored as null and only replaced with ASK on the next
        // getPreferredCallType call.
        mAllowShowVideo.set(preferredCallType);
    }

    @Override
    public boolean isBlockUnknownSourceCall()
    {
        return mBlockUnknownSourceCallHolder.get();
    }

    @Override
    public void setBlockUnknownSourceCall(boolean value)
    {
        mBlockUnknownSourceCallHolder.set(value);
    }

    @Override
    public boolean isBlockUnknownSourceMsg()
    {
        return mBlockUnknownSourceMsgHolder.get();
    }

    @Override
    public void setBlockUnknownSourceMsg(boolean value)
    {
        mBlockUnknownSourceMsgHolder.set(value);
    }

    @Override
    public boolean isUseBuzzDeliveryEffects()
    {
        return mUseBuzzDeliveryEffectsHolder.get();
    }

    @Override
    public void setUseBuzzDeliveryEffects(boolean value)
    {
        mUseBuzzDeliveryEffectsHolder.set(value);
    }

    @Override
    public boolean isUseCameraSetDisplayOrientation()
    {
        return mUseCameraSetDisplayOrientation.get();
    }

    @Override
    public void setUseCameraSetDisplayOrientation(boolean value)
    {
        mUseCameraSetDisplayOrientation.set(value);
    }

    /**
     * Returns BY_REQUEST before any update, or the last value stored by update or the setter.
     */
    @Override
    public AllowedVideoRecordingType getAllowVideoRecordingType()
    {
        return mAllowVideoRecording.get();
    }

    @Override
    public void setAllowVideoRecordingType(AllowedVideoRecordingType type)
    {
        mAllowVideoRecording.set(type);
    }

    @Override
    public boolean isSaveReceivedAudio()
    {
        return mSaveReceivedAudio.get();
    }

    @Override
    public void setSaveReceivedAudio(boolean value)
    {
        mSaveReceivedAudio.set(value);
    }

    @Override
    public boolean isSaveMicrophoneAudio()
    {
        return mSaveMicrophoneAudio.get();
    }

    @Override
    public void setSaveMicrophoneAudio(boolean value)
    {
        mSaveMicrophoneAudio.set(value);
    }

    @Override
    public String getNetworkUsagePolicy()
    {
        return mNetworkUsagePolicy.get();
    }

    @Override
    public void setNetworkUsagePolicy(String value)
    {
        mNetworkUsagePolicy.set(value);
    }

    /**
     * Returns the value update took from getEchoCancellerMode, unless setEchoCancellationMode has
     * replaced it since.
     */
    @Override
    public int getEchoCancellationMode()
    {
        return m_echoCancellerMode.get();
    }

    @Override
    public void setEchoCancellationMode(int value)
    {
        m_echoCancellerMode.set(value);
    }

    @Override
    public AudioEngineType getAudioEngineType()
    {
        return m_audioEngineType.get();
    }

    @Override
    public void setAudioEngineType(AudioEngineType type)
    {
        m_audioEngineType.set(type);
    }

    @Override
    public boolean isCustomBandwidth()
    {
        return mCustomBandwith.get();
    }

    @Override
    public void setCustomBandwidth(boolean value)
    {
        mCustomBandwith.set(value);
    }

    /**
     * After update this is the manager's current input bandwidth. A later setter call overrides it
     * until the next update.
     */
    @Override
    public int getCustomBandwithInput()
    {
        return mCustomBandwidthInput.get();
    }

    @Override
    public void setCustomBandwithInput(int value)
    {
        mCustomBandwidthInput.set(value);
    }

    /**
     * Follows the same path as the input value, using the manager's current output bandwidth.
     */
    @Override
    public int getCustomBandwithOutput()
    {
        return mCustomBandwidthOutput.get();
    }

    @Override
    public void setCustomBandwithOutput(int value)
    {
        mCustomBandwidthOutput.set(value);
    }

    @Override
    public int getDefaultBandwidthInput()
    {
        return mDefaultBandwidthInput.get();
    }

    @Override
    public void setDefaultBandwidthInput(int value)
    {
        mDefaultBandwidthInput.set(value);
    }

    /**
     * Returns 0 until setDefaultBandwidthOutput is called, because update never writes this
     * holder.
     */
    @Override
    public int getDafaultBandwidthOutput()
    {
        return mDefaultBandwidthOutput.get();
    }

    @Override
    public void setDefaultBandwidthOutput(int value)
    {
        mDefaultBandwidthOutput.set(value);
    }

    /**
     * May return null if neither update nor setUUID has run.
     */
    @Override
    public String getUUID()
    {
        return mUUID.get();
    }

    @Override
    public void setUUID(String value)
    {
        mUUID.set(value);
    }

    @Override
    public PreferredCoderType getPreferredEncoderType()
    {
        return mPreferredEncoderType.get();
    }

    @Override
    public void setPreferedEncoderType(PreferredCoderType type)
    {
        mPreferredEncoderType.set(type);
    }

    @Override
    public PreferredCoderType getPreferredDecoderType()
    {
        return mPreferredDecoderType.get();
    }

    @Override
    public void setPreferedDecoderType(PreferredCoderType type)
    {
        mPreferredDecoderType.set(type);
    }

    @Override
    public boolean isIgnoreProximitySensor()
    {
        return mIgnoreProximitySensor.get();
    }

    @Override
    public void setIgnoreProximitySensor(boolean value)
    {
        mIgnoreProximitySensor.set(value);
    }

    /**
     * Returns the held string, which is an empty string before the first update.
     */
    @Override
    public String isUseCardBoard()
    {
        return mUseCardBoard.get();
    }

    @Override
    public void setUseCardBoard(String value)
    {
        mUseCardBoard.set(value);
    }

    @Override
    public String getAntibandingParam()
    {
        return mAntibandingParam.get();
    }

    @Override
    public void setAntibandingParam(String value)
    {
        mAntibandingParam.set(value);
    }

    @Override
    public boolean isUseHardwareEncoded_VP8()
    {
        return mUseHardwareEncoded_VP8.get();
    }

    @Override
    public boolean isUseHardwareEncoded_H264()
    {
        return mUseHardwareEncoded_H264.get();
    }

    @Override
    public boolean isUseHardwareDecoded_VP8()
    {
        return mUseHardwareDecoded_VP8.get();
    }

    @Override
    public boolean isUseHardwareDecoded_H264()
    {
        return mUseHardwareDecoded_H264.get();
    }

    /**
     * The hardware coder setters write the same four holders that update fills, so a value set
     * here lasts only until the next update.
     */
    @Override
    public void setHardwareEncoded_VP8(boolean value)
    {
        mUseHardwareEncoded_VP8.set(value);
    }

    @Override
    public void setHardwareEncoded_H264(boolean value)
    {
        mUseHardwareEncoded_H264.set(value);
    }

    @Override
    public void setUseHardwareDecoded_VP8(boolean value)
    {
        mUseHardwareDecoded_VP8.set(value);
    }

    @Override
    public void setUseHardwareDecoded_H264(boolean value)
    {
        mUseHardwareDecoded_H264.set(value);
    }

    @Override
    public boolean isIgnoreNetworkStates()
    {
        return mIgnoreNetworkStates.get();
    }

    @Override
    public void setIgnoreNetworkStates(boolean value)
    {
        mIgnoreNetworkStates.set(value);
    }

    /**
     * On the first call before any update, this logs "GetCallType null", stores ASK through the
     * setter (which logs again), and returns that ASK string. Later calls find a value and return
     * it without storing anything. The value is read a third time for the return, so it reflects
     * anything stored just before.
     */
    @Override
    public String getPreferredCallType()
    {
        Log.i("PrefHolder", "GetCallType " + mAllowShowVideo.get());
        if (mAllowShowVideo.get() == null)
            setPreferredCallType(AllowShowVideoTypes.ASK.toString());
        return mAllowShowVideo.get();
    }

    @Override
    public void setPreferredCallType(String value)
    {
        // Only calls through this setter are logged; update writes mAllowShowVideo directly and
        // produces no log line.
        Log.i("PrefHolder", "SetCallType " + value);
        mAllowShowVideo.set(value);
    }
}
