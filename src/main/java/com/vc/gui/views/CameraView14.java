/*
 * Frame that wraps one CameraView made in code and stretched to fill it; Show, Hide and
 * GetCameraView forward to or return that inner view.
 */
package com.vc.gui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.vc.hwlib.video.CameraView;

public class CameraView14 extends FrameLayout {
    private static final String TAG = "CameraView14";

    private final CameraView mCameraView;

    public CameraView14(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Built here in code, so callers reach it only through GetCameraView.
        mCameraView = new CameraView(context);
        addView(mCameraView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void Show() {
        mCameraView.Show();
    }

    public void Hide() {
        mCameraView.Hide();
    }

    public CameraView GetCameraView() {
        return mCameraView;
    }
}
