/*
 * Represents one direction of an audio device, input or output, and its run state, stream type and
 * engine type. Two private subclasses, created by createInput and createOutput, bind the session
 * to the device's input or output parameters. setDevParams stores a sample rate and an adjusted
 * sample count in those parameters and sets whether echo cancelling is needed. The run state is
 * changed only through the explicit stateX setters, and the stream may only be changed while the
 * session is IDLE.
 */
package com.vc.hwlib.audio;

import com.vc.data.AudioDeviceConstants;
import com.vc.data.enums.AudioEngineType;
import com.vc.hwlib.bluetooth.BluetoothDeviceInfo;

abstract class AudioSession
{
	public static final int DIRECTION_IN = 0;
	public static final int DIRECTION_OUT = 1;

	public enum State
	{
		IDLE,
		STARTING,
		RUNNING,
		STOPPING
	}

	/**
	 * The factories are the only way to get a session; each picks the subclass and its direction.
	 */
	public static AudioSession createInput(final AudioDeviceDescriptor device, final AudioEngineType engineType)
	{
		return new AudioSessionInput(device, engineType);
	}

	public static AudioSession createOutput(final AudioDeviceDescriptor device, final AudioEngineType engineType)
	{
		return new AudioSessionOutput(device, engineType);
	}

	protected final AudioDeviceDescriptor m_device;
	private final int m_direction;
	private int m_stream;
	private AudioEngineType m_engineType = AudioEngineType.stub;
	private boolean m_active = false;
	private State m_state = State.IDLE;

	/**
	 * The initial stream comes from each subclass's constructor, derived from the device type.
	 */
	AudioSession(final int direction, final AudioDeviceDescriptor device, final AudioEngineType engineType, final int stream)
	{
		m_device = device;
		m_direction = direction;
		m_engineType = engineType;
		m_stream = stream;
		m_active = true;
	}

	public AudioDeviceDescriptor device()
	{
		return m_device;
	}

	public final int getDirection()
	{
		return m_direction;
	}

	public final int getStream()
	{
		return m_stream;
	}

	/**
	 * Only input sessions override this, returning a sample count for the device's internal delay.
	 */
	public int getBufferedSamplesPreset()
	{
		return 0;
	}

	public abstract AudioDeviceDescriptor.DevParams getParams();

	public final State getRunState()
	{
		return m_state;
	}

	public final AudioEngineType getEngineType()
	{
		return m_engineType;
	}

	public final boolean isIdle()
	{
		return m_state == State.IDLE;
	}

	public final boolean isRunning()
	{
		return m_state == State.RUNNING;
	}

	public final boolean isStarting()
	{
		return m_state == State.STARTING;
	}

	public final boolean isStopping()
	{
		return m_state == State.STOPPING;
	}

	/**
	 * Requires params that were checked and are not invalid; getParams must not return null.
	 */
	public final boolean isUsable()
	{
		AudioDeviceDescriptor.DevParams params = getParams();
		return params.isChecked() && !params.isInvalid();
	}

	public abstract void setDevParams(int sampleRate, int samplesCount);


	public final void setEngineType(final AudioEngineType engineType)
	{
		this.m_engineType = engineType;
	}

	/**
	 * Throws unless the session is IDLE, and output setDevParams calls this, so output parameters
	 * may only be set while idle.
	 */
	public final void setStream(final int stream)
	{
		if (!isIdle()) throw new IllegalStateException("setStream() in state " + m_state);
		m_stream = stream;
	}

	/**
	 * These setters do no transition checks; any state may follow any other.
	 */
	public final void stateIdle()
	{
		this.m_state = State.IDLE;
	}

	public final void stateRunning()
	{
		this.m_state = State.RUNNING;
	}

	public final void stateStarting()
	{
		this.m_state = State.STARTING;
	}

	public final void stateStopping()
	{
		this.m_state = State.STOPPING;
	}

	@Override
	public String toString()
	{
		return "Stream: " + m_stream + " native: " + m_engineType + " " + m_device.toString();
	}

	private static class AudioSessionOutput extends AudioSession
	{
		AudioSessionOutput(final AudioDeviceDescriptor device, final AudioEngineType engineType)
		{
			super(DIRECTION_OUT, device, engineType, AudioSettings.getAudioPlayerStream(device.getTypeOut()));
		}

		@Override
		public AudioDeviceDescriptor.DevParams getParams()
		{
			return m_device.getOutParams();
		}

		@Override
		public void setDevParams(final int sampleRate, final int samplesCount)
		{
			// For Bluetooth output, echo cancelling is needed only when device info exists and the
			// device is not marked quiet; other types use the per-type rule in
			// AudioDeviceConstants.
			boolean echoRequired = true;
			if (AudioDeviceConstants.isBlueTooth(m_device.getTypeOut().toInt()))
			{
				BluetoothDeviceInfo blueDevInfo = m_device.getBluetoothInfo();
				echoRequired = (blueDevInfo != null) && !blueDevInfo.isAudioQuiet();
			}
			else
			{
				echoRequired = AudioDeviceConstants.isEchoCancelRequiredOnOutput(m_device.getTypeOut().toInt());
			}
			m_device.getOutParams().echoCancelRequired = echoRequired;
			// The sample count is adjusted for the engine type before it is stored.
			m_device.getOutParams().setParameters(sampleRate, AudioSettings.adjustSamplesCount(sampleRate, samplesCount, getEngineType()));
		
			setStream(AudioSettings.getAudioPlayerStream(m_device.getTypeOut()));
		}
	}

	private static class AudioSessionInput extends AudioSession
	{
		AudioSessionInput(final AudioDeviceDescriptor device, final AudioEngineType engineType)
		{
			// The input stream is derived from the output device paired with the input type, not
			// from the input type itself.
			super(DIRECTION_IN, device, engineType, AudioSettings.getAudioPlayerStream(device.getTypeIn().getOutputDevice()));
		}

		@Override
		public int getBufferedSamplesPreset()
		{
			// Converts the device's internal delay to samples at the current input rate: a 20 ms
			// delay at 48000 Hz gives 48000*20/1000 = 960 samples; no delay gives 0.
			int samplesCount = 0;
			int timeMs = AudioDeviceConstants.getInternalDelay(m_device.getTypeIn().toInt());
			if (timeMs > 0)
			{
				samplesCount = getParams().sampleRate * timeMs / 1000;
			}
			return samplesCount;
		}

		@Override
		public AudioDeviceDescriptor.DevParams getParams()
		{
			return m_device.getInParams();
		}

		@Override
		public void setDevParams(final int sampleRate, final int samplesCount)
		{
			// Unlike output, input leaves the stream unchanged, so this works in any run state.
			m_device.getInParams().setParameters(sampleRate, AudioSettings.adjustSamplesCount(sampleRate, samplesCount, getEngineType()));
			m_device.getInParams().echoCancelRequired = AudioDeviceConstants.isEchoCancelRequiredOnInput(m_device.getTypeIn().toInt());
		}
	}
}
