/*
 * Gives access to the camera2 CameraManager. SetContext must come first; it starts the
 * VideoDeviceAPI2 handler thread and gets the manager. Camera listing and facing lookups then use
 * that manager, and AppDestroyed stops the thread.
 */
package com.vc.hwlib.video;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

public class Camera2Wrapper {
    private static final String LOG_TAG = "Camera2Wrapper";

    private Context m_Context = null;
    private CameraManager m_CameraManager;

    public void SetContext(Context context) {
        // Only the first non-null context is kept, so the handler thread is started once and later
        // calls are ignored.
        if (context != null && m_Context == null) {
            VideoDeviceAPI2.StartHandlerThread();
            m_Context = context;
            m_CameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        }
    }

    public CameraManager GetCameraManager() {
        return m_CameraManager;
    }

    public String[] GetCameraIds() {
        // Null is returned when no context was set or when the camera list cannot be read.
        String[] deviceIds = null;
        if (m_CameraManager != null) {
            try {
                deviceIds = m_CameraManager.getCameraIdList();
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
        return deviceIds;
    }

    /**
     * Needs SetContext first; a camera access failure is reported as EXTERNAL.
     */
    public VideoDeviceType GetCameraFacing(String id) {
        int facing;
        try {
            CameraCharacteristics cameraCharacteristics = m_CameraManager.getCameraCharacteristics(id);
            facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
        } catch (CameraAccessException e) {
            e.printStackTrace();
            return VideoDeviceType.EXTERNAL;
        }
        return VideoDeviceAPI2.Facing2Type(facing);
    }

    public void AppDestroyed() {
        VideoDeviceAPI2.StopHandlerThread();
    }
}
