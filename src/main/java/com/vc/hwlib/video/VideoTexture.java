/*
 * Draws one video frame as a quad that fills the viewport, using a GLES2 program built on the
 * first Render. The texture type picks how frames arrive. For an external OES texture, the
 * SurfaceTexture callback only marks m_Dirty, and Render later latches the frame and its
 * transform. For a 2D texture, UpdateBuffer copies RGBA bytes into a direct buffer and Render
 * uploads them. m_Lock guards m_Dirty and that buffer between the producing thread and the GL
 * thread. Orientation changes rebuild the interleaved vertices lazily, and ReadData returns RGBA
 * bytes; for OES it renders offscreen and reads the pixels back.
 */
package com.vc.hwlib.video;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A video frame drawn with OpenGL ES 2 over the whole viewport: an OES texture filled by the camera through this
 * SurfaceTexture, or a 2D texture from RGBA data. The GL work (Render, ReadData, release) runs on the GL thread.
 */
public class VideoTexture extends SurfaceTexture {
    private static final String TAG = "VideoTexture";

    /**
     * Positions pass straight through as clip coordinates, so the quad spans the viewport. Texture
     * coordinates go through u_TexMatrix, which holds the SurfaceTexture transform in OES mode and
     * stays identity for RGBA.
     */
    private static final String VERTEX_SHADER =
            "attribute vec2 a_Position;\n" +
            "attribute vec2 a_TexCoords;\n" +
            "uniform mat4 u_TexMatrix;\n" +
            "varying vec2 v_TexCoords;\n" +
            "void main()\n" +
            "{\n" +
            "v_TexCoords = (u_TexMatrix * vec4(a_TexCoords, 0.0, 1.0)).xy;\n" +
            "gl_Position = vec4(a_Position, 0.0, 1.0);\n" +
            "}";

    /**
     * The extension directive has to come before any other statement for samplerExternalOES to
     * compile.
     */
    private static final String FRAGMENT_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "uniform samplerExternalOES u_Texture;\n" +
            "varying vec2 v_TexCoords;\n" +
            "void main()\n" +
            "{\n" +
            "gl_FragColor = texture2D(u_Texture, v_TexCoords);\n" +
            "}";

    /**
     * Samples the same way as FRAGMENT_OES, but from an ordinary 2D texture, so it needs no
     * extension.
     */
    private static final String FRAGMENT_RGBA =
            "precision mediump float;\n" +
            "uniform sampler2D u_Texture;\n" +
            "varying vec2 v_TexCoords;\n" +
            "void main()\n" +
            "{\n" +
            "gl_FragColor = texture2D(u_Texture, v_TexCoords);\n" +
            "}";

    // Quad corners counter-clockwise from the bottom left, and their order in the triangle strip
    private static final float[] CORNER_POSITIONS = {-1f, -1f, 1f, -1f, 1f, 1f, -1f, 1f};
    /**
     * As a strip, 0,1,3,2 yields two triangles, (bottom-left, bottom-right, top-left) and
     * (bottom-right, top-left, top-right), which together cover the quad.
     */
    private static final int[] STRIP_CORNERS = {0, 1, 3, 2};
    // Texture coordinates of the same corners: GL convention (OES, with the SurfaceTexture matrix) and
    // uploaded images (first row on top)
    private static final float[] CORNER_UV_GL = {0f, 0f, 1f, 0f, 1f, 1f, 0f, 1f};
    /**
     * The top corners get v = 0 because glTexImage2D stores the first uploaded row at v = 0.
     * Corner 3, the top left, samples the first bytes of the data.
     */
    private static final float[] CORNER_UV_IMAGE = {0f, 1f, 1f, 1f, 1f, 0f, 0f, 0f};

    /**
     * Null until the first Render builds it. It is set back to null by a failed build, so the next
     * Render retries, and by release.
     */
    protected VideoShader m_Shader;
    /**
     * GL texture name; 0 means there is none yet and nothing is drawn. UpdateTextureInternal
     * creates RGBA textures and AttachTexture creates OES ones.
     */
    protected int m_Texture;
    protected int m_TexType;
    protected int m_Width = 0;
    protected int m_Height = 0;
    /**
     * Four strip vertices of x, y, u, v floats, 16 floats in all, in a direct native-order buffer
     * that GL can read.
     */
    protected FloatBuffer m_Vertices;
    /**
     * RGBA staging bytes. CheckByteBuffer only ever swaps this for a larger buffer, so its
     * capacity can exceed the current frame.
     */
    protected ByteBuffer m_ByteBuffer;
    /**
     * Touched only under m_Lock. It is set when a new frame waits and cleared by Render after the
     * upload.
     */
    protected boolean m_Dirty = false;
    protected final Object m_Lock = new Object();

    /**
     * Fed to u_TexMatrix; it stays identity until an OES frame replaces it via getTransformMatrix.
     */
    private final float[] m_TexMatrix = new float[16];
    /**
     * -1 when the program has no such uniform; in that case the matrix is never set.
     */
    private int m_UTexMatrix = -1;
    /**
     * Size of the storage now allocated for the RGBA texture. A mismatch with m_Width/m_Height
     * forces a full glTexImage2D.
     */
    private int m_TexWidth = 0;
    private int m_TexHeight = 0;
    /**
     * Volatile so that a write from another thread is seen by the GL thread in UpdateVertices.
     */
    private volatile int m_Orientation = 0;
    /**
     * Starts true so the first Render fills m_Vertices.
     */
    private volatile boolean m_VerticesChanged = true;

    /** texName 0 makes the texture on the GL thread at the first render; texType is GL_TEXTURE_EXTERNAL_OES for camera frames. */
    public VideoTexture(int texName, int texType) {
        super(texName);
        m_Texture = texName;
        m_TexType = texType;
        m_Vertices = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        Matrix.setIdentityM(m_TexMatrix, 0);
        // Only OES mode gets frames through the SurfaceTexture. The callback need not run on the
        // GL thread, so it only raises m_Dirty under the lock and leaves updateTexImage to Render.
        if (IsOES()) {
            setOnFrameAvailableListener(new OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    synchronized (m_Lock) {
                        m_Dirty = true;
                    }
                }
            });
        }
    }

    protected boolean CreateShader() {
        m_Shader = new VideoShader();
        // The fragment shader follows the texture type: samplerExternalOES for OES, sampler2D
        // otherwise.
        if (!m_Shader.CreateFullShader(VERTEX_SHADER, IsOES() ? FRAGMENT_OES : FRAGMENT_RGBA)) {
            m_Shader = null;
            return false;
        }
        m_UTexMatrix = GLES20.glGetUniformLocation(m_Shader.GetProgram(), "u_TexMatrix");
        return true;
    }

    public void Render() {
        // The program is built lazily on the GL thread. If the build fails, nothing is drawn and
        // the next call tries again.
        if (m_Shader == null && !CreateShader())
            return;

        // The lock is held during the upload so UpdateBuffer cannot rewrite m_ByteBuffer or the
        // size while GL reads them.
        synchronized (m_Lock) {
            if (m_Dirty) {
                UpdateTextureInternal();
                m_Dirty = false;
            }
        }

        // The flag is cleared before the rebuild, so a SetOrientation that lands mid-rebuild
        // raises it again and applies on the next frame.
        if (m_VerticesChanged) {
            m_VerticesChanged = false;
            UpdateVertices();
        }

        RenderInternal();
    }

    protected void RenderInternal() {
        if (m_Texture == 0)
            return;

        GLES20.glUseProgram(m_Shader.GetProgram());
        // The sampler uniform is pointed at unit 0, the unit the texture is bound to here.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(m_TexType, m_Texture);
        int texLoc = m_Shader.GetUTexture();
        if (texLoc != -1)
            GLES20.glUniform1i(texLoc, 0);
        if (m_UTexMatrix != -1)
            GLES20.glUniformMatrix4fv(m_UTexMatrix, 1, false, m_TexMatrix, 0);

        int aPosLoc = m_Shader.GetAPosition();
        int aTexLoc = m_Shader.GetATexCoords();

        // Both attributes read one interleaved buffer with a 16-byte stride (4 floats per vertex).
        // Positions start at float 0 and texture coordinates at float 2.
        m_Vertices.position(0);
        GLES20.glVertexAttribPointer(aPosLoc, 2, GLES20.GL_FLOAT, false, 16, m_Vertices);
        GLES20.glEnableVertexAttribArray(aPosLoc);

        m_Vertices.position(2);
        GLES20.glVertexAttribPointer(aTexLoc, 2, GLES20.GL_FLOAT, false, 16, m_Vertices);
        GLES20.glEnableVertexAttribArray(aTexLoc);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * The buffer only grows. A 640x480 frame allocates 1,228,800 bytes, and a later 320x240 frame
     * (307,200 bytes) reuses it. Contents are lost on growth, but the caller writes the new frame
     * right after.
     */
    protected void CheckByteBuffer(int len) {
        if (m_ByteBuffer == null || m_ByteBuffer.capacity() < len)
            m_ByteBuffer = ByteBuffer.allocateDirect(len).order(ByteOrder.nativeOrder());
    }

    /** Takes an RGBA frame; an OES texture gets its frames from the camera and only takes the size. */
    public void UpdateBuffer(byte[] data, int width, int height) {
        synchronized (m_Lock) {
            // The size is kept even in OES mode, where it gives ReadData its readback size.
            m_Width = width;
            m_Height = height;
            if (IsOES())
                return;
            int len = width * height * 4;
            CheckByteBuffer(len);
            m_ByteBuffer.position(0);
            // Copies at most len bytes, e.g. 16 for 2x2. If data is shorter, the rest of the
            // buffer keeps earlier bytes.
            m_ByteBuffer.put(data, 0, Math.min(len, data.length));
            m_Dirty = true;
        }
    }

    /** The RGBA frame: rendered and read back for an OES texture, the data given otherwise. */
    public byte[] ReadData() {
        // The OES path renders, so this call must run on the GL thread with the context current.
        if (IsOES())
            return RenderAndReadData();
        synchronized (m_Lock) {
            if (m_ByteBuffer == null || m_Width <= 0 || m_Height <= 0)
                return null;
            // After a size drop the buffer can be larger than the frame, so only width*height*4
            // bytes are copied. For example, 320x240 copies 307,200 bytes out of a 1,228,800-byte
            // buffer.
            byte[] data = new byte[Math.min(m_Width * m_Height * 4, m_ByteBuffer.capacity())];
            m_ByteBuffer.position(0);
            m_ByteBuffer.get(data);
            m_ByteBuffer.position(0);
            return data;
        }
    }

    protected byte[] RenderAndReadData() {
        // Copied once so the target texture, viewport and readback all use the same size.
        final int width = m_Width;
        final int height = m_Height;
        if (width <= 0 || height <= 0)
            return null;

        // The current viewport is saved so it can be restored after drawing at the frame size.
        int[] viewport = new int[4];
        int[] framebuffer = new int[1];
        int[] texture = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
        GLES20.glGenFramebuffers(1, framebuffer, 0);
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture[0], 0);

        byte[] data = null;
        // Drawing and reading happen only when the attachment is complete. Otherwise null is
        // returned after the same cleanup.
        if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) == GLES20.GL_FRAMEBUFFER_COMPLETE) {
            GLES20.glViewport(0, 0, width, height);
            // A full Render, so a pending camera frame is latched before drawing into the
            // offscreen target.
            Render();
            ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
            // Reads width*height*4 bytes starting at the framebuffer's lower-left corner, so rows
            // come out bottom row first.
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            data = new byte[pixels.capacity()];
            pixels.position(0);
            pixels.get(data);
        } else {
            Log.e(TAG, "Offscreen framebuffer incomplete");
        }

        // Cleanup runs on both branches. It goes back to the default framebuffer and the saved
        // viewport, then deletes the temporary objects.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        GLES20.glDeleteFramebuffers(1, framebuffer, 0);
        GLES20.glDeleteTextures(1, texture, 0);
        return data;
    }

    protected void DestroyTexture() {
        // Resetting to 0 makes later renders skip drawing until a texture exists again.
        if (m_Texture != 0) {
            int[] texture = {m_Texture};
            GLES20.glDeleteTextures(1, texture, 0);
            m_Texture = 0;
        }
    }

    protected void UpdateTextureInternal() {
        if (IsOES()) {
            if (m_Texture == 0 && !AttachTexture())
                return;
            // Latches the newest camera frame, then fetches the transform that belongs to that
            // latched frame, so this order matters.
            updateTexImage();
            getTransformMatrix(m_TexMatrix);
            return;
        }

        if (m_ByteBuffer == null || m_Width <= 0 || m_Height <= 0)
            return;
        // GL reads pixels from the buffer's position, so the buffer is rewound first.
        m_ByteBuffer.position(0);
        if (m_Texture == 0) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            m_Texture = textures[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_Texture);
            // Linear filtering without mipmaps, together with clamp-to-edge wrapping, is what
            // GLES2 needs for textures whose sides are not powers of two.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // Forces the full allocation below for the new texture.
            m_TexWidth = 0;
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_Texture);
        }
        // Storage is reallocated only on a size change. After a 640x480 frame, another 640x480
        // frame goes through glTexSubImage2D, while 1280x720 goes through glTexImage2D again. Rows
        // of 4-byte pixels always meet GL's default 4-byte unpack alignment.
        if (m_TexWidth != m_Width || m_TexHeight != m_Height) {
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, m_Width, m_Height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, m_ByteBuffer);
            m_TexWidth = m_Width;
            m_TexHeight = m_Height;
        } else {
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, m_Width, m_Height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, m_ByteBuffer);
        }
    }

    public int GetWidth() {
        return m_Width;
    }

    public int GetHeight() {
        return m_Height;
    }

    public boolean IsOES() {
        return m_TexType == GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    /** Clockwise angle in degrees that turns the frame upright. */
    public void SetOrientation(int orientation) {
        if (m_Orientation != orientation) {
            m_Orientation = orientation;
            m_VerticesChanged = true;
        }
    }

    /**
     * Sets the size without data and without marking a frame dirty. In OES mode this is the
     * readback size.
     */
    public void SetSize(int width, int height) {
        m_Width = width;
        m_Height = height;
    }

    @Override
    public void release() {
        // GL objects are deleted first, so this must run on the GL thread; the SurfaceTexture
        // itself is released last.
        DestroyTexture();
        if (m_Shader != null) {
            m_Shader.Destroy();
            m_Shader = null;
        }
        super.release();
    }

    private boolean AttachTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        if (textures[0] == 0)
            return false;
        try {
            // Detaches the SurfaceTexture from its current texture and context, then binds it to
            // the new name in the context current on this thread. If either step throws, the new
            // texture is deleted and false is returned.
            detachFromGLContext();
            attachToGLContext(textures[0]);
        } catch (RuntimeException e) {
            Log.e(TAG, "Can't attach the surface to texture " + textures[0] + ": " + e);
            GLES20.glDeleteTextures(1, textures, 0);
            return false;
        }
        m_Texture = textures[0];
        return true;
    }

    private void UpdateVertices() {
        final float[] uv = IsOES() ? CORNER_UV_GL : CORNER_UV_IMAGE;
        // Normalises the angle to 0..3 quarter turns: -90 becomes 270 and 3 turns, 450 becomes 90
        // and 1 turn, and 100 rounds down to 1.
        final int turns = ((m_Orientation % 360 + 360) % 360) / 90;
        final float[] data = new float[16];
        for (int v = 0; v < 4; v++) {
            int corner = STRIP_CORNERS[v];
            // Each corner keeps its position but takes the texture coordinate of the corner turns
            // steps further counter-clockwise. With 1 turn, the bottom-left corner samples the
            // bottom-right texture corner, which turns the picture a quarter turn.
            int source = (corner + turns) % 4;
            data[v * 4] = CORNER_POSITIONS[corner * 2];
            data[v * 4 + 1] = CORNER_POSITIONS[corner * 2 + 1];
            data[v * 4 + 2] = uv[source * 2];
            data[v * 4 + 3] = uv[source * 2 + 1];
        }
        m_Vertices.position(0);
        m_Vertices.put(data);
        m_Vertices.position(0);
    }
}
