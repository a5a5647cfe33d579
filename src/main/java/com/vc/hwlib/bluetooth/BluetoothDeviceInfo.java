/*
 * Wraps a Bluetooth device's name, address and class codes, read once at construction, together
 * with audio input and output flags. Those flags are set by which constructor is called: the
 * headset constructor marks both, and the A2DP one marks output only. The query methods combine
 * the flags with the stored device class, for example to decide whether output is quiet. toString
 * renders everything through the static class-name helpers. The static helpers map raw
 * BluetoothClass codes to labels or to headset, input and output capability, and work without an
 * instance. Instances never change after construction, and equality covers both flags and every
 * stored device field.
 */
package com.vc.hwlib.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.util.Log;

public class BluetoothDeviceInfo
{
	public final boolean isAudio()
	{
		return m_hasAudioCapturer || m_hasAudioRender;
	}
	
	public final boolean isAudioInput()
	{
		return m_hasAudioCapturer;
	}
	
	public final boolean isAudioOutput()
	{
		return m_hasAudioRender;
	}
	
	/**
	 * Quiet means the device does not play sound aloud: true when it has no output, when isHeadset
	 * holds, or when its class is headphones. A loudspeaker-class device built through the A2DP
	 * constructor is therefore not quiet, while a headphones-class device is quiet whichever
	 * constructor built it.
	 */
	public final boolean isAudioQuiet()
	{
        return !isAudioOutput() || isHeadset() || (m_info.classBt == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES);
	}

    @Override
    public final boolean equals(Object obj)
    {
        // Requires the exact class, so a subclass instance never equals this one; the identity
        // check after the cast only shortcuts the field comparison.
        if (obj == null || !obj.getClass().equals(BluetoothDeviceInfo.class))
            return false;
        BluetoothDeviceInfo other = (BluetoothDeviceInfo) obj;
        if (other == this)
            return true;
        return m_hasAudioRender == other.m_hasAudioRender
            && m_hasAudioCapturer == other.m_hasAudioCapturer
            && m_info.equals(other.m_info);
    }

    @Override
    public final int hashCode()
    {
        // Hashes only the address; equals also requires matching addresses, so equal objects share
        // a hash code. The address is never null because InfoVars substitutes an empty string.
        return m_info.address.hashCode();
    }

    public final int getClassMajor()
    {
        return m_info.classMajor;
    }

    public final String getName()
    {
        return m_info.name;
    }
	
	@Override
	public final String toString()
	{
        StringBuilder builder = new StringBuilder("Bluetooth device info:\n");
        builder.append("Name: ");
        builder.append(m_info.name);
        builder.append("\nAddress: ");
        builder.append(m_info.address);
        builder.append("\n");
		// Example: a headset-class device from the headset constructor prints "Has audio: input
		// output [quiet]", while an A2DP loudspeaker prints "Has audio: output [not quiet]".
		if (isAudio())
		{
            builder.append("Has audio: ");
			if (isAudioInput())
                builder.append("input ");
			if (isAudioOutput()) {
                builder.append("output [");
				if (!isAudioQuiet())
                    builder.append("not ");
                builder.append("quiet]");
			}
            builder.append("\n");
		}
		else
            builder.append("No audio\n");
        builder.append("Class major ");
		// Class codes that could not be read are stored as -1 and so print as UNKNOWN=-1.
		builder.append(strDeviceClassMajor(m_info.classMajor));
        builder.append(" class ");
		builder.append(strDeviceClass(m_info.classBt));		
		return builder.toString();
	}

    private static final String TAG = "BluetoothDeviceInfo";

    /**
     * Set only by the constructors and never derived from the device class.
     */
    private final boolean m_hasAudioCapturer;
    private final boolean m_hasAudioRender;

    /**
     * Snapshot of the device's identity fields, taken once, so later queries read plain fields
     * instead of calling into the Bluetooth device again.
     */
    private static class InfoVars
    {
        public final String name;
        public final String address;
        public final int classMajor;
        public final int classBt;

        public InfoVars(BluetoothDevice device)
        {
            String tempName = null;
            String tempAddress = null;
            int tempClassMajor = -1;
            int tempClassBt = -1;
            // A SecurityException is logged and leaves every value not yet read at its default;
            // for example, if getName throws, both class codes stay -1 because they are assigned
            // after it.
            try
            {
                BluetoothClass clazz = device.getBluetoothClass();
                tempName = device.getName();
                tempAddress = device.getAddress();
                // A null BluetoothClass leaves both class codes at -1.
                if (clazz != null)
                {
                    tempClassMajor = clazz.getMajorDeviceClass();
                    tempClassBt = clazz.getDeviceClass();
                }
            }
            catch (SecurityException ex)
            {
                Log.e(BluetoothDeviceInfo.TAG, ex.getMessage());
            }
            this.classMajor = tempClassMajor;
            this.classBt = tempClassBt;
            // A missing name or address becomes an empty string, so equals and hashCode can
            // dereference both without null checks.
            this.name = tempName == null ? new String() : tempName;
            this.address = tempAddress == null ? new String() : tempAddress;
        }

        // android.bluetooth.BluetoothDevice implements equals!
        @Override
        public final boolean equals(Object obj)
        {
            if (obj == null || !obj.getClass().equals(InfoVars.class))
                return false;
            InfoVars other = (InfoVars) obj;
            if (other == this)
                return true;
            // Compares every stored field, so two snapshots with the same address but different
            // names are unequal.
            return classMajor == other.classMajor
                    && classBt == other.classBt
                    && address.equals(other.address)
                    && name.equals(other.name);
        }
    }

    private final InfoVars m_info;

    /**
     * Headset profile: the device counts as both capturing and rendering audio, whatever its
     * class; the device argument supplies only the identity fields.
     */
    public BluetoothDeviceInfo(BluetoothHeadset headset, BluetoothDevice device)
	{
        m_hasAudioRender = m_hasAudioCapturer = true;
        m_info = new InfoVars(device);
	}
	
	/**
	 * A2DP profile: output only, so isHeadset is false and isAudioQuiet depends solely on the
	 * headphones class.
	 */
	public BluetoothDeviceInfo(BluetoothA2dp a2dp, BluetoothDevice device)
	{
        m_hasAudioCapturer = false;
        m_hasAudioRender = true;
        m_info = new InfoVars(device);
	}

	public final boolean isHeadset()
	{
		// Needs both flags, which only the headset constructor sets, and a headset-style class
		// code; an A2DP device whose class is HANDSFREE is therefore not a headset here.
		return m_hasAudioCapturer && m_hasAudioRender && isHeadset(m_info.classBt);
	}

    /**
     * Labels audio/video and wearable device codes; anything else, including -1 for an unreadable
     * class, becomes UNKNOWN= followed by the number.
     */
    public static final String strDeviceClass(int deviceBtClass)
    {
        switch (deviceBtClass) {
            case BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET:
                return "WEARABLE_HEADSET";
            case BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE:
                return "HANDSFREE";
            case BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE:
                return "MICROPHONE";
            case BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER:
                return "LOUDSPEAKER";
            case BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES:
                return "HEADPHONES";
            case BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO:
                return "PORTABLE_AUDIO";
            case BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO:
                return "CAR_AUDIO";
            case BluetoothClass.Device.AUDIO_VIDEO_SET_TOP_BOX:
                return "SET_TOP_BOX";
            case BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO:
                return "HIFI_AUDIO";
            case BluetoothClass.Device.AUDIO_VIDEO_VCR:
                return "VCR";
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CAMERA:
                return "VIDEO_CAMERA";
            case BluetoothClass.Device.AUDIO_VIDEO_CAMCORDER:
                return "CAMCORDER";
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER:
                return "VIDEO_DISPLAY_AND_LOUDSPEAKER";
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CONFERENCING:
                return "VIDEO_CONFERENCING";
            case BluetoothClass.Device.AUDIO_VIDEO_VIDEO_GAMING_TOY:
                return "VIDEO_GAMING_TOY";
            case BluetoothClass.Device.WEARABLE_JACKET:
                return "WEARABLE_JACKET";
            case BluetoothClass.Device.WEARABLE_HELMET:
                return "WEARABLE_HELMET";
            case BluetoothClass.Device.WEARABLE_GLASSES:
                return "WEARABLE_GLASSES";
            default:
                return "UNKNOWN=" + Integer.toString(deviceBtClass);
        }
    }

    /**
     * Same scheme for major class codes, such as the value getClassMajor returns.
     */
    public static final String strDeviceClassMajor(int majorDeviceClass)
    {
        switch (majorDeviceClass) {
            case BluetoothClass.Device.Major.COMPUTER:
                return "COMPUTER";
            case BluetoothClass.Device.Major.PHONE:
                return "PHONE";
            case BluetoothClass.Device.Major.NETWORKING:
                return "NETWORKING";
            case BluetoothClass.Device.Major.AUDIO_VIDEO:
                return "AUDIO_VIDEO";
            case BluetoothClass.Device.Major.PERIPHERAL:
                return "PERIPHERAL";
            case BluetoothClass.Device.Major.IMAGING:
                return "IMAGING";
            case BluetoothClass.Device.Major.WEARABLE:
                return "WEARABLE";
            case BluetoothClass.Device.Major.TOY:
                return "TOY";
            case BluetoothClass.Device.Major.HEALTH:
                return "HEALTH";
            default:
                return "UNKNOWN=" + Integer.toString(majorDeviceClass);
        }
    }

    /**
     * Counts wearable headsets, hands-free units, helmets and glasses as headsets; plain
     * headphones are excluded, which is why isAudioQuiet tests that class separately.
     */
    public static final boolean isHeadset(int deviceBtClass)
    {
        return	deviceBtClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET
                ||
                deviceBtClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE
                ||

                deviceBtClass == BluetoothClass.Device.WEARABLE_HELMET
                ||
                deviceBtClass == BluetoothClass.Device.WEARABLE_GLASSES

                ;
    }

    public static final boolean hasAudioOutput(int deviceBtClass)
    {
        // Every headset class also counts as output, and through the same check as input in
        // hasAudioInput.
        if (isHeadset(deviceBtClass))
            return true;
        return	deviceBtClass == BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER
                ||
                deviceBtClass == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES
                ||
                deviceBtClass == BluetoothClass.Device.AUDIO_VIDEO_PORTABLE_AUDIO
                ||
                deviceBtClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO
                ||
                deviceBtClass == BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO
                ||
                deviceBtClass == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER
                ||
                deviceBtClass == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CONFERENCING
                ;
    }

    public static final boolean hasAudioInput(int deviceBtClass)
    {
        if (isHeadset(deviceBtClass))
            return true;
        // Car audio appears in both this list and hasAudioOutput, while a microphone, video camera
        // or camcorder counts as input only.
        return	deviceBtClass == BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE
                ||
                deviceBtClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO
                ||
                deviceBtClass == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_CAMERA
                ||
                deviceBtClass == BluetoothClass.Device.AUDIO_VIDEO_CAMCORDER
                ;
    }
}
