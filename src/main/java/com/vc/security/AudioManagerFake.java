/*
 * Implements IAudioManager without touching any audio hardware: each void method does nothing and
 * each query returns a fixed value. No state is kept, so no call order matters and no call changes
 * a later result.
 */
package com.vc.security;

import android.media.AudioManager;

import com.vc.data.enums.AudioEngineType;
import com.vc.data.struct.AudioTask;
import com.vc.hwlib.audio.AudioDeviceDescriptor;
import com.vc.interfaces.IAudioManager;

import java.util.ArrayList;
import java.util.List;

public class AudioManagerFake implements IAudioManager
{
    @Override
    public void configureManager()
    {

    }

    @Override
    public void startManager()
    {

    }

    @Override
    public void stopManager()
    {

    }

    @Override
    public int getOutputStream()
    {
        // Fixed value on every call, whether or not configureManager or startManager ran first.
        return Integer.MIN_VALUE;
    }

    @Override
    public void hardwareAudioCaptureAcquire()
    {

    }

    @Override
    public void hardwareAudioCaptureReleaseSync()
    {

    }

    @Override
    public void setEchoOffset(int value)
    {

    }

    @Override
    public void hardwareAudioRenderAcquire()
    {

    }

    @Override
    public void hardwareAudioRenderReleaseSync()
    {

    }

    @Override
    public void requestPlayer(int force)
    {

    }

    @Override
    public void requestRecorder(int force)
    {

    }

    @Override
    public void setFaceProximity(boolean isActive)
    {
    }

    @Override
    public int getRingerMode()
    {
        // Uses the platform constant for normal ringer mode, so callers see the device as neither
        // silent nor vibrating.
        return AudioManager.RINGER_MODE_NORMAL;
    }

    @Override
    public boolean defineIfSilentModeSetting()
    {
        return false;
    }

    @Override
    public void setEngineType(AudioEngineType engineType)
    {

    }

    @Override
    public AudioEngineType getEngineType()
    {
        // Always stub, even after setEngineType, because the setter stores nothing.
        return AudioEngineType.stub;
    }

    @Override
    public void setEchoCancellerMode(int mode)
    {

    }

    @Override
    public boolean isBuiltInEchoCancellation()
    {
        return false;
    }

    @Override
    public void startAudioSession()
    {

    }

    @Override
    public void stopAudioSession()
    {

    }

    @Override
    public void addDevListListener(IDeviceListObserver o)
    {

    }

    @Override
    public void removeDevListListener(IDeviceListObserver o)
    {

    }

    @Override
    public AudioDeviceDescriptor getDeviceByUuid(String id)
    {
        // Null for any id, so callers must handle a missing descriptor.
        return null;
    }

    @Override
    public AudioDeviceDescriptor getCurrentDevice(final int type)
    {
        // Null for every type as well, since no device is ever selected.
        return null;
    }

    @Override
    public void switchAudioOut(int id)
    {

    }

    @Override
    public void switchAudioIn(int id)
    {

    }

    @Override
    public void mutePlayer(boolean mute)
    {

    }

    @Override
    public void muteRecorder(boolean mute)
    {

    }

    @Override
    public boolean getMuteState(boolean isPlayer)
    {
        // False for both player and recorder, even after mutePlayer(true) or muteRecorder(true),
        // since mute calls are ignored.
        return false;
    }

    @Override
    public boolean isAudioHeadSetPresents()
    {
        return false;
    }

    @Override
    public void runAudioTask(AudioTask task)
    {

    }

    @Override
    public List<AudioDeviceDescriptor> getAudioDevicesList(int type)
    {
        // A fresh empty list on each call, so a caller that adds to it does not change what later
        // calls return.
        return new ArrayList<>();
    }

    @Override
    public void reqReinitNativeAudio()
    {
    }

    @Override
    public void releaseAudioTask()
    {
    }

}
