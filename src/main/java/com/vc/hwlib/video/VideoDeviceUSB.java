/*
 * Exposes a USB camera as a VideoDevice whose streaming is done by native code. Once USB
 * permission is granted, either when the device is added to the manager or through
 * PermissionResult, SetConnection opens the device, passes its file descriptor to the native layer
 * to register it, reads its formats from there and closes the connection again. StartInternal
 * reopens the connection and hands the new descriptor to the native StartUSBDevice, reporting
 * success or failure at once, and StopInternal stops the native stream and closes the connection.
 * Frames arrive as raw bytes through StreamCallback.
 */
package com.vc.hwlib.video;

import android.app.PendingIntent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

public class VideoDeviceUSB extends VideoDevice {

    private static final String LOG_TAG = "VideoDeviceUSB";
    /**
     * Id taken from UsbDevice; it also keys the device in every native call here.
     */
    private int m_DeviceId = 0;
    private int m_ProductId = 0;
    private UsbDevice m_USBDevice;
    /**
     * Open only while the device is being registered and while it streams; ConnectToDevice and
     * Disconnect manage it.
     */
    private UsbDeviceConnection m_USBconnection;


    VideoDeviceUSB(UsbDevice device) {
        m_ReserveName = "USB Camera";
        m_USBDevice = device;
        m_DeviceId = m_USBDevice.getDeviceId();
        m_ProductId = m_USBDevice.getProductId();
        // The unique id is the device id in decimal, so device id 1002 gives "1002".
        m_UniqueId = String.valueOf(m_DeviceId);

        // Manufacturer and product names are read only on API level 21 and newer; older versions
        // just log the vendor id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            m_ManufacturerName = m_USBDevice.getManufacturerName();
            m_ProductName = m_USBDevice.getProductName();
        } else {
            Log.w(LOG_TAG, "UsbDevice vendor id: " + m_USBDevice.getVendorId());
        }

        m_DeviceType = VideoDeviceType.EXTERNAL;
    }

    protected void OnAddedToVideoManager() {
        if (HasPermission())
            SetConnection();
    }

    public void RequestPermission() {
        if (!HasPermission()) {
            // Nothing is requested when the manager provides no PendingIntent.
            final PendingIntent pi = VideoDeviceManager.Instance().GetUsbPermissionIntent(m_DeviceId);
            if (pi != null)
                VideoDeviceManager.Instance().GetUsbManager().requestPermission(m_USBDevice, pi);
        }
    }

    public boolean HasPermission() {
        return VideoDeviceManager.Instance().GetUsbManager().hasPermission(m_USBDevice);
    }

    public boolean SetConnection() {
        int fd = ConnectToDevice();
        // A descriptor of 0 marks a failed open here.
        if (fd == 0 || !VideoDeviceManager.AddUSBDeviceC(m_DeviceId, fd)) {
            Log.e(LOG_TAG, "Failed to add USB video device");
            return false;
        }
        UpdateFormats();
        // The connection is closed once the formats are read; StartInternal opens a new one.
        Disconnect();
        return true;
    }

    private void Disconnect() {
        if (m_USBconnection != null) {
            m_USBconnection.close();
            m_USBconnection = null;
        }
    }

    private int ConnectToDevice() {
        // Closes any earlier connection first so only one is open at a time.
        Disconnect();
        m_USBconnection = VideoDeviceManager.Instance().GetUsbManager().openDevice(m_USBDevice);
        if (m_USBconnection == null)
            return 0;
        return m_USBconnection.getFileDescriptor();
    }

    private void UpdateFormats() {
        // Runs after AddUSBDeviceC has registered the device; the native formats are looked up by
        // the same id.
        ArrayList<VideoFormat> list = new ArrayList<VideoFormat>(Arrays.asList(VideoDeviceManager.GetVideoFormatsC(m_DeviceId)));
        SetVideoFormats(list);
    }

    @SuppressWarnings("unused")
    public int GetDeviceId() {
        return m_DeviceId;
    }

    public UsbDevice GetUsbDevice() {
        return m_USBDevice;
    }

    public boolean PermissionResult(boolean granted) {
        // A denial returns true and is not treated as a failure; a grant registers the device.
        return (granted) ? SetConnection() : true;
    }

    @Override
    protected boolean StartInternal(int format, final VideoSize size, int fps) {
        int fd = ConnectToDevice();
        // Without a descriptor the native start is skipped and the start fails.
        boolean hasStarted = (fd == 0) ?
                false :
                StartUSBDevice(m_DeviceId, fd, format, size.X, size.Y, fps);

        if (hasStarted)
            OnStartSuccess();
        else
            OnStartFailed();
        return hasStarted;
    }

    @Override
    protected boolean StopInternal() {
        super.StopInternal();
        // The native stream stops before the connection whose descriptor it uses is closed.
        StopUSBDevice(m_DeviceId);
        Disconnect();
        OnDeviceStop();
        return true;
    }

    @Override
    public void SetOrientation(int orientation) {
        // Orientation is not applied to USB cameras.
    }

    @SuppressWarnings("unused")
    private void StreamCallback(int w, int h, byte[] data) {
        // Passes each frame's width, height and bytes on to the base class.
        OnFrameAvailableUSB(w, h, data);
    }

    public native boolean StartUSBDevice(int deviceId, int fileDescriptor, int format, int width, int height, int fps);

    public native void StopUSBDevice(int deviceId);




}
