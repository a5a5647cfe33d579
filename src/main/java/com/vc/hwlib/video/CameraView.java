/*
 * GL view that draws video textures on demand. A producer hands over a texture with
 * SetSurfaceTexture and calls SetFrameReady to request one redraw. On the render thread,
 * onDrawFrame swaps in the pending texture, releasing the old one, then clears to black and
 * renders. TakeImage sets a one-time request that the next drawn frame reads back and gives to the
 * listener. The texture fields and capture flag are guarded by this object's monitor.
 */
package com.vc.hwlib.video;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class CameraView extends GLSurfaceView implements GLSurfaceView.Renderer {
    private static final String LOG_TAG = "CameraView";

    public interface TakeImageListener {
        public void OnImageCaptured(byte[] data, int width, int height, boolean IsTextureOES);
    }

    private VideoTexture m_PendingVideoTexture;
    private VideoTexture m_VideoTexture;
    private VideoTextureFactory m_Factory;

    private int m_Width = 0;
    private int m_Height = 0;

    private boolean m_TakeImage = false;
    private TakeImageListener m_TakeImageListener;

    public CameraView(Context context) {
        super(context);
        Init();
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init();
    }

    private void Init() {
        m_Factory = new VideoTextureFactory();

        // GLES 2 context; frames are drawn only when requestRender is called, and the context is
        // kept across pause so textures survive.
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        setPreserveEGLContextOnPause(true);
    }

    public VideoTextureFactory GetFactory() {
        return m_Factory;
    }

    /**
     * Only stores the texture; the swap and the release of the old one happen on the render thread
     * in onDrawFrame.
     */
    public void SetSurfaceTexture(VideoTexture videoTexture) {
        synchronized (this) {
            m_PendingVideoTexture = videoTexture;
        }
    }

    public void SetFrameReady() {
        requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        m_Factory.SetSharedContext();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        m_Width = width;
        m_Height = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (this) {
            if (m_PendingVideoTexture != null) {
                if (m_VideoTexture != null) {
                    m_VideoTexture.release();
                    m_VideoTexture = null;
                }
                m_VideoTexture = m_PendingVideoTexture;
                m_PendingVideoTexture = null;
            }
            // With no texture yet the frame is left undrawn.
            if (m_VideoTexture == null)
                return;

            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            m_VideoTexture.Render();

            // The capture runs right after Render and inside the lock, so it reads the frame just
            // drawn.
            if (m_TakeImage) {
                TakeImageInternal();
            }
        }
    }

    public boolean IsVisible() {
        return isShown();
    }

    /**
     * Show resumes the render thread before making the view visible; Hide pauses it first.
     */
    public void Show() {
        onResume();
        setVisibility(VISIBLE);
    }

    public void Hide() {
        onPause();
        setVisibility(GONE);
    }

    public void TakeImage() {
        synchronized (this) {
            m_TakeImage = true;
        }
    }

    public void SetTakeImageListener(TakeImageListener listener) {
        synchronized (this) {
            m_TakeImageListener = listener;
        }
    }

    private void TakeImageInternal() {
        // Returning here leaves m_TakeImage set, so the request stays pending until both a texture
        // and a listener exist.
        if (m_VideoTexture == null || m_TakeImageListener == null)
            return;

        byte[] data = m_VideoTexture.ReadData();
        if (data != null)
        {
            m_TakeImageListener.OnImageCaptured(data, m_VideoTexture.GetWidth(), m_VideoTexture.GetHeight(), m_VideoTexture instanceof VideoTextureYUV || m_VideoTexture.IsOES());
        }

        // Cleared even when ReadData returned null, so a failed read is not retried on later
        // frames.
        m_TakeImage = false;
    }
}
