/*
 * Answers every IPreferenceHolder query with a fixed value, and every setter, along with update,
 * discards its argument, so nothing written is ever read back. One shared instance is built lazily
 * through a nested holder class: its static field is initialized only when getInstance first
 * touches it, and the JVM's class initialization makes that creation happen once even under
 * concurrent first calls.
 */
package com.vc.security;

import com.vc.data.enums.AllowedVideoRecordingType;
import com.vc.data.enums.AudioEngineType;
import com.vc.data.enums.PreferredCoderType;
import com.vc.data.preference.PreferencesManager;
import com.vc.interfaces.IPreferenceHolder;

public class PreferenceHolderFake implements IPreferenceHolder {

	/**
	 * Declared to return the interface type, so callers see only IPreferenceHolder members.
	 */
	public static IPreferenceHolder getInstance() {
		return SingletonHolder.HOLDER_INSTANCE;
	}

	private static class SingletonHolder {
		/**
		 * Initialized during holder class initialization, which runs on the first getInstance call
		 * rather than when PreferenceHolderFake loads.
		 */
		public static final IPreferenceHolder HOLDER_INSTANCE = new PreferenceHolderFake();
	}

	@Override
	public int getDefaultBandwidthInput() {
		// Input and output report the same 512 in both the default and custom getters, so callers
		// get 512 whichever pair they read.
		return 512;
	}

	@Override
	public int getDafaultBandwidthOutput() {
		return 512;
	}

	@Override
	public void setDefaultBandwidthInput(int bandwidth) {

	}

	@Override
	public void setDefaultBandwidthOutput(int bandwidth) {

	}

	@Override
	public int getCustomBandwithInput() {
		return 512;
	}

	@Override
	public int getCustomBandwithOutput() {
		return 512;
	}

	@Override
	public void setCustomBandwithInput(int bandwidth) {

	}

	@Override
	public void setCustomBandwithOutput(int bandwidth) {

	}

	@Override
	public boolean isCustomBandwidth() {
		// Reported false even though the custom getters also return 512.
		return false;
	}

	@Override
	public void setCustomBandwidth(boolean custom) {

	}

	@Override
	public boolean isIgnoreNetworkStates() {
		return false;
	}

	@Override
	public void setIgnoreNetworkStates(boolean ignore) {

	}

	@Override
	public PreferredCoderType getPreferredEncoderType() {
		// Encoder and decoder both report H264, while the hardware H264 flags further down report
		// false.
		return PreferredCoderType.H264;
	}

	@Override
	public void setPreferedEncoderType(PreferredCoderType pcType) {
	}

	@Override
	public PreferredCoderType getPreferredDecoderType() {
		return PreferredCoderType.H264;
	}

	@Override
	public void setPreferedDecoderType(PreferredCoderType pcType) {
	}

	@Override
	public void setSaveReceivedAudio(boolean enabled) {

	}

	@Override
	public boolean isSaveReceivedAudio() {
		return false;
	}

	@Override
	public void setSaveMicrophoneAudio(boolean enabled) {

	}

	@Override
	public boolean isSaveMicrophoneAudio() {
		return false;
	}

	@Override
	public void setAudioEngineType(AudioEngineType audioEngineType) {

	}

	@Override
	public AudioEngineType getAudioEngineType() {
		return AudioEngineType.stub;
	}

	@Override
	public void setAntibandingParam(String param) {

	}

	@Override
	public String getAntibandingParam() {
		return "off";
	}

	@Override
	public int getEchoCancellationMode() {
		return 0;
	}

	@Override
	public void setEchoCancellationMode(int mode) {

	}

	@Override
	public void setPreferredCallType(String callType) {

	}

	@Override
	public String getPreferredCallType() {
		// Returns null, unlike the empty string from getNetworkUsagePolicy, so callers must handle
		// null here and in getUUID.
		return null;
	}

	@Override
	public void update(PreferencesManager pref) {

	}

	@Override
	public void setUUID(String uuid) {

	}

	@Override
	public String getUUID() {
		return null;
	}

	@Override
	public void setIgnoreProximitySensor(boolean enabled) {

	}

	@Override
	public boolean isIgnoreProximitySensor() {
		return false;
	}

	@Override
	public void setNetworkUsagePolicy(String netTypes) {

	}

	@Override
	public String getNetworkUsagePolicy() {
		// An empty string rather than null.
		return "";
	}

	@Override
	public void setAllowVideoRecordingType(AllowedVideoRecordingType recordingType) {

	}

	@Override
	public AllowedVideoRecordingType getAllowVideoRecordingType() {
		return AllowedVideoRecordingType.BY_REQUEST;
	}

	@Override
	public void setUseCameraSetDisplayOrientation(boolean enabled) {
	}

	@Override
	public boolean isUseCameraSetDisplayOrientation() {
		return false;
	}

	@Override
	public void setUseCardBoard(String backType) {
	}

	@Override
	public String isUseCardBoard() {
		// Returns the string "0" rather than a boolean, matching the String parameter taken by
		// setUseCardBoard.
		return "0";
	}

	@Override
	public boolean isUseHardwareEncoded_VP8() {
		// All four hardware VP8 and H264 encode and decode flags report false.
		return false;
	}

	@Override
	public void setHardwareEncoded_VP8(boolean enabled) {
	}

	@Override
	public boolean isUseHardwareDecoded_VP8() {
		return false;
	}

	@Override
	public void setUseHardwareDecoded_VP8(boolean enabled) {
	}

	@Override
	public boolean isUseHardwareEncoded_H264() {
		return false;
	}

	@Override
	public void setHardwareEncoded_H264(boolean enabled) {
	}

	@Override
	public boolean isUseHardwareDecoded_H264() {
		return false;
	}

	@Override
	public void setUseHardwareDecoded_H264(boolean enabled) {
	}

	@Override
	public boolean isUseBuzzDeliveryEffects() {
		return false;
	}

	@Override
	public void setUseBuzzDeliveryEffects(boolean enabled) {
	}

	@Override
	public boolean isBlockUnknownSourceMsg() {
		return false;
	}

	@Override
	public void setBlockUnknownSourceMsg(boolean enabled) {
	}

	@Override
	public boolean isBlockUnknownSourceCall() {
		return false;
	}

	@Override
	public void setBlockUnknownSourceCall(boolean enabled) {
	}
}
