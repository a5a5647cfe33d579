package com.vc.gui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vc.hwlib.video.CameraView;

/**
 * The self-view box of the call screen: a frame holding the GL {@link CameraView} that
 * {@code DefaultVideoManagerListener} renders the local camera into. Call sizes and places the frame;
 * {@link #Show()} / {@link #Hide()} start and stop the preview inside it.
 */
public class CameraView14 extends FrameLayout {
    private static final String TAG = "CameraView14";

    private final CameraView mCameraView;

    public CameraView14(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCameraView = new CameraView(context);
        addView(mCameraView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Resumes the preview's GL thread and shows it. */
    public void Show() {
        mCameraView.Show();
    }

    /** Hides the preview and pauses its GL thread. */
    public void Hide() {
        mCameraView.Hide();
    }

    public CameraView GetCameraView() {
        return mCameraView;
    }
}
