/*
 * Wraps one Camera2 camera as a VideoDevice, reading its characteristics in the constructor to
 * fill the orientation, flash support, type and the list of output formats with sizes and frame
 * rates. Starting is asynchronous: StartInternal takes the open/close semaphore and asks
 * CameraManager to open the camera, onOpened continues in StartPreview, which builds an
 * ImageReader and a preview Surface and creates a capture session, and the session callback starts
 * the repeating request, reports the outcome and gives the permit back. StopInternal takes the
 * same permit, so it waits for a pending start before closing the session, camera and reader.
 * Camera and image callbacks are posted to one static background handler shared by all instances
 * and created by StartHandlerThread.
 */
package com.vc.hwlib.video;

import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class VideoDeviceAPI2 extends VideoDevice {

    private static final String LOG_TAG = "VideoDeviceAPI2";
    /**
     * Additional thread for running tasks that shouldn't block the UI.
     */
    private static HandlerThread s_BackgroundThread;
    /**
     * A {@link Handler} for running tasks in the background.
     */
    private static Handler s_BackgroundHandler;
    /**
     * Receives every captured frame; it is created in StartPreview and closed in StopInternal,
     * both while holding m_ImageReaderLock.
     */
    private ImageReader m_ImageReader;
    /**
     * Serializes creating and closing the reader with the frame listener, so a frame is never
     * handed on from a reader that StopInternal is closing.
     */
    private Object m_ImageReaderLock = new Object();
    private CameraCharacteristics m_Info;
    /**
     * Held from StartInternal until the capture session is configured or the start fails, and
     * taken by StopInternal, so a stop waits for a start in progress.
     */
    private Semaphore m_CameraOpenCloseLock = new Semaphore(1); // Guards opening and closing of the camera.
    private CameraDevice m_Camera;
    /**
     * Request settings built in StartPreview and turned into the repeating request by
     * UpdatePreview.
     */
    private CaptureRequest.Builder m_PreviewBuilder;
    /**
     * Set only once the repeating request is running, so ClosePreviewSession skips a session whose
     * setup never completed.
     */
    private CameraCaptureSession m_PreviewSession;

    /**
     * Callbacks for the camera being opened. A successful open continues the start in
     * StartPreview, which then takes over the permit taken by StartInternal.
     */
    private CameraDevice.StateCallback camStateCallback = new CameraDevice.StateCallback() {

        @Override
        public void onOpened(CameraDevice camera) {
            Log.d(LOG_TAG, "onOpened");
            m_Camera = camera;
            StartPreview();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            OnDeviceDisconnected();
            // The permit is given back only when none is available, since a Semaphore accepts
            // extra releases and would otherwise allow two holders at once.
            if (m_CameraOpenCloseLock.availablePermits() == 0)
                m_CameraOpenCloseLock.release();
            camera.close();
            m_Camera = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            OnDeviceError();
            if (m_CameraOpenCloseLock.availablePermits() == 0)
                m_CameraOpenCloseLock.release();
            camera.close();
            m_Camera = null;
        }
    };

    /**
     * When reading the characteristics fails, the constructor returns early, leaving m_Info null
     * and the other fields at their defaults; DropOrientation checks for that case.
     */
    VideoDeviceAPI2(CameraManager manager, String id) {
        try {
            m_Info = manager.getCameraCharacteristics(id);
        } catch (CameraAccessException e) {
            Log.e(LOG_TAG, "VideoDeviceAPI2 error: " + e.getMessage());
            e.printStackTrace();
            return;
        }

        int supportedLEVEL = m_Info.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
        int facing = m_Info.get(CameraCharacteristics.LENS_FACING);

        Range<Integer>[] ranges = m_Info.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);

        m_Orientation = m_Info.get(CameraCharacteristics.SENSOR_ORIENTATION);
        Boolean fa = m_Info.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        // FLASH_INFO_AVAILABLE may be absent, which counts as no flash.
        m_FlashSupported = (fa == null) ? false : fa;

        m_UniqueId = id;
        m_DeviceType = Facing2Type(facing);

        m_ReserveName = m_DeviceType.toString() + " camera";

        UpdateFormats();
    }

    /**
     * Only front and back lenses get their own types; any other facing value becomes EXTERNAL.
     */
    public static VideoDeviceType Facing2Type(int facing) {
        switch (facing) {
            case CameraCharacteristics.LENS_FACING_FRONT:
                return VideoDeviceType.FRONT;
            case CameraCharacteristics.LENS_FACING_BACK:
                return VideoDeviceType.BACK;
            default:
                return VideoDeviceType.EXTERNAL;
        }
    }

    /**
     * Builds one VideoFormat for each output format that IsFormatUsable accepts and that reports
     * sizes, pairing each size with the frame rate at the same index, then hands the list to
     * SetVideoFormats.
     */
    private void UpdateFormats() {
        StreamConfigurationMap scmap = m_Info.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

        int[] formats = scmap.getOutputFormats();
        ArrayList<VideoFormat> formatList = new ArrayList<VideoFormat>();
        for (int f = 0; f < formats.length; f++) {
            if (IsFormatUsable(formats[f])) {
                Size[] sizes = scmap.getOutputSizes(formats[f]);
                if (sizes != null) {
                    VideoFormat.FrameRate rates[] = new VideoFormat.FrameRate[sizes.length];
                    for (int s = 0; s < sizes.length; s++) {
                        rates[s] = new VideoFormat.FrameRate();
                        try {
                            // Only the first high-speed range is used; a size without high-speed
                            // support makes this call throw IllegalArgumentException, which is
                            // handled below.
                            Range<Integer>[] ranges = scmap.getHighSpeedVideoFpsRangesFor(sizes[s]);
                            rates[s].min = ranges[0].getLower();
                            rates[s].max = ranges[0].getUpper();
                        } catch (IllegalArgumentException e0) {
                            long duration = scmap.getOutputMinFrameDuration(formats[f], sizes[s]); //nanoseconds
                            // The fastest rate is the inverse of the minimum frame duration:
                            // 33,333,333 ns gives 1,000,000,000 / 33,333,333 = 30 fps, while a
                            // zero duration, which would divide by zero, falls back to 30.
                            long fps = (duration > 0) ? 1000000000 / duration : 30;

                            // Without a range the minimum and maximum are the same fixed rate.
                            rates[s].min = fps;
                            rates[s].max = fps;
                        }
                    }

                    VideoSize[] videoSizes = new VideoSize[sizes.length];
                    for (int s = 0; s < sizes.length; s++)
                        videoSizes[s] = new VideoSize(sizes[s].getWidth(), sizes[s].getHeight());

                    formatList.add(new VideoFormat(formats[f], videoSizes, rates));
                }
            }
        }

        SetVideoFormats(formatList);
    }

    /**
     * Resets the orientation to the sensor's mounting angle, or to the base behaviour when the
     * characteristics could not be read.
     */
    public void DropOrientation() {
        if (m_Info == null)
            super.DropOrientation();
        else
            m_Orientation = m_Info.get(CameraCharacteristics.SENSOR_ORIENTATION);
    }

    @Override
    protected boolean StartInternal(int format, final VideoSize size, int fps) {
        Log.d(LOG_TAG, "StartInternal");

        try {
            // Waits up to 2.5 seconds for an earlier start or stop to finish; on timeout the start
            // fails without touching the camera.
            if (!m_CameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS))
                return false;
        } catch (InterruptedException e) {
            Log.e(LOG_TAG, "Unable to lock camera opening!");
            e.printStackTrace();
            return false;
        }

        try {
            CameraManager camManager = VideoDeviceManager.Instance().GetCamera2Wrapper().GetCameraManager();
            // On success the permit stays taken until the camera or session callbacks release it.
            camManager.openCamera(m_UniqueId, camStateCallback, s_BackgroundHandler);
        } catch (CameraAccessException e) {
            Log.e(LOG_TAG, "Start: CameraAccessException " + e.getMessage());
            e.printStackTrace();
            // The open was never queued, so no callback will release the permit.
            m_CameraOpenCloseLock.release();
            return false;
        }
        return true;
    }

    @Override
    protected boolean StopInternal() {
        super.StopInternal();

        try {
            // Blocks until a pending start has finished or failed, so the session and camera are
            // not closed halfway through setup.
            m_CameraOpenCloseLock.acquire();
            ClosePreviewSession();
            if (null != m_Camera) {
                m_Camera.close();
                m_Camera = null;
            }
            synchronized (m_ImageReaderLock) {
                if (null != m_ImageReader) {
                    // The listener is detached before closing so no further frames reach a closed
                    // reader.
                    m_ImageReader.setOnImageAvailableListener(null, null);
                    m_ImageReader.close();
                    m_ImageReader = null;
                }
            }
        } catch (InterruptedException e) {
            Log.e(LOG_TAG, "Unable to lock camera closing!");
            return false;
        } finally {
            m_CameraOpenCloseLock.release();
        }
        OnDeviceStop();
        return true;
    }

    /**
     * Runs on the background thread after the camera opens and completes the start. Each path
     * gives back the permit taken in StartInternal: at once when the camera is missing or an
     * exception is thrown, otherwise from the session callback once configuration ends.
     */
    private boolean StartPreview() {
        if (m_Camera == null) {
            m_CameraOpenCloseLock.release();
            return false;
        }

        try {
            CheckSurfaceTexture();

            synchronized (m_ImageReaderLock) {
                m_ImageReader = ImageReader.newInstance(m_StartSize.X, m_StartSize.Y, m_StartFormat, m_StartFPS);
                m_ImageReader.setOnImageAvailableListener(GetImageListener(), s_BackgroundHandler);
            }

            SurfaceTexture texture = m_SurfaceTexture;
            // Sets the preview buffers to the capture size so both outputs of the request receive
            // frames of the same size.
            texture.setDefaultBufferSize(m_StartSize.X, m_StartSize.Y);

            // TEMPLATE_RECORD asks for settings suited to steady video, and auto mode lets the
            // camera's own exposure, focus and white balance routines run.
            m_PreviewBuilder = m_Camera.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            m_PreviewBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);

            if (m_FlashSupported) {
                int flashMode = CaptureRequest.FLASH_MODE_OFF;
                if (m_FlashEnabled)
                    flashMode = CaptureRequest.FLASH_MODE_TORCH;
                m_PreviewBuilder.set(CaptureRequest.FLASH_MODE, flashMode);
            }

            // Configure CaptureRequest with output Surfaces.
            List<Surface> surfaces = new ArrayList<Surface>();
            // Each target of the request must also be an output of the session, so both surfaces
            // go into this list and onto the builder.
            surfaces.add(m_ImageReader.getSurface());

            Surface surfacePrev = new Surface(texture);
            if (surfacePrev != null)
                surfaces.add(surfacePrev);

            m_PreviewBuilder.addTarget(surfacePrev);
            m_PreviewBuilder.addTarget(m_ImageReader.getSurface());

            // Session setup is asynchronous; its outcome is reported from onConfigured or
            // onConfigureFailed below.
            m_Camera.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {

                @Override
                public void onSurfacePrepared(CameraCaptureSession session, Surface surface) {
                }

                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // The repeating request starts before success is reported, and the permit is
                    // released last so a waiting StopInternal proceeds only after setup has
                    // finished.
                    UpdatePreview(session);
                    OnStartSuccess();
                    m_CameraOpenCloseLock.release();
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Log.e(LOG_TAG, "CameraCaptureSession error: " + "onConfigureFailed");
                    OnStartFailed();
                    m_CameraOpenCloseLock.release();
                }

                @Override
                public void onCaptureQueueEmpty(CameraCaptureSession session) {
                }

                @Override
                public void onReady(CameraCaptureSession session) {
                }

                @Override
                public void onActive(CameraCaptureSession session) {
                }

                @Override
                public void onClosed(CameraCaptureSession session) {
                }

            }, s_BackgroundHandler);
            // Returning here keeps the permit held until a session callback releases it.
            return true;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when an exception was thrown above.
        OnStartFailed();
        m_CameraOpenCloseLock.release();

        return false;
    }

    /**
     * Any exception from close is swallowed so stopping goes on to close the camera and reader.
     */
    private void ClosePreviewSession() {
        if (m_PreviewSession != null) {
            try {
                m_PreviewSession.close();
                m_PreviewSession = null;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stops any earlier thread first, so one background thread and handler exist at a time; camera
     * and frame callbacks are posted to the handler created here.
     */
    public static void StartHandlerThread() {
        StopHandlerThread();

        s_BackgroundThread = new HandlerThread("CameraBackground");
        s_BackgroundThread.start();
        s_BackgroundHandler = new Handler(s_BackgroundThread.getLooper());
    }

    /**
     * Stops the background thread and its {@link Handler}.
     */
    public static void StopHandlerThread() {
        if (s_BackgroundThread != null) {
            // quitSafely lets messages already due run before the looper exits, and join waits for
            // the thread to end; the static fields are cleared only after a successful join.
            s_BackgroundThread.quitSafely();
            try {
                s_BackgroundThread.join();
                s_BackgroundThread = null;
                s_BackgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when any part is missing; otherwise repeats the built request with no
     * per-capture callback and records the session for ClosePreviewSession.
     */
    private void UpdatePreview(final CameraCaptureSession session) {
        if (null == session || null == m_Camera || m_PreviewBuilder == null) {
            return;
        }
        try {
            CaptureRequest aRequest = m_PreviewBuilder.build();
            session.setRepeatingRequest(aRequest, null, s_BackgroundHandler);
            m_PreviewSession = session;
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    private ImageReader.OnImageAvailableListener GetImageListener() {
        return new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(final ImageReader reader) {
                synchronized (m_ImageReaderLock) {
                    // acquireLatestImage returns the newest frame and discards older queued ones,
                    // so a slow consumer skips frames rather than falling behind.
                    final Image image = reader.acquireLatestImage();
                    if (image != null) {
                        // The image is closed as soon as OnFrameAvailable returns, so its planes
                        // cannot be used after that call; holding the lock keeps StopInternal from
                        // closing the reader meanwhile.
                        OnFrameAvailable(image);
                        image.close();
                    }
                }
            }
        };
    }


}
