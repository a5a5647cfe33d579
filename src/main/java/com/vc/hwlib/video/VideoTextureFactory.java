/*
 * SetSharedContext stores the display, the current context and a config with that context's config
 * id, all three together and only on success. GenTexture uses them when its caller has no current
 * context: it makes a temporary ES 2 context sharing with the stored one, binds it to a 1x1
 * pbuffer, generates the name, then unbinds and destroys both. OES textures get such a name.
 */
package com.vc.hwlib.video;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.util.Log;

/**
 * Makes the textures a CameraView renders. The camera asks for its OES texture on its own thread: the texture
 * name is then made in a context shared with the view's context, recorded by SetSharedContext().
 */
public class VideoTextureFactory {
    private static final String TAG = "VideoTextureFactory";

    private EGLDisplay m_Display;
    private EGLContext m_SharedContext;
    private EGLConfig m_Config;

    /** Records the EGL context current on the calling (GL) thread; call from onSurfaceCreated. */
    public synchronized void SetSharedContext() {
        final EGLContext context = EGL14.eglGetCurrentContext();
        final EGLDisplay display = EGL14.eglGetCurrentDisplay();
        if (!IsContext(context)) {
            Log.e(TAG, "No current EGL context to share");
            return;
        }

        // The temporary context is built from this same config, so it matches the context it
        // shares with.
        int[] configId = new int[1];
        EGL14.eglQueryContext(display, context, EGL14.EGL_CONFIG_ID, configId, 0);
        int[] attribs = {EGL14.EGL_CONFIG_ID, configId[0], EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // On failure the fields keep whatever an earlier call stored.
        if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0) || count[0] < 1) {
            Log.e(TAG, "No EGL config for the shared context: 0x" + Integer.toHexString(EGL14.eglGetError()));
            return;
        }
        m_Display = display;
        m_SharedContext = context;
        m_Config = configs[0];
    }

    public VideoTexture CreateVideoTextureOES() {
        return new VideoTexture(GenTexture(), GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }

    public VideoTexture CreateVideoTextureYUV(int imageFormat) {
        return new VideoTextureYUV(imageFormat);
    }

    public VideoTexture CreateVideoTextureRGBA() {
        // No name is generated for RGBA: the texture is built with 0.
        return new VideoTexture(0, GLES20.GL_TEXTURE_2D);
    }

    private synchronized int GenTexture() {
        int[] textures = new int[1];
        // A caller already on a GL thread gets the name from its own context, with no temporary
        // one.
        if (IsContext(EGL14.eglGetCurrentContext())) {
            GLES20.glGenTextures(1, textures, 0);
            return textures[0];
        }
        // 0 when SetSharedContext has not yet succeeded.
        if (m_SharedContext == null)
            return 0;

        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        EGLContext context = EGL14.eglCreateContext(m_Display, m_Config, m_SharedContext, contextAttribs, 0);
        if (!IsContext(context)) {
            Log.e(TAG, "Can't create a shared context: 0x" + Integer.toHexString(EGL14.eglGetError()));
            return 0;
        }
        int[] surfaceAttribs = {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE};
        // EGL_NO_SURFACE (surfaceless) where the config has no pbuffer
        EGLSurface surface = EGL14.eglCreatePbufferSurface(m_Display, m_Config, surfaceAttribs, 0);

        if (EGL14.eglMakeCurrent(m_Display, surface, surface, context)) {
            GLES20.glGenTextures(1, textures, 0);
            // glFinish completes the work before unbinding; the name lives in the share group, so
            // it outlasts the destroyed temporary context.
            GLES20.glFinish();
            EGL14.eglMakeCurrent(m_Display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        } else {
            Log.e(TAG, "Can't make the shared context current: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }

        // Destroyed only if a real pbuffer was made.
        if (surface != null && !surface.equals(EGL14.EGL_NO_SURFACE))
            EGL14.eglDestroySurface(m_Display, surface);
        EGL14.eglDestroyContext(m_Display, context);
        // Still 0 when the context could not be made current.
        return textures[0];
    }

    /**
     * null and EGL_NO_CONTEXT both count as no context.
     */
    private static boolean IsContext(EGLContext context) {
        return context != null && !context.equals(EGL14.EGL_NO_CONTEXT);
    }
}
