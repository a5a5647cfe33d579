/*
 * Turns raw tilt callbacks into screen-orientation notifications. Each callback with a known angle
 * re-reads the display orientation from the cached resources and default display. A registered
 * listener hears about it only when that value differs from the last stored one. If the new value
 * is the opposite of the old on the same axis, onUpheaval follows onScreenOrientationChanged. The
 * stored value is updated even while no listener is set, so a listener attached later is told only
 * about later changes.
 */
package com.vc.hwlib.sensors;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.vc.hwlib.display.DeviceScreenInfo;

public class ActivityOrientationListener extends OrientationEventListener {

    private final Resources mResources;
    private final Display mDefaultDisplay;

    // SCREEN_ORIENTATION_NOSENSOR marks an orientation that is not determined
    private int mDisplayOrientation = ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;

    /**
     * Resources and the default display are looked up once here so each sensor callback reuses
     * them.
     */
    public ActivityOrientationListener(Context context) {
        super(context);
        mResources = context.getResources();
        mDefaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    /**
     * The rate is handed to the superclass as the sensor delivery rate.
     */
    public ActivityOrientationListener(Context context, int rate) {
        super(context, rate);
        mResources = context.getResources();
        mDefaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // The angle itself is never used; a known angle only triggers a fresh read of the display
        // orientation.
        if (orientation != ORIENTATION_UNKNOWN) {
            int rotation = DeviceScreenInfo.getDisplayOrientation(mResources, mDefaultDisplay);

            // Skipping here keeps the last determined orientation stored instead of replacing it
            // with an undetermined one.
            if (rotation == ActivityInfo.SCREEN_ORIENTATION_NOSENSOR) return;

            if (mDisplayOrientation != rotation) {
                int oldValue = mDisplayOrientation;
                mDisplayOrientation = rotation;

                if (mListener != null) {
                    mListener.onScreenOrientationChanged(rotation);
                    // True only for a flip within one axis: old LANDSCAPE and new
                    // REVERSE_LANDSCAPE gives true, old PORTRAIT and new LANDSCAPE gives false.
                    // The first change away from the initial NOSENSOR value is never a flip.
                    boolean changeLandscapesDirection = (rotation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && oldValue == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
                            || (rotation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE && oldValue == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                            || (rotation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && oldValue == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT)
                            || (rotation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT && oldValue == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    if (changeLandscapesDirection) mListener.onUpheaval();
                }
            }
        }
    }

    private OnScreenOrientationListener mListener;

    public void setListener(OnScreenOrientationListener listener) {
        mListener = listener;
    }

    public interface OnScreenOrientationListener {
        void onScreenOrientationChanged(int orientation);

        void onUpheaval();
    }
}
