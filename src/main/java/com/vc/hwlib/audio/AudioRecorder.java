/*
 * Drives the capture side of an audio channel through a native engine reached via the app's JNI
 * manager, passing false as the first argument on every engine call. create initialises the engine
 * from the session's device input parameters and, on Android N or later, attaches the engine's
 * routing object. start then applies action 1, stop applies action 2, and destroy stops, clears
 * routing and switches the engine off. For non-native engine types a Java recorder is started and
 * stopped alongside the engine, while the base class callbacks onCreate, onStart, onStop and
 * onDestroy track the state.
 */
package com.vc.hwlib.audio;

import android.media.AudioDeviceInfo;
import android.os.Build;
import android.util.Log;

import com.vc.app.App;
import com.vc.data.enums.AudioEngineType;

public class AudioRecorder extends AudioChannel {
    private static final String TAG = AudioRecorder.class.getSimpleName();
    /**
     * Debug logging flag, read once from the app config when the class loads.
     */
    private static final boolean PRINT_LOG = App.getConfig().isDebug;

    /**
     * Created lazily in create, only for non-native engine types, and kept across destroy so later
     * creates reuse it; start and stop dereference it only on the non-native path.
     */
    private AudioRecorderJava m_javaAudioRecorder = null;

    @Override
    public boolean create(AudioSession session, boolean saveToFile) {
        // A second create before destroy is a programming error, so it throws rather than
        // returning false.
        if (isExists()) {
            throw new IllegalStateException("Nested start recorder");
        }

        final AudioEngineType audioEngineType = session.getEngineType();

        if (!audioEngineType.isNative() && (m_javaAudioRecorder == null)) {
            m_javaAudioRecorder = new AudioRecorderJava();
        }

        final AudioDeviceDescriptor devDesc = session.device();
        final AudioDeviceDescriptor.DevParams params = devDesc.getInParams();
        boolean error = !App.getManagers().getAppLogic().getJniManager().InitAudioEngine(
                false,
                audioEngineType,
                params.getSystemId(),
                devDesc.getTypeIn().toInt(),
                session.getStream(),
                params.sampleRate,
                params.bufferSizeInSamples,
                session.getBufferedSamplesPreset());

        // Routing is attached only when init succeeded on N or later; on failure create returns
        // false without calling onCreate.
        if ((Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) && (!error)) {
            final Object routingObj = App.getManagers().getAppLogic().getJniManager().GetAudioRoutingObject(false);
            setRoutingObject(routingObj);
            setAudioRouting(devDesc.getInParams().getSysParams());
        }

        if (PRINT_LOG) Log.i(TAG, "Create recorder for " + session + ". Success: " + !error);
        if (error)
            return false;

        onCreate(session, saveToFile);

        return true;
    }

    @Override
    public void destroy() {
        if (isExists()) {
            stop();

            clearRoutingObject();

            final AudioEngineType audioEngineType = m_session.getEngineType();
            audioEngineType.isNative();

            final AudioDeviceDescriptor devDesc = m_session.device();
            App.getManagers().getAppLogic().getJniManager().SwitchOffAudioEngine(
                    false,
                    audioEngineType,
                    devDesc.getInParams().getSystemId(),
                    devDesc.getTypeIn().toInt());

            if (PRINT_LOG) Log.i(TAG, "Recorder destroyed for " + m_session);

            onDestroy();
        }
    }

    @Override
    public boolean start() {
        // Any state other than CREATED throws, so start must follow a successful create.
        if (m_state != EngineStateEnum.CREATED)
            throw new IllegalStateException("Recorder state " + m_state);

        // For non-native engines the Java recorder starts with the input device's sample rate
        // before the engine action is applied.
        if (!m_session.getEngineType().isNative()) {
            m_javaAudioRecorder.startRecord(m_saveToFile, m_session.device().getInParams().sampleRate);
        }

        // action 1: start the audio engine
        boolean error = !App.getManagers().getAppLogic().getJniManager().ApplyAudioAction(false, 1, AudioHelper.getTimeMs());
        if ((Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) && !error) {
            // This check runs only in debug builds: when a specific input device was requested and
            // the routed device has a different id, a warning is logged and start still succeeds.
            if (PRINT_LOG) {
                final AudioDeviceInfo requested = m_session.device().getInParams().getSysParams();
                if (requested != null) {
                    final AudioDeviceInfo actual = getRoutedDevice();
                    if ((actual != null) && (actual.getId() != requested.getId()))
                        Log.w(TAG, "Requested routing is differ. Dev " + requested + " actual " + actual);
                }
            }
        }
        // The base class is told the outcome either way, so a failed action still reaches onStart.
        onStart(!error);

        if (PRINT_LOG) Log.i(TAG, "Start recorder for " + m_session + ". Success: " + !error);

        return !error;
    }

    @Override
    public void stop() {
        // Does nothing unless running, which lets destroy call it unconditionally.
        if (isRunning()) {
            {
                if (!m_session.getEngineType().isNative()) {
                    m_javaAudioRecorder.stopRecord();
                }
                // action 2: stop the audio engine
                App.getManagers().getAppLogic().getJniManager().ApplyAudioAction(false, 2, 0);
                if (PRINT_LOG) Log.i(TAG, "Recorder stopped for " + m_session);

                onStop();
            }
        }
    }

    @Override
    protected void setMuteState(boolean mute) {
        App.getManagers().getAppLogic().getJniManager().MuteAudioStream(false, mute);
    }

    @Override
    protected int getDefaultSamplerate(){
        // Comes from the recorder-specific setting rather than from the session.
        return AudioSettings.getSampleRateDefaultRecorder();

    }

}
