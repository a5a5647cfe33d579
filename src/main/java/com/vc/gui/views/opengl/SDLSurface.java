/*
 * A SurfaceView that passes its drawing surface and user input to a native SDL layer. Surface
 * callbacks send the size, SDL pixel format, dpi and refresh rate to SDLHelper. Key, touch and
 * accelerometer events go through the JNI manager that App supplies. onResume and onPause flip a
 * paused flag, so SDL resume/pause and sensor registration happen once per transition. An
 * optional, weakly held touch listener gets each touch before native code does.
 */
package com.vc.gui.views.opengl;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.vc.app.App;
import com.vc.data.struct.SurfaceParams;
import com.vc.gui.logic.opengl.sdl.SDLHelper;
import com.vc.gui.logic.opengl.sdl.SdlPixelFormat;
import com.vc.gui.logic.view.ViewHelper;
import com.vc.intent.EventSDLTouch;
import com.vc.jnilib.convention.JniMethodConvention;
import com.vc.utils.ConfigurationHelper;
import com.vc.utils.log.TraceHelper;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class SDLSurface extends SurfaceView implements SurfaceHolder.Callback2, View.OnKeyListener, View.OnTouchListener, SensorEventListener {
    private static final String TAG = "SDLSurface";
    private static final boolean PRINT_LOG = App.getConfig().isDebug;
    private static final boolean PRINT_TOUCH_LOG = false;
    /**
     * Static, so each newly constructed surface replaces the display that every instance reads for
     * the refresh rate in surfaceChanged.
     */
    protected static Display mDisplay;

    private final SensorManager mSensorManager;
    private final ViewHelper mViewHelper = ViewHelper.getInstance();

    /**
     * Starts true so the first onResume actually resumes SDL and registers the accelerometer.
     */
    private boolean mIsPaused = true;
    /**
     * Held weakly, so this view does not keep the listener alive. Once the listener is collected,
     * touches fall through to native handling.
     */
    private WeakReference<View.OnTouchListener> mCustomOnTouchListenerRef;

    public SDLSurface(Context context) {
        super(context);
        getHolder().addCallback(this);

        // In Android TV mode the surface neither takes nor requests focus. Elsewhere it requests
        // focus at once so hardware keys reach onKey.
        if (ConfigurationHelper.isAndroidTvMode(App.getAppContext())) {
            setFocusable(false);
            setFocusableInTouchMode(false);
        } else {
            setFocusable(true);
            setFocusableInTouchMode(true);
            requestFocus();
        }

        setOnKeyListener(this);
        setOnTouchListener(this);
        setDrawingCacheEnabled(false);

        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
    }

    public void setCustomOnTouchListener(View.OnTouchListener customOnTouchListener) {
        mCustomOnTouchListenerRef = new WeakReference<>(customOnTouchListener);
    }

    /**
     * Returns true only when a listener is still reachable and consumes the event. A null
     * reference or a collected listener gives false.
     */
    private boolean fireCustomOnTouchListener(View v, MotionEvent event) {
        if (mCustomOnTouchListenerRef != null) {
            View.OnTouchListener listener = mCustomOnTouchListenerRef.get();
            if (listener != null) {
                return listener.onTouch(v, event);
            }
        }
        return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
        SDLHelper.surfaceDestroyed();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (PRINT_LOG) TraceHelper.printTraceMethodName("size:" + width + "x" + height);
        // Converts Android's surface format code into the matching SDL pixel format constant
        // before it goes into SurfaceParams.
        int sdlFormat = SdlPixelFormat.getSdlPixelFormat(format);
        SurfaceParams surfaceParams = new SurfaceParams(width, height, sdlFormat,
                mViewHelper.getDpi(this), mDisplay.getRefreshRate());
        // The surface is registered again on every size or format change, and the new parameters
        // are sent right after it.
        SDLHelper.setGlSurface(this);
        SDLHelper.setSurfaceParams(surfaceParams);
    }

    @Override
    public void surfaceRedrawNeeded(SurfaceHolder holder) {
        TraceHelper.printTraceMethodName(PRINT_LOG);
    }

    @Override
    public void onDraw(Canvas canvas) {
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (PRINT_LOG) TraceHelper.printTraceMethodName(PRINT_LOG, "keyCode = " + keyCode + " event = " + event);

        // Ignore certain special keys so they're handled by Android
        if (keyCode == KeyEvent.KEYCODE_BACK ||
                keyCode == KeyEvent.KEYCODE_CALL ||
                keyCode == KeyEvent.KEYCODE_ENDCALL ||
                keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
                keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
                keyCode == KeyEvent.KEYCODE_HEADSETHOOK ||
                keyCode == KeyEvent.KEYCODE_ESCAPE ||
                keyCode == KeyEvent.KEYCODE_BREAK ||
                keyCode == KeyEvent.KEYCODE_MEDIA_CLOSE ||
                keyCode == KeyEvent.KEYCODE_VOLUME_MUTE ||
                keyCode == KeyEvent.KEYCODE_PROG_RED ||
                keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE ||
                keyCode == KeyEvent.KEYCODE_MEDIA_STOP ||
                keyCode == KeyEvent.KEYCODE_ZOOM_IN ||
                keyCode == KeyEvent.KEYCODE_ZOOM_OUT) {
            // Returning false leaves these keys to Android's default handling, such as back
            // navigation and volume changes, instead of SDL.
            return false;
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (PRINT_LOG) Log.i(TAG, "key down: " + keyCode);
            getJniManager().SDL_Native_KeyDown(keyCode);
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            if (PRINT_LOG) Log.i(TAG, "key up: " + keyCode);
            getJniManager().SDL_Native_KeyUp(keyCode);
            return true;
        }

        // Actions other than down and up are not consumed.
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (fireCustomOnTouchListener(v, event))
            return true;

        int sourceDevice = event.getDeviceId();
        final int pointerCount = event.getPointerCount();
        int reportedPointerIndex = event.getActionIndex();
        int action = event.getActionMasked();
        int surfaceWidth = getWidth();
        int surfaceHeight = getHeight();
        // Before layout the view can report zero size. Clamping to 1 keeps the float division
        // below from giving infinity or NaN.
        if (surfaceWidth == 0) {
            surfaceWidth = 1;
        }
        if (surfaceHeight == 0) {
            surfaceHeight = 1;
        }

        // Coordinates are normalized to the surface size
        if (action == MotionEvent.ACTION_MOVE && pointerCount > 1) {
            for (int i = 0; i < pointerCount; i++) {
                int pointerFingerId = event.getPointerId(i);

                float x = (event.getX(i) / surfaceWidth);
                float y = (event.getY(i) / surfaceHeight);
                float p = event.getPressure(i);

                getJniManager().SDL_Native_Touch(
                        sourceDevice,
                        pointerFingerId,
                        action,
                        x,
                        y,
                        p);
            }
        } else {
            int pointerFingerId = event.getPointerId(reportedPointerIndex);

            float x = (event.getX(reportedPointerIndex) / surfaceWidth);
            float y = (event.getY(reportedPointerIndex) / surfaceHeight);
            float p = event.getPressure(reportedPointerIndex);

            getJniManager().SDL_Native_Touch(sourceDevice,
                    pointerFingerId,
                    action, x, y, p);
        }

        // Posted only when the last finger lifts. ACTION_POINTER_UP for one of several fingers
        // posts nothing.
        if (action == MotionEvent.ACTION_UP) {
            EventBus.getDefault().post(new EventSDLTouch());
        }

        // Touches are always consumed once passed to native code, so no other touch handling on
        // this view runs.
        return true;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Dividing by standard gravity turns m/s² into units of g. A device lying face up at
            // rest reads about (0, 0, 1).
            getJniManager().SDL_Native_Accel(event.values[0] / SensorManager.GRAVITY_EARTH,
                    event.values[1] / SensorManager.GRAVITY_EARTH,
                    event.values[2] / SensorManager.GRAVITY_EARTH);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void onResume() {
        // Undoes the INVISIBLE set by onPause.
        if (getVisibility() != View.VISIBLE)
            setVisibility(View.VISIBLE);

        // Guards against a second resume, so SDLResume and sensor registration are not repeated.
        if (mIsPaused) {
            mIsPaused = false;
            SDLHelper.SDLResume();
            enableSensor(Sensor.TYPE_ACCELEROMETER, true);
        } else {
            TraceHelper.printTraceMethodName(PRINT_LOG, "already resumed");
        }
    }

    public void onPause() {
        // Hidden even when already paused.
        setVisibility(View.INVISIBLE);
        if (!mIsPaused) {
            mIsPaused = true;
            // The GL surface is cleared from SDLHelper before SDL is paused. surfaceChanged
            // registers it again after resume.
            SDLHelper.clearGlSurface();
            SDLHelper.SDLPause();
            enableSensor(Sensor.TYPE_ACCELEROMETER, false);
        }
    }

    public void enableSensor(int sensorType, boolean enabled) {
        if (enabled) {
            // Uses the default sensor of the requested type at normal delivery rate. With a null
            // handler, events arrive on the main thread.
            mSensorManager.registerListener(this,
                    mSensorManager.getDefaultSensor(sensorType),
                    SensorManager.SENSOR_DELAY_NORMAL, null);
        } else {
            mSensorManager.unregisterListener(this,
                    mSensorManager.getDefaultSensor(sensorType));
        }
    }

    /**
     * Looked up on every call rather than cached, so it always goes through App's current app
     * logic.
     */
    private JniMethodConvention getJniManager() {
        return App.getManagers().getAppLogic().getJniManager();
    }
}
