/*
 * Contract for audio hardware control. It covers acquiring and releasing the capture and render
 * paths, requesting a player or recorder at a sample rate, muting, echo settings, engine type,
 * picking input and output devices, and starting and stopping the audio session. Changes to the
 * device list reach registered IDeviceListObserver instances. It extends IManagers, so
 * implementations follow that configure, start and stop lifecycle.
 */
package com.vc.interfaces;

import com.vc.data.enums.AudioEngineType;
import com.vc.data.struct.AudioTask;
import com.vc.hwlib.audio.AudioDeviceDescriptor;

import java.util.List;

public interface IAudioManager extends IManagers {

    interface IDeviceListObserver {

        /** removedDevId is -1 when none was removed, addedDevice null when none was added. */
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

    /**
     * Matched by removeDevListListener; observers added here receive onDeviceListChanged
     * callbacks.
     */
    void addDevListListener(IDeviceListObserver observer);

    void removeDevListListener(IDeviceListObserver observer);

    AudioDeviceDescriptor getDeviceByUuid(String uuid);

    /** direction: 0 input, 1 output. */
    AudioDeviceDescriptor getCurrentDevice(int direction);

    /** devId -1 switches to the next device. */
    void switchAudioOut(int devId);

    void switchAudioIn(int devId);

    void mutePlayer(boolean mute);

    void muteRecorder(boolean mute);

    /**
     * isPlayer picks which side is reported: true for the player, false for the recorder.
     */
    boolean getMuteState(boolean isPlayer);

    boolean isAudioHeadSetPresents();

    void runAudioTask(AudioTask task);

    void releaseAudioTask();

    /** direction: 0 input, 1 output. */
    List<AudioDeviceDescriptor> getAudioDevicesList(int direction);

    void reqReinitNativeAudio();
}
