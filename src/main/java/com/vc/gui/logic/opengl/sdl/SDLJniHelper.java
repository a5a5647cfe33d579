/*
 * Connects a JNI manager to the Android view system through a lazily created singleton whose
 * constructor passes this class to the manager's init call. A SurfaceView is kept in an atomic
 * reference that setGlSurface fills and clearGlSurface empties. getNativeSurface reads its
 * surface, and setSurfaceParams forwards size, format, dpi and rate only while a view is stored.
 * surfaceDestroyed makes the manager's destroy call before emptying the reference, and pause and
 * resume calls pass straight through.
 */
package com.vc.gui.logic.opengl.sdl;

import android.content.Context;
import android.view.InputDevice;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.vc.app.App;
import com.vc.data.struct.SurfaceParams;
import com.vc.utils.log.TraceHelper;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

public class SDLJniHelper {
    static private final String TAG = "SDLJniHelper";

    static public boolean mSeparateMouseAndTouch = false;

    /**
     * Atomic so that a view set on one thread is seen by reads on another without locking.
     */
    static private final AtomicReference<SurfaceView> mNativeWindowHolder = new AtomicReference<SurfaceView>(null);

    /**
     * Holder idiom: the instance, and with it the init call, is created only on the first
     * getInstance call.
     */
    private static class SingletonHolder {
        public static final SDLJniHelper HOLDER_INSTANCE = new SDLJniHelper();
    }

    static public SDLJniHelper getInstance() {
        return SingletonHolder.HOLDER_INSTANCE;
    }

    private final boolean PRINT_LOG = false;

    private SDLJniHelper() {
        App.getManagers().getAppLogic().getJniManager().SDL_Native_Init(SDLJniHelper.class);
    }

    static public Context getContext() {
        return App.getAppContext();
    }

    /**
     * Returns null unless a view is stored, its holder exists and its surface is valid; each
     * failing case is traced.
     */
    static public Surface getNativeSurface() {
        SurfaceView nativeWindow = mNativeWindowHolder.get();
        if (nativeWindow == null) {
            TraceHelper.printTraceMethodName("nativeWindow = " + nativeWindow);
        }
        else {
            SurfaceHolder surfaceHolder = nativeWindow.getHolder();
            if (surfaceHolder == null) {
                TraceHelper.printTraceMethodName("surface holder = " + surfaceHolder);
            }
            else {
                Surface surface = surfaceHolder.getSurface();
                if (surface != null && surface.isValid()) {
                    TraceHelper.printTraceMethodName("surface  = " + surface);
                    return surface;
                }
                TraceHelper.printTraceMethodName("no valid surface");
            }
        }
        return null;
    }

    /**
     * A device is kept when its source bitmask shares any bit with sources, so sources 0x2 matches
     * device sources 0x1002. Null devices are skipped, and the array sized for all ids is trimmed
     * to the count kept.
     */
    public static int[] inputGetInputDeviceIds(int sources) {
        int[] ids = InputDevice.getDeviceIds();
        int[] filtered = new int[ids.length];
        int used = 0;
        for (int i = 0; i < ids.length; ++i) {
            InputDevice device = InputDevice.getDevice(ids[i]);
            if ((device != null) && ((device.getSources() & sources) != 0)) {
                filtered[used++] = device.getId();
            }
        }
        return Arrays.copyOf(filtered, used);
    }

    static public boolean sendMessage(int command, int param) {
        return SDLHelper.sendMessage(command, param);
    }

    public void SDLPause() {
        App.getManagers().getAppLogic().getJniManager().SDL_View_Pause();
    }

    public void SDLResume() {
        App.getManagers().getAppLogic().getJniManager().SDL_View_Resume();
    }

    public void clearGlSurface() {
        setGlSurface(null);
    }

    public void setSurfaceParams(SurfaceParams params) {
        // With no view stored, updates are dropped.
        if (params != null && mNativeWindowHolder.get() != null) {
            App.getManagers().getAppLogic().getJniManager().SDL_View_Update(params.width, params.height, params.format, params.dpi, params.rate);
        }
    }

    public void setGlSurface(SurfaceView surfaceView) {
        mNativeWindowHolder.set(surfaceView);
    }

    public void surfaceDestroyed() {
        App.getManagers().getAppLogic().getJniManager().SDL_Native_SurfaceDestroyed();
        clearGlSurface();
    }
}
