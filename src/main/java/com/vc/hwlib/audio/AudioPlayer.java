/*
 * Drives the playback side of an audio session. create sets up the Java player for a non-native
 * engine and then initialises the engine through the JNI manager with the session's output device
 * parameters. On Android 7+ it also routes output to that device. start, stop and destroy send
 * matching engine calls, with destroy stopping first. The base class callbacks onCreate, onStart,
 * onStop and onDestroy keep the channel state behind isExists and isRunning.
 */
package com.vc.hwlib.audio;

import android.media.AudioDeviceInfo;
import android.os.Build;
import android.util.Log;

import com.vc.app.App;
import com.vc.data.enums.AudioEngineType;
import com.vc.interfaces.observer.OnPeriodicEventListener;

class AudioPlayer extends AudioChannel implements OnPeriodicEventListener {
	private final static String TAG = "AudioPlayer";
	private final static boolean PRINT_LOG = App.getConfig().isDebug;

	private AudioPlayerJava m_javaAudioPlayer = null;

	@Override
	protected int getDefaultSamplerate() {
		return 16000;
	}

	@Override
	public boolean create(final AudioSession session, boolean saveToFile) {
		// A player must be destroyed before it is created again.
		if (isExists()) throw new IllegalStateException("Nested create player");
		AudioEngineType engineType = session.getEngineType();
		boolean fail;

		// fail starts false for a native engine; for a Java engine it is set true and then
		// replaced by whether the Java player was created.
		if (fail = !engineType.isNative()) {
			// The Java player object is created once and reused across sessions.
			if (m_javaAudioPlayer == null) m_javaAudioPlayer = new AudioPlayerJava(this);

			fail = !m_javaAudioPlayer.createPlayer(session, saveToFile);
		}

		final AudioDeviceDescriptor dev = session.device();

		if (!fail) {
			AudioDeviceDescriptor.DevParams devParams;

			devParams = dev.getOutParams();
			// The engine is initialised only when the Java player step succeeded, using the output
			// side's system id, sample rate and buffer size.
			fail = !App.getManagers().getAppLogic().getJniManager().InitAudioEngine(true, engineType, devParams.getSystemId(), dev.getTypeOut().toInt(), session.getStream(), devParams.sampleRate, devParams.bufferSizeInSamples, session.getBufferedSamplesPreset());
		}

		// init routing if android is 7 or higher
		if (Build.VERSION_CODES.N <= android.os.Build.VERSION.SDK_INT && !fail) {
			if (engineType.isNative()) {
				// A native engine supplies its own routing object before the device is applied.
				Object obj = App.getManagers().getAppLogic().getJniManager().GetAudioRoutingObject(true);
				setRoutingObject(obj);
			}

			//Set the audio device
			setAudioRouting(dev.getOutParams().getSysParams());
		}

		if(PRINT_LOG)
			Log.i(TAG, "Create player for " + session + ". Success: " + !fail);
		// On failure the Java player is torn down and onCreate is not called, so isExists stays
		// false.
		if(fail) {
			if (!engineType.isNative())
				m_javaAudioPlayer.destroyPlayer();

			return false;
		}

		onCreate(session, saveToFile);

		return true;
	}

	@Override
	public void destroy() {
		if(isExists()) {
			// Stopping first ensures playback ends before routing and the engine are released.
			stop();

			clearRoutingObject();

			AudioEngineType engineType = m_session.getEngineType();

			if (!engineType.isNative())
				m_javaAudioPlayer.destroyPlayer();

			AudioDeviceDescriptor dev = m_session.device();
			// The engine is switched off with the same device identifiers used at creation.
			App.getManagers().getAppLogic().getJniManager().SwitchOffAudioEngine(true, engineType, dev.getOutParams().getSystemId(), dev.getTypeOut().toInt());

			if(PRINT_LOG)
				Log.i(TAG, "Player destroyed for " + m_session);

			onDestroy();
		}
	}

	@Override
	public boolean start() {
		if(!isExists()) throw new IllegalStateException("Player not created yet");

		AudioEngineType engineType = m_session.getEngineType();

		if (!engineType.isNative())
			m_javaAudioPlayer.runPlayer();

		boolean result = App.getManagers().getAppLogic().getJniManager().ApplyAudioAction(true, 1, AudioHelper.getTimeMs());
		// The routing check runs only when logging is on and start succeeded; a mismatch is logged
		// but not corrected.
		if(Build.VERSION_CODES.N <= android.os.Build.VERSION.SDK_INT && result && PRINT_LOG) {
			AudioDeviceInfo dev = m_session.device().getOutParams().getSysParams();
			if(dev != null) {
				AudioDeviceInfo routedDev = getRoutedDevice();
				if(routedDev != null && routedDev.getId() != dev.getId()) {
					Log.w(TAG, "Requested routing is differ. Dev " + devInfoStr(dev) + " actual " + devInfoStr(routedDev));
				}
			}
		}

		// onStart receives the result even when starting failed.
		onStart(result);

		if(PRINT_LOG)
			Log.i(TAG, "Start player for " + m_session + ". Success: " + result);

		return result;
	}

	@Override
	public void stop() {
		// Calling stop when the player is not running does nothing.
		if(isRunning()) {
			AudioEngineType engineType = m_session.getEngineType();

			if (!engineType.isNative())
				m_javaAudioPlayer.stopPlayer();

			App.getManagers().getAppLogic().getJniManager().ApplyAudioAction(true, 2, 0L);

			if(PRINT_LOG)
				Log.i(TAG, "Player stopped for " + m_session);

			onStop();
		}
	}

	@Override
	public void onPeriodicNotification()
	{
    }

	@Override
	protected void setMuteState(boolean silence) {
		App.getManagers().getAppLogic().getJniManager().MuteAudioStream(true, silence);
	}
}
