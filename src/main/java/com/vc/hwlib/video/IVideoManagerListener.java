/*
 * Mirrors the frame, texture and start/stop methods of IVideoDeviceListener and adds capture
 * on/off and device-list-changed events, without error, pause or connection events.
 */
package com.vc.hwlib.video;

import android.media.Image;

public interface IVideoManagerListener {
    void CreatedSurfaceByDevice(VideoDevice device, VideoTexture texture);
    void OnDeviceStarted(VideoDevice device);
    void OnDeviceStopped(VideoDevice device);
    void OnVideoCaptureEnabled();
    void OnVideoCaptureDisabled();
    void OnDevicesListChanged();
    void OnFrameAvailable(VideoDevice device, int width, int height, byte[] data);
    void OnFrameAvailableUSB(VideoDevice device, int width, int height, byte[] data);
    void OnFrameAvailable(VideoDevice device, Image image);
    VideoTexture RequestSurfaceTexture(VideoDevice dev);
}
