/*
 * Builds and owns one OpenGL ES 2.0 program. CreateFullShader compiles the vertex and fragment
 * sources with CreateShader, then Compile links them into m_Program and deletes the shader
 * objects. On success Register looks up the a_Position, a_TexCoords and u_Texture locations that
 * the getters return; on link failure Destroy frees the program. Every GL call here needs a GL
 * context current on the calling thread.
 */
package com.vc.hwlib.video;

import android.opengl.GLES20;
import android.util.Log;

public class VideoShader {

    private static final String LOG_TAG = "VideoShader";
    protected int m_Program = 0;

    protected int m_APosition = -1;
    protected int m_ATexCoords = -1;
    protected int m_UTexture = -1;

    public boolean CreateFullShader(String vshader, String fshader) {
        int[] shaders = new int[ 2 ];
        shaders[ 0 ] = CreateShader(GLES20.GL_VERTEX_SHADER, vshader);
        if (shaders[ 0 ] == 0) {
            return false;
        }
        shaders[ 1 ] = CreateShader(GLES20.GL_FRAGMENT_SHADER, fshader);
        if (shaders[ 1 ] == 0) {
            return false;
        }

        return Compile(shaders);
    }

    boolean Compile(int shaders[]) {
        // An existing program is reused, so new shaders are attached to it rather than to a fresh
        // one.
        if (m_Program == 0) {
            m_Program = GLES20.glCreateProgram();
        }

        if (m_Program == 0) {
            return false;
        }

        for (int i = 0; i < shaders.length; i++) {
            GLES20.glAttachShader(m_Program, shaders[ i ]);
        }

        GLES20.glLinkProgram(m_Program);
        int[] linkStatus = new int[ 1 ];
        GLES20.glGetProgramiv(m_Program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        boolean error = (linkStatus[ 0 ] == 0);
        if (error) {
            Log.e(LOG_TAG, "Link error: " + GLES20.glGetProgramInfoLog(m_Program));
        }

        // Deleting after linking is allowed because attached shaders are only flagged for deletion
        // and the linked program keeps working.
        for (int i = 0; i < shaders.length; i++) {
            if (shaders[ i ] != 0) {
                GLES20.glDeleteShader(shaders[ i ]);
            }
        }
        // Destroy resets m_Program to 0, so the next Compile creates a new program.
        if (error)
            Destroy();
        else
            Register();
        return !error;
    }

    public void Destroy() {
        if (m_Program != 0) {
            GLES20.glDeleteProgram(m_Program);
            m_Program = 0;
        }
    }

    protected void Register() {
        // GL returns -1 for a name that is missing or was optimized out of the linked program.
        m_APosition = GLES20.glGetAttribLocation(m_Program, "a_Position");
        m_ATexCoords = GLES20.glGetAttribLocation(m_Program, "a_TexCoords");

        m_UTexture = GLES20.glGetUniformLocation(m_Program, "u_Texture");
    }

    public int GetProgram() {
        return m_Program;
    }

    public int GetAPosition() {
        return m_APosition;
    }

    public int GetATexCoords() {
        return m_ATexCoords;
    }

    public int GetUTexture() {
        return m_UTexture;
    }


    /**
     * Returns a compiled shader handle, or 0 if creation or compilation fails, logging the compile
     * log before deleting the failed shader.
     */
    public static int CreateShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        if (shader == 0)
            return 0;

        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[ 1 ];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);

        if (compiled[ 0 ] == 0) {
            Log.e(LOG_TAG, "Could not compile shader " + type + ":");
            Log.e(LOG_TAG, "\t" + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

}
