package com.vc.interfaces;

import com.vc.data.enums.AudioEngineType;
import com.vc.data.struct.AudioTask;
import com.vc.hwlib.audio.AudioDeviceDescriptor;

import java.util.List;

/** Audio of a call: capture and playback for the engine, audio devices and routing, ringtones. */
public interface IAudioManager extends IManagers {

    /** Notified when an audio device is removed or added. */
    interface IDeviceListObserver {

        /**
         * @param removedDevId id of the removed device, or -1 when none was removed
         * @param addedDevice  the added device, or null when none was added
         */
        void onDeviceListChanged(int removedDevId, AudioDeviceDescriptor addedDevice);
    }

    int getOutputStream();

    void hardwareAudioCaptureAcquire();

    void hardwareAudioCaptureReleaseSync();

    void setEchoOffset(int value);

    void hardwareAudioRenderAcquire();

    void hardwareAudioRenderReleaseSync();

    void requestPlayer(int sampleRate);

    void requestRecorder(int sampleRate);

    void setFaceProximity(boolean isActive);

    int getRingerMode();

    boolean defineIfSilentModeSetting();

    void setEngineType(AudioEngineType engineType);

    AudioEngineType getEngineType();

    void setEchoCancellerMode(int mode);

    boolean isBuiltInEchoCancellation();

    void startAudioSession();

    void stopAudioSession();

    void addDevListListener(IDeviceListObserver observer);

    void removeDevListListener(IDeviceListObserver observer);

    AudioDeviceDescriptor getDeviceByUuid(String uuid);

    /** @param direction 0 input, 1 output */
    AudioDeviceDescriptor getCurrentDevice(int direction);

    /** @param devId the device to switch to, -1 for the next one */
    void switchAudioOut(int devId);

    void switchAudioIn(int devId);

    void mutePlayer(boolean mute);

    void muteRecorder(boolean mute);

    boolean getMuteState(boolean isPlayer);

    boolean isAudioHeadSetPresents();

    void runAudioTask(AudioTask task);

    void releaseAudioTask();

    /** @param direction 0 input, 1 output */
    List<AudioDeviceDescriptor> getAudioDevicesList(int direction);

    void reqReinitNativeAudio();
}
