/*
 * Callbacks a VideoDevice sends to its one registered listener: lifecycle events, each frame as
 * raw bytes or an Image, and a request for the preview texture.
 */
package com.vc.hwlib.video;

import android.media.Image;

public interface IVideoDeviceListener {
    void CreatedSurfaceByDevice(VideoDevice device, VideoTexture texture);
    void OnDeviceDisconnected(VideoDevice device);
    void OnDeviceStartFailed(VideoDevice device);
    void OnDeviceStarted(VideoDevice device);
    void OnDevicePaused(VideoDevice device);
    void OnDeviceError(VideoDevice device);
    void OnDeviceStopped(VideoDevice device);
    void OnDeviceConnected(VideoDevice device);
    void OnFrameAvailable(VideoDevice device, int width, int height, byte[] data);
    void OnFrameAvailableUSB(VideoDevice device, int width, int height, byte[] data);
    void OnFrameAvailable(VideoDevice device, Image image);
    /**
     * A null return leaves VideoDeviceAPI1 without a texture, so its start fails.
     */
    VideoTexture RequestSurfaceTexture(VideoDevice dev);
}
