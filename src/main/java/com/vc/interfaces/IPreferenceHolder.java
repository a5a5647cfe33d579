/*
 * Typed getter and setter pairs over settings: blocking unknown calls and messages, buzz effects,
 * camera orientation, video recording, saved audio, network policy, echo cancellation, audio
 * engine, bandwidth, UUID, preferred coders, proximity sensor, the cardboard and antibanding
 * strings, hardware codec flags and preferred call type. update is the one method that takes a
 * PreferencesManager. Unlike most manager contracts here, it does not extend IManagers.
 */
package com.vc.interfaces;

import com.vc.data.enums.AllowedVideoRecordingType;
import com.vc.data.enums.AudioEngineType;
import com.vc.data.enums.PreferredCoderType;
import com.vc.data.preference.PreferencesManager;

public interface IPreferenceHolder {

    void update(PreferencesManager preferencesManager);

    boolean isBlockUnknownSourceCall();

    void setBlockUnknownSourceCall(boolean value);

    boolean isBlockUnknownSourceMsg();

    void setBlockUnknownSourceMsg(boolean value);

    boolean isUseBuzzDeliveryEffects();

    void setUseBuzzDeliveryEffects(boolean value);

    boolean isUseCameraSetDisplayOrientation();

    void setUseCameraSetDisplayOrientation(boolean value);

    AllowedVideoRecordingType getAllowVideoRecordingType();

    void setAllowVideoRecordingType(AllowedVideoRecordingType type);

    boolean isSaveReceivedAudio();

    void setSaveReceivedAudio(boolean value);

    boolean isSaveMicrophoneAudio();

    void setSaveMicrophoneAudio(boolean value);

    String getNetworkUsagePolicy();

    void setNetworkUsagePolicy(String value);

    int getEchoCancellationMode();

    void setEchoCancellationMode(int value);

    AudioEngineType getAudioEngineType();

    void setAudioEngineType(AudioEngineType type);

    boolean isCustomBandwidth();

    void setCustomBandwidth(boolean value);

    int getCustomBandwithInput();

    void setCustomBandwithInput(int value);

    int getCustomBandwithOutput();

    void setCustomBandwithOutput(int value);

    int getDefaultBandwidthInput();

    void setDefaultBandwidthInput(int value);

    int getDafaultBandwidthOutput();

    void setDefaultBandwidthOutput(int value);

    String getUUID();

    void setUUID(String value);

    PreferredCoderType getPreferredEncoderType();

    /**
     * The setter spells Prefered with a single r, unlike the getter, so search for both spellings
     * when tracing this value.
     */
    void setPreferedEncoderType(PreferredCoderType type);

    PreferredCoderType getPreferredDecoderType();

    void setPreferedDecoderType(PreferredCoderType type);

    boolean isIgnoreProximitySensor();

    void setIgnoreProximitySensor(boolean value);

    /**
     * isUseCardBoard returns a String, not a boolean, despite its is prefix; setUseCardBoard takes
     * a String to match.
     */
    String isUseCardBoard();

    void setUseCardBoard(String value);

    String getAntibandingParam();

    void setAntibandingParam(String value);

    boolean isUseHardwareEncoded_VP8();

    boolean isUseHardwareEncoded_H264();

    boolean isUseHardwareDecoded_VP8();

    boolean isUseHardwareDecoded_H264();

    /**
     * The encoder setters are named setHardwareEncoded_* while the decoder setters keep the Use
     * prefix as setUseHardwareDecoded_*.
     */
    void setHardwareEncoded_VP8(boolean value);

    void setHardwareEncoded_H264(boolean value);

    void setUseHardwareDecoded_VP8(boolean value);

    void setUseHardwareDecoded_H264(boolean value);

    boolean isIgnoreNetworkStates();

    void setIgnoreNetworkStates(boolean value);

    String getPreferredCallType();

    void setPreferredCallType(String value);
}
