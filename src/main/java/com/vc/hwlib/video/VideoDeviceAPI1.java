/*
 * Drives a camera through the legacy android.hardware.Camera API as a VideoDevice. The constructor
 * opens the camera only long enough to read its facing, sensor angle and preview formats, then
 * releases it. StartInternal reopens it, attaches the listener's texture, applies size, fps and
 * format, supplies one reusable frame buffer and starts the preview; frames reach the base
 * OnFrameAvailable through previewCallback.
 */
package com.vc.hwlib.video;

import android.hardware.Camera;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class VideoDeviceAPI1 extends VideoDevice {

    private static final String LOG_TAG = "VideoDeviceAPI1";

    protected int m_IntId = 0;
    protected Camera m_Camera;
    /**
     * Read once by UpdateFormats and reused by every StartInternal, even after the camera is
     * reopened.
     */
    protected Camera.Parameters m_Params;
    protected Camera.CameraInfo m_Info = new Camera.CameraInfo();

    /**
     * The camera is opened before UpdateFormats because parameters need an open camera; if open
     * fails, m_Camera stays null and no formats are set.
     */
    VideoDeviceAPI1(int camera_id){
        super();
        m_UniqueId = String.valueOf(camera_id);
        m_IntId = camera_id;
        OpenCamera();
        Camera.getCameraInfo(m_IntId, m_Info);
        m_Orientation = m_Info.orientation;
        if(m_Info.facing != Camera.CameraInfo.CAMERA_FACING_FRONT)
        {
            m_DeviceType = VideoDeviceType.BACK;
        }else{
            m_DeviceType = VideoDeviceType.FRONT;
        }
        //Form device name based on output type
        m_ReserveName = m_DeviceType.toString() + " camera";
        //Update formats list
        UpdateFormats();
        // Released so the camera is held only while capturing; StartInternal opens it again.
        ReleaseCamera();
    }

    protected void OpenCamera(){
        try{
            m_Camera = Camera.open(m_IntId);
        }catch (Exception ex){
            Log.e(LOG_TAG, "Can't open camera " + m_IntId);
        }
    }

    private void UpdateFormats(){
        if(m_Camera != null && m_Params == null){
            m_Params = m_Camera.getParameters();
            List<Integer> formats = m_Params.getSupportedPreviewFormats();
            List<Camera.Size> sizes = m_Params.getSupportedVideoSizes();
            List<int[]> fps_rates = m_Params.getSupportedPreviewFpsRange();

            //Take the last reported fps range
            int fps[] = fps_rates.get(fps_rates.size() - 1);

            ArrayList<VideoFormat> formatList = new ArrayList<>();
            for(int i = 0;i < formats.size(); i++){
                // Formats failing IsFormatUsable are skipped, and all are skipped when
                // getSupportedVideoSizes returns null; every size gets the same rate range.
                if(IsFormatUsable(formats.get(i)) && sizes != null){
                    VideoFormat.FrameRate[] rates = new VideoFormat.FrameRate[sizes.size()];
                    VideoSize[] videoSizes = new VideoSize[sizes.size()];
                    for(int s = 0; s < sizes.size(); s++){
                        videoSizes[s] = new VideoSize(sizes.get(s).width, sizes.get(s).height);
                        rates[s] = new VideoFormat.FrameRate();
                        // Ranges are in frames per second times 1000, so 15000..30000 becomes min
                        // 15, max 30.
                        rates[s].min = fps[0] / 1000;
                        rates[s].max = fps[1]/ 1000;
                    }
                    formatList.add(new VideoFormat(formats.get(i), videoSizes, rates));
                }
            }
            SetVideoFormats(formatList);
        }
    }
    protected void ReleaseCamera(){
        if(m_Camera != null){
            m_Camera.stopPreview();
            m_Camera.release();
            m_Camera = null;
        }
    }

    /**
     * Restores the sensor angle into m_Orientation instead of zeroing the device orientation;
     * m_Info is created with the object and not reassigned here.
     */
    public void DropOrientation(){
        if(m_Info == null){
            super.DropOrientation();
        }else
            m_Orientation = m_Info.orientation;
    }

    ///Callbacks
    protected Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] bytes, Camera camera) {
            OnFrameAvailable(m_CaptureSize.X, m_CaptureSize.Y, bytes);
            // Returns the buffer so the next frame has one to fill; with
            // setPreviewCallbackWithBuffer a frame arriving with no buffer is dropped.
            if(m_Camera != null)
                m_Camera.addCallbackBuffer(bytes);
        }
    };

    protected  Camera.ErrorCallback errorCallback = new Camera.ErrorCallback() {
        @Override
        public void onError(int error, Camera camera) {
            Log.d(LOG_TAG, "Camera error: " + error);
            OnDeviceError();
            Stop();
        }
    };


    //return true if start succeed
    @Override
    protected boolean StartInternal(int image_format, VideoSize video_size, int fps) {
        OpenCamera();
        int width = video_size.X;
        int height = video_size.Y;

        CheckSurfaceTexture();
        // Any exception, including from a null camera after a failed OpenCamera or a null texture,
        // releases the camera and calls OnStartFailed, which clears the running flag.
        try {

            m_SurfaceTexture.SetSize(width, height);
            m_Camera.setPreviewTexture(m_SurfaceTexture);
            m_Params.setPreviewSize(width, height);
            m_Params.setPreviewFrameRate(fps);
            m_Params.setPreviewFormat(image_format);
            // Width*height*3/2 bytes fits a 12-bit-per-pixel frame such as NV21: 640x480 needs
            // 460800 bytes.
            m_Camera.addCallbackBuffer(new byte[width * height * 3 / 2]);
            m_Camera.setPreviewCallbackWithBuffer(previewCallback);

            m_Camera.setErrorCallback(errorCallback);
            ///Set camera params
            m_Camera.setParameters(m_Params);
            m_Camera.startPreview();
            OnStartSuccess();
            return true;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Start failed: " + e.getMessage());
            ReleaseCamera();
            OnStartFailed();
            return false;
        }
    }

    @Override
    protected boolean StopInternal(){
        super.StopInternal();
        ReleaseCamera();
        // Needed because the base Stop does not clear the running flag itself; OnDeviceStop does.
        OnDeviceStop();
        return true;
    }

}
