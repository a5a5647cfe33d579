/*
 * Captures HDMI input through the legacy camera API. Starting opens the camera and binds its
 * preview to a surface texture. It queues one frame buffer, sets the format and size, then starts
 * the preview and reports success or failure to the base class. ApplyDevice tells the native layer
 * about one fixed resolution for the current format and reads back the capture mode it chose.
 */
package com.vc.hwlib.video;

import android.util.Log;

import com.vc.app.App;
import com.vc.jnilib.convention.JniMethodConvention;

/**
 * HDMI input device based on camera API1
 */
public class HDMIinAPI1 extends VideoDeviceAPI1 {

    private static final String LOG_TAG = "HDMIinAPI1";

    HDMIinAPI1(int camera_id) {
        super(camera_id);
        m_ReserveName = "HDMI IN";
        m_DeviceType = VideoDeviceType.HDMI;
    }

    //return true if start succeed
    @Override
    protected boolean StartInternal(int image_format, VideoSize video_size, int fps) {
        // OpenCamera runs before the texture check, so the camera is already opened when the start
        // fails for lack of a texture.
        OpenCamera();
        int width = video_size.X;
        int height = video_size.Y;
        CheckSurfaceTexture();

        if(m_SurfaceTexture == null){
            OnStartFailed();
            return false;
        }
        try {
            m_Camera.setPreviewTexture(m_SurfaceTexture);

            ///Camera callbacks
            m_Camera.addCallbackBuffer(new byte[width * height * 3 / 2]);
            m_Camera.setPreviewCallbackWithBuffer(previewCallback);

            m_Camera.setErrorCallback(errorCallback);
            ///Set camera params
            m_Params.setPreviewFormat(image_format);
            m_Params.setPreviewSize(width, height);
            // Parameters are applied once, after both format and size are set and before the
            // preview starts.
            m_Camera.setParameters(m_Params);
            m_Camera.startPreview();
            OnStartSuccess();
            return true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Start failed: " + e.getMessage());
            // Releases the camera before reporting failure, so a failed start leaves no camera
            // open.
            ReleaseCamera();
            OnStartFailed();
            return false;
        }
    }

    protected void OnDeviceError(){
        super.OnDeviceError();
    }


    /**
     * Orientation is ignored for HDMI input.
     */
    @Override
    public void SetOrientation(int orientation) {
    }

    @Override
    public void ApplyDevice() {
        // Without formats or a current format, the native layer is left untouched.
        if (m_VideoFormats == null) {
            return;
        }
        JniMethodConvention manager = App.getManagers().getAppLogic().getJniManager();
        UpdateCurrentVideoFormat();
        if (m_CurrentFormat == null) {
            return;
        }
        manager.BeginCameraEnumerate(false);
        // Only 1920x1080 at 30 fps is listed between Begin and End, so the index read next refers
        // to that single entry.
        manager.PushCameraResolution(m_CurrentFormat.GetFormat(), 1920, 1080, 30);
        manager.EndCameraEnumerate();
        m_CaptureMode = manager.GetCameraPreviewSizeIndex();
    }

}
