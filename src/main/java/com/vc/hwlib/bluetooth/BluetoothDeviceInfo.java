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
	
	public final boolean isAudioQuiet()
	{
        return !isAudioOutput() || isHeadset() || (m_info.classBt == 1048 /*AUDIO_VIDEO_HEADPHONES*/);
	}

    @Override
    public final boolean equals(Object obj)
    {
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
		builder.append(strDeviceClassMajor(m_info.classMajor));
        builder.append(" class ");
		builder.append(strDeviceClass(m_info.classBt));		
		return builder.toString();
	}

    private static final String TAG = "BluetoothDeviceInfo";

    private final boolean m_hasAudioCapturer;
    private final boolean m_hasAudioRender;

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
            try
            {
                BluetoothClass clazz = device.getBluetoothClass();
                tempName = device.getName();
                tempAddress = device.getAddress();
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
            return classMajor == other.classMajor
                    && classBt == other.classBt
                    && address.equals(other.address)
                    && name.equals(other.name);
        }
    }

    private final InfoVars m_info;

    public BluetoothDeviceInfo(BluetoothHeadset headset, BluetoothDevice device)
	{
        m_hasAudioRender = m_hasAudioCapturer = true;
        m_info = new InfoVars(device);
	}
	
	public BluetoothDeviceInfo(BluetoothA2dp a2dp, BluetoothDevice device)
	{
        m_hasAudioCapturer = false;
        m_hasAudioRender = true;
        m_info = new InfoVars(device);
	}

	public final boolean isHeadset()
	{
		return m_hasAudioCapturer && m_hasAudioRender && isHeadset(m_info.classBt);
	}

    public static final String strDeviceClass(int deviceBtClass)
    {
        switch (deviceBtClass) {
            case 1028:
                return "WEARABLE_HEADSET";
            case 1032:
                return "HANDSFREE";
            case 1040:
                return "MICROPHONE";
            case 1044:
                return "LOUDSPEAKER";
            case 1048:
                return "HEADPHONES";
            case 1052:
                return "PORTABLE_AUDIO";
            case 1056:
                return "CAR_AUDIO";
            case 1060:
                return "SET_TOP_BOX";
            case 1064:
                return "HIFI_AUDIO";
            case 1068:
                return "VCR";
            case 1072:
                return "VIDEO_CAMERA";
            case 1076:
                return "CAMCORDER";
            case 1084:
                return "VIDEO_DISPLAY_AND_LOUDSPEAKER";
            case 1088:
                return "VIDEO_CONFERENCING";
            case 1096:
                return "VIDEO_GAMING_TOY";
            case 1804:
                return "WEARABLE_JACKET";
            case 1808:
                return "WEARABLE_HELMET";
            case 1812:
                return "WEARABLE_GLASSES";
            default:
                return "UNKNOWN=" + Integer.toString(deviceBtClass);
        }
    }

    public static final String strDeviceClassMajor(int majorDeviceClass)
    {
        switch (majorDeviceClass) {
            case 256:
                return "COMPUTER";
            case 512:
                return "PHONE";
            case 768:
                return "NETWORKING";
            case 1024:
                return "AUDIO_VIDEO";
            case 1280:
                return "PERIPHERAL";
            case 1536:
                return "IMAGING";
            case 1792:
                return "WEARABLE";
            case 2048:
                return "TOY";
            case 2304:
                return "HEALTH";
            default:
                return "UNKNOWN=" + Integer.toString(majorDeviceClass);
        }
    }

    public static final boolean isHeadset(int deviceBtClass)
    {
        return	deviceBtClass == 1028 /*WEARABLE_HEADSET*/
                ||
                deviceBtClass == 1032 /*HANDSFREE*/
                ||

                deviceBtClass == 1808 /*WEARABLE_HELMET*/
                ||
                deviceBtClass == 1812 /*WEARABLE_GLASSES*/

                ;
    }

    public static final boolean hasAudioOutput(int deviceBtClass)
    {
        if (isHeadset(deviceBtClass))
            return true;
        return	deviceBtClass == 1044 /*LOUDSPEAKER*/
                ||
                deviceBtClass == 1048 /*HEADPHONES*/
                ||
                deviceBtClass == 1052 /*PORTABLE_AUDIO*/
                ||
                deviceBtClass == 1056 /*CAR_AUDIO*/
                ||
                deviceBtClass == 1064 /*HIFI_AUDIO*/
                ||
                deviceBtClass == 1084 /*VIDEO_DISPLAY_AND_LOUDSPEAKER*/
                ||
                deviceBtClass == 1088 /*VIDEO_CONFERENCING*/
                ;
    }

    public static final boolean hasAudioInput(int deviceBtClass)
    {
        if (isHeadset(deviceBtClass))
            return true;
        return	deviceBtClass == 1040 /*MICROPHONE*/
                ||
                deviceBtClass == 1056 /*CAR_AUDIO*/
                ||
                deviceBtClass == 1072 /*VIDEO_CAMERA*/
                ||
                deviceBtClass == 1076 /*CAMCORDER*/
                ;
    }
}
