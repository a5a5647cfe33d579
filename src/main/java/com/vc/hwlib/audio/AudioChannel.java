/*
 * Base class for an audio engine component that tracks a lifecycle state (NOTEXIST, CREATED,
 * RUNNING) and at most one pending request (NONE, REQCREATE, REQSTART). Subclasses implement
 * create, destroy, start and stop, and report the outcomes through onCreate, onDestroy, onStart
 * and onStop, which move the state and clear matching requests. The mute flag is kept here and
 * pushed to the subclass through setMuteState, either at once while running or when a start
 * succeeds. An optional AudioRouting object lets subclasses choose a preferred device.
 */
package com.vc.hwlib.audio;

import android.media.AudioDeviceInfo;
import android.media.AudioRouting;
import android.util.Log;

public abstract class AudioChannel {

    protected enum EngineStateEnum {
        /**
         * Uninitialized or destroyed; requires reinitialization prior to creation.
         */
        NOTEXIST,

        /**
         * Created, but not started
         */
        CREATED,

        /**
         * Started processing
         */
        RUNNING,
    }

    /**
     * Requests for the engine component.
     */
    protected enum RequestStateEnum {
        /**
         * NONE means nothing is pending; requestCreate sets REQCREATE only when nothing is pending
         * and no engine exists, while requestStart always sets REQSTART.
         */
        NONE,
        REQCREATE,
        REQSTART
    }

    protected EngineStateEnum m_state = EngineStateEnum.NOTEXIST;
    protected RequestStateEnum m_pendingRequest = RequestStateEnum.NONE;
    /**
     * Zero or a negative value means unset, in which case getInitialSamplerate returns
     * getDefaultSamplerate.
     */
    protected int m_initialSamplerate = 0;

    protected boolean m_muted = false;
    /**
     * Set by onCreate together with m_saveToFile, so checkRestart can recreate the engine with the
     * same arguments.
     */
    protected AudioSession m_session = null;
    protected boolean m_saveToFile;

    /**
     * Held as Object and checked with instanceof in setRoutingObject; it is null when unset or
     * when the given object is not an AudioRouting.
     */
    private Object m_audioRouting = null;
    private final static String TAG = "AudioChannel";


    protected abstract int getDefaultSamplerate();
    protected abstract void setMuteState(boolean mute);


    public abstract boolean create(AudioSession session, boolean saveToFile);
    public abstract void destroy();

    public abstract boolean start();
    public abstract void stop();

    /**
     * Checks current state and restarts the component if necessary
     * @return true on success false on errors with no service running
     */
    public final boolean checkRestart() {
        if (isExists()) {
            // The running flag and creation arguments are read before destroy, because onDestroy
            // clears m_session.
            boolean isRun = isRunning();
            AudioSession s = m_session;
            boolean save = m_saveToFile;
            destroy();
            // Marks the create as pending while create runs; onCreate clears REQCREATE once it
            // succeeds.
            requestCreate();
            boolean r = create(s, save);
            if (isRun) {
                // Set only after create returns, because onCreate would otherwise leave REQSTART
                // pending rather than clear it; onStart clears it on success.
                requestStart();
            }
            // Start is attempted only if the engine was running and the recreate succeeded, e.g. a
            // running engine whose start fails yields false.
            if (r && isRun)
                r = start();
            return r;
        }
        return false;
    }

    /**
     * Clears pending requests.
     */
    public final void clearRequests() {
        m_pendingRequest = RequestStateEnum.NONE;
    }

    public final int getInitialSamplerate() {
        // For example, after setInitialSamplerate(-1) or with the initial value 0, the subclass
        // default is used.
        return m_initialSamplerate <= 0 ? getDefaultSamplerate() : m_initialSamplerate;
    }

    public final boolean isCreatePending() {
        switch (m_pendingRequest) {
        case REQSTART:
            return !isExists(); // creates automatically in start process
        case REQCREATE:
            return true;
        default:
            return false;
        }
    }

    public final boolean isExists() {
        return m_state != EngineStateEnum.NOTEXIST;
    }

    public final boolean isMuted() {
        return m_muted;
    }

    public final boolean isRunning() {
        return m_state == EngineStateEnum.RUNNING;
    }

    public final boolean isStartPending() {
        return m_pendingRequest == RequestStateEnum.REQSTART;
    }

    protected final void onCreate(AudioSession session, boolean saveToFile) {
        m_session = session;
        m_saveToFile = saveToFile;
        m_state = EngineStateEnum.CREATED;
        // Only REQCREATE is cleared here, so a pending REQSTART survives creation until a start
        // succeeds.
        if (m_pendingRequest == RequestStateEnum.REQCREATE)
            m_pendingRequest = RequestStateEnum.NONE;
    }

    protected final void onDestroy() {
        m_audioRouting = null;

        m_state = EngineStateEnum.NOTEXIST;
        m_pendingRequest = RequestStateEnum.NONE;
        m_session = null;
    }

    protected final void onStart(boolean r) {
        // A failed start leaves both the state and the pending request unchanged, so a REQSTART
        // stays pending.
        if (r) {
            m_state = EngineStateEnum.RUNNING;
            // Applies the stored mute flag, which may have changed while the engine was not
            // running.
            m_pendingRequest = RequestStateEnum.NONE;
            //set mute state
            setMuteState(isMuted());
        }
    }

    protected final void onStop() {
        // Stopping leaves the pending request untouched.
        m_state = EngineStateEnum.CREATED;
    }

    public final void requestCreate() {
        // Never replaces a pending REQSTART with REQCREATE and never requests creation of an
        // engine that already exists.
        if (m_pendingRequest == RequestStateEnum.NONE && !isExists())
            m_pendingRequest = RequestStateEnum.REQCREATE;
    }

    public final void requestStart() {
        m_pendingRequest = RequestStateEnum.REQSTART;
    }

    public final void setInitialSamplerate(int sampleRate) {
        m_initialSamplerate = sampleRate;
    }

    public final void updateMuteState(boolean mute) {
        // Only a real change is acted on, so repeating the same value does not call setMuteState.
        if (m_muted != mute) {
            m_muted = mute;

            //when not running, the state is applied at start
            if (isRunning())
                setMuteState(mute);
        }
    }

    protected final void setRoutingObject(Object audioRouting) {
        //check if this is an AudioRouting (for backward compatibility on old devices)
        m_audioRouting = audioRouting instanceof AudioRouting ? audioRouting : null;
    }

    protected final AudioRouting getRoutingObject() {
        return (AudioRouting) m_audioRouting;
    }

    protected final AudioDeviceInfo getRoutedDevice() {
        AudioRouting r = getRoutingObject();
        return r != null ? r.getRoutedDevice() : null;
    }

    protected final void clearRoutingObject() {
        m_audioRouting = null;
    }

    protected final String devInfoStr(AudioDeviceInfo i) {
    	return "";
    }
    
    /**
     * Returns true only when a routing object is set and setPreferredDevice reports success; the
     * preferred device is read back so the log shows what the routing object now holds.
     */
    protected final boolean setAudioRouting(AudioDeviceInfo dev) {
        AudioRouting r = getRoutingObject();
        if (r != null) {
            boolean isSet = r.setPreferredDevice(dev);
            AudioDeviceInfo res = r.getPreferredDevice();
                      
            if (isSet) {
            	
            	Log.i(TAG, "Successfully set routing to "+ devInfoStr(res) +" routing object "+ r);            	
                return true;
            }
            else {
            	Log.e(TAG, "Can't set audio routing to "+ devInfoStr(dev) +" routing object "+ r +"; current "+ res);
            }
           
        }
            
        return false;
    }

}
