/*
 * Immutable holder of an error flag, a camera id and a camera count. All three are fixed in the
 * constructor, in that order, and read back through plain getters.
 */
package com.vc.intent;

public class EventCameraCountChanged {

    private final boolean mIsError;
    private final int mCameraId;
    private final int mCameraCount;

    public EventCameraCountChanged(boolean isError, int cameraId, int cameraCount) {
        mIsError = isError;
        mCameraId = cameraId;
        mCameraCount = cameraCount;
    }

    public boolean isError() {
        return mIsError;
    }

    public int getCameraId() {
        return mCameraId;
    }

    public int getCameraCount() {
        return mCameraCount;
    }
}
