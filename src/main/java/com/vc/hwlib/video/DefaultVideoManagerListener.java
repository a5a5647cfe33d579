/*
 * Handles video device events by passing each captured frame to the native layer through
 * JniManager and, when a preview view exists, to a VideoTexture shown in it. There are three frame
 * paths: byte-array frames, USB byte-array frames whose texture is built lazily from the image
 * format, and Image frames whose three planes are passed with their strides. Whenever the native
 * call returns false, the current device is restarted. m_Surface and m_CreateSurface are shared
 * state changed under this object's monitor: OnDeviceStarted sets the flag, and the
 * texture-creating methods clear it. The base GetCameraView returns null, so subclasses must
 * supply a view for any preview.
 */
package com.vc.hwlib.video;

import android.graphics.ImageFormat;
import android.media.Image;

import com.vc.app.App;

public class DefaultVideoManagerListener implements IVideoManagerListener {
    /**
     * Current preview texture; stays null until a view exists and a texture is created or handed
     * in.
     */
    protected VideoTexture m_Surface;
    /**
     * While true, the next CheckSurface builds a new texture even if one already exists; it starts
     * true.
     */
    protected boolean m_CreateSurface = true;

    @Override
    public void OnVideoCaptureDisabled() {
        final CameraView cameraView = GetCameraView();
        if (cameraView != null) {
            cameraView.Hide();
        }
    }

    @Override
    public void OnVideoCaptureEnabled() {
        final CameraView cameraView = GetCameraView();
        if (cameraView != null) {
            cameraView.Show();
        }
    }

    @Override
    public void OnFrameAvailable(VideoDevice videoDevice, int width, int height, byte[] data) {
        // The same orientation goes to both the texture and the native call.
        int orientation = videoDevice.GetFrameOrientation();
        if (m_Surface != null) {
            m_Surface.SetOrientation(orientation);
            m_Surface.SetSize(width, height);
        }
        // The texture is updated before this check, so previews keep their size even when a
        // subclass stops native delivery.
        if (DoSendData()) {
            if (!App.getManagers().getAppLogic().getJniManager().OnVideoRecordReady(data, width, height, videoDevice.GetImageFormat(), orientation, videoDevice.GetDeviceType().ordinal())) {
                VideoDeviceManager.Instance().RestartCurrent();
            }
        }

        CameraView cameraView = GetCameraView();
        if (cameraView != null)
            cameraView.SetFrameReady();
	}

    
    @Override
    public void OnFrameAvailableUSB(VideoDevice videoDevice, int width, int height, byte[] data) {
        // Runs first so a texture matching the device format exists before UpdateBuffer below.
        CheckSurface(videoDevice);
        int orientation = videoDevice.GetFrameOrientation();

        int format = videoDevice.GetImageFormat();
        // Only the value sent to native is remapped. For an FCC_YUY2 frame, native receives
        // YUV_420_888, while CheckSurface still builds the texture from FCC_YUY2.
        if (format == ImageFormat.YUY2 || format == VideoFormat.FCC_YUY2)
            format = ImageFormat.YUV_420_888;

        if (DoSendData()) {
            if (!App.getManagers().getAppLogic().getJniManager().OnVideoRecordReady(data, width, height, format, orientation, videoDevice.GetDeviceType().ordinal())) {
                VideoDeviceManager.Instance().RestartCurrent();
            }
        }

        // Unlike the other paths, USB frames copy pixel data into the texture, and frame-ready is
        // signalled only when a texture exists.
        if (m_Surface != null) {
            m_Surface.SetOrientation(orientation);
            m_Surface.UpdateBuffer(data, width, height);
            CameraView cameraView = GetCameraView();
            if (cameraView != null)
                cameraView.SetFrameReady();
        }
    }

    @Override
    public void OnFrameAvailable(VideoDevice videoDevice, Image image) {
        int orientation = videoDevice.GetFrameOrientation();
        if (m_Surface != null) {
            m_Surface.SetOrientation(orientation);
            m_Surface.SetSize(image.getWidth(), image.getHeight());
        }
        if (DoSendData()) {
            int deviceType = videoDevice.GetDeviceType().ordinal();
            // Planes 0, 1 and 2 are taken as Y, U and V. Pixel and row strides are passed so
            // native code can read interleaved chroma or padded rows without a copy here.
            Image.Plane[] planes = image.getPlanes();
            int pixelStrideY = planes[0].getPixelStride();
            int rowStrideY = planes[0].getRowStride();
            int pixelStrideU = planes[1].getPixelStride();
            int rowStrideU = planes[1].getRowStride();
            int pixelStrideV = planes[2].getPixelStride();
            int rowStrideV = planes[2].getRowStride();
            if (!App.getManagers().getAppLogic().getJniManager().OnVideoRecordReady21_YUV_420_888(
                    planes[0].getBuffer(), pixelStrideY, rowStrideY,
                    planes[1].getBuffer(), pixelStrideU, rowStrideU,
                    planes[2].getBuffer(), pixelStrideV, rowStrideV,
                    image.getWidth(), image.getHeight(), image.getFormat(), orientation, deviceType)) {
                VideoDeviceManager.Instance().RestartCurrent();
            }
        }
        CameraView cameraView = GetCameraView();
        if (cameraView != null)
            cameraView.SetFrameReady();
    }

    @Override
    public VideoTexture RequestSurfaceTexture(VideoDevice videoDevice) {
        // Shares the monitor with CheckSurface, SetSurface and OnDeviceStarted, so texture
        // creation and the flag reset cannot interleave.
        synchronized (this) {
            CameraView cameraView = GetCameraView();
            // Without a view, null is returned and any existing m_Surface is left untouched.
            if (cameraView == null)
                return null;
            m_Surface = cameraView.GetFactory().CreateVideoTextureOES();
            // Clearing the flag stops CheckSurface from replacing this OES texture on the next USB
            // frame.
            m_CreateSurface = false;
            cameraView.SetSurfaceTexture(m_Surface);

            return m_Surface;
        }
    }

    protected void CheckSurface(VideoDevice videoDevice) {
        synchronized (this) {
            if (m_Surface == null || m_CreateSurface) {
                CameraView cameraView = GetCameraView();
                if (cameraView == null)
                    return;
                // Each listed YUV-style format is handled by CreateVideoTextureYUV with the
                // device's own format; anything else falls to RGBA. For example, NV21 gets a YUV
                // texture and an unlisted format gets an RGBA one.
                switch (videoDevice.GetImageFormat()) {
                    case ImageFormat.NV21:
                        m_Surface = cameraView.GetFactory().CreateVideoTextureYUV(videoDevice.GetImageFormat());
                        break;
                    case ImageFormat.YUY2:
                    case ImageFormat.YUV_420_888:
                        m_Surface = cameraView.GetFactory().CreateVideoTextureYUV(videoDevice.GetImageFormat());
                        break;
                    case VideoFormat.FCC_NV12:
                        m_Surface = cameraView.GetFactory().CreateVideoTextureYUV(videoDevice.GetImageFormat());
                        break;
                    case VideoFormat.FCC_YUY2:
                        m_Surface = cameraView.GetFactory().CreateVideoTextureYUV(videoDevice.GetImageFormat());
                        break;
                    default:
                        m_Surface = cameraView.GetFactory().CreateVideoTextureRGBA();
                        break;
                }
                // If the factory returns null, the flag stays set and the next frame tries again.
                if (m_Surface != null) {
                    m_CreateSurface = false;
                    cameraView.SetSurfaceTexture(m_Surface);
                }
            }
        }
    }

    protected void SetSurface(VideoTexture videoTexture) {
        synchronized (this) {
            // A null texture is ignored, keeping the current one.
            if (videoTexture != null) {
                m_Surface = videoTexture;
                CameraView cameraView = GetCameraView();
                if (cameraView != null)
                    cameraView.SetSurfaceTexture(m_Surface);
                // The flag is cleared even when no view exists to attach the texture to.
                m_CreateSurface = false;
            }
        }
    }

    @Override
    public void CreatedSurfaceByDevice(VideoDevice videoDevice, VideoTexture videoTexture) {
        SetSurface(videoTexture);
    }

    @Override
    public void OnDevicesListChanged() {
    }

    @Override
    public void OnDeviceStarted(VideoDevice videoDevice) {
        synchronized (this) {
            // Forces CheckSurface to build a fresh texture on the next USB frame after a device
            // start.
            m_CreateSurface = true;
        }
    }

    @Override
    public void OnDeviceStopped(VideoDevice videoDevice) {
    }

    /**
     * Hook for subclasses; the base always sends frames to native.
     */
    protected boolean DoSendData() {
        return true;
    }

    /**
     * The base has no view, so every view and texture-creation branch here is skipped unless a
     * subclass overrides this.
     */
    protected CameraView GetCameraView() {
        return null;
    }
}
