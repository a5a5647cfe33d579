/*
 * Converts a frame of YUV video held in system memory into RGB on the GPU by uploading its luma
 * and chroma as two 2D textures and drawing a textured quad whose fragment shader does the color
 * conversion. UpdateBuffer copies a frame into two byte buffers under m_Lock and marks it dirty;
 * UpdateTextureInternal then creates or refreshes the two textures from those buffers;
 * RenderInternal binds them to units 0 and 1 and draws. The format passed to the constructor picks
 * both the chroma texture layout and the shader, so the two always agree.
 */
package com.vc.hwlib.video;

import android.graphics.ImageFormat;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import static android.opengl.GLES20.*;

public class VideoTextureYUV extends VideoTexture
{
    @SuppressWarnings("unused")
    private static final String LOG_TAG = "VideoTextureYUV";

    /**
     * Semi-planar chroma with U first: with a luminance-alpha texture the first byte of each pair
     * reads back in r and the second in a, so r is U and a is V. Luma has 0.0625 subtracted and is
     * scaled by 1.1643 before the matrix is applied.
     */
    private static final String FRAGMENT_NV12 =
            "precision highp float;\n" +
                    "uniform sampler2D u_Texture;\n" +
                    "uniform sampler2D u_Texture_uv;\n" +
                    "varying highp vec2 v_TexCoords;\n" +
                    "void main()\n" +
                    "{\n" +
                    "highp vec3 yuv;\n" +
                    "highp vec3 rgb;\n" +
                    "highp vec2 uvcoord = v_TexCoords;\n" +
                    "yuv.x = texture2D(u_Texture, v_TexCoords).r;\n" +
                    "yuv.yz = texture2D(u_Texture_uv, v_TexCoords).ra - vec2(0.5, 0.5);\n" +
                    "yuv.x = 1.1643 * (yuv.x - 0.0625);\n" +
                    "rgb.x = yuv.x + 1.5958 * yuv.z;\n" +
                    "rgb.y = yuv.x - 0.39173 * yuv.y - 0.81290 * yuv.z;\n" +
                    "rgb.z = yuv.x + 2.017 * yuv.y;\n" +
                    "gl_FragColor = vec4(rgb, 1.0);\n" +
                    "}";

    /**
     * Same as the NV12 shader but with chroma bytes in V, U order, so swizzling with ar instead of
     * ra puts U in yuv.y and V in yuv.z.
     */
    private static final String FRAGMENT_NV21 =
            "precision highp float;\n" +
                    "uniform sampler2D u_Texture;\n" +
                    "uniform sampler2D u_Texture_uv;\n" +
                    "varying highp vec2 v_TexCoords;\n" +
                    "void main()\n" +
                    "{\n" +
                    "highp vec3 yuv;\n" +
                    "highp vec3 rgb;\n" +
                    "highp vec2 uvcoord = v_TexCoords;\n" +
                    "yuv.x = texture2D(u_Texture, v_TexCoords).r;\n" +
                    "yuv.yz = texture2D(u_Texture_uv, v_TexCoords).ar - vec2(0.5, 0.5);\n" +
                    "yuv.x = 1.1643 * (yuv.x - 0.0625);\n" +
                    "rgb.x = yuv.x + 1.5958 * yuv.z;\n" +
                    "rgb.y = yuv.x - 0.39173 * yuv.y - 0.81290 * yuv.z;\n" +
                    "rgb.z = yuv.x + 2.017 * yuv.y;\n" +
                    "gl_FragColor = vec4(rgb, 1.0);\n" +
                    "}";

    /**
     * Planar chroma sits in one luminance texture of width/2 by height, with the U plane in the
     * top half and the V plane in the bottom half. Halving y samples U; adding 0.5 to that samples
     * V at the same spot. At 640x480 each plane is 320x240, filling rows 0 to 239 and 240 to 479.
     */
    private static final String FRAGMENT_YUV =
            "precision highp float;\n" +
                    "uniform sampler2D u_Texture;\n" +
                    "uniform sampler2D u_Texture_uv;\n" +
                    "varying highp vec2 v_TexCoords;\n" +
                    "void main()\n" +
                    "{\n" +
                    "highp vec3 yuv;\n" +
                    "highp vec3 rgb;\n" +
                    "yuv.x = texture2D(u_Texture, v_TexCoords).r;\n" +
                    "highp vec2 ucoord = v_TexCoords;\n" +
                    "ucoord.y = ucoord.y * 0.5;\n" +
                    "yuv.y = texture2D(u_Texture_uv, ucoord).r - 0.5;\n" +
                    "highp vec2 vcoord = ucoord;\n" +
                    "vcoord.y = vcoord.y + 0.5;\n" +
                    "yuv.z = texture2D(u_Texture_uv, vcoord).r - 0.5;\n" +
                    "yuv.x = 1.1643 * (yuv.x - 0.0625);\n" +
                    "rgb.x = yuv.x + 1.5958 * yuv.z;\n" +
                    "rgb.y = yuv.x - 0.39173 * yuv.y - 0.81290 * yuv.z;\n" +
                    "rgb.z = yuv.x + 2.017 * yuv.y;\n" +
                    "gl_FragColor = vec4(rgb, 1.0);\n" +
                    "}";

    private ByteBuffer          m_ByteBufferUV;
		private int                 m_TextureUV       = 0;
    // Format for NV12/NV21 formats is GL_LUMINANCE_ALPHA
    // Format for YUV is GL_LUMINANCE
    private int                 m_TexUVFormat     = GL_LUMINANCE;
    private int                 m_Format;
    /**
     * Half the frame width, used as the chroma texture width in texels.
     */
    private int                 m_Width2        = 0;

    public VideoTextureYUV(int format)
    {
      super(0, GL_TEXTURE_2D);
      m_Format = format;
      if (IsNV12() || IsNV21())
        m_TexUVFormat = GL_LUMINANCE_ALPHA;
    }

    private boolean IsNV12()
    {
      return m_Format == VideoFormat.FCC_NV12;
    }

    private boolean IsNV21()
    {
      return m_Format == ImageFormat.NV21;
    }

    @Override
    protected boolean CreateShader()
    {
			m_Shader = new VideoShaderYUV();
      // NV12 and NV21 each get their own shader; any other format uses the planar shader.
      String fragmentShader = IsNV12() ? FRAGMENT_NV12 : IsNV21() ? FRAGMENT_NV21 : FRAGMENT_YUV;
			if (!m_Shader.CreateFullShader("attribute vec2 a_Position;\n" +
					"attribute vec2 a_TexCoords;\n" +
					"varying vec2 v_TexCoords;\n" +
					"void main()\n" +
					"{\n" +
					"v_TexCoords = a_TexCoords;\n" +
					"gl_Position = vec4(a_Position, 0.0, 1.0);\n" +
					"gl_PointSize = 1.0;\n" +
					"}", fragmentShader))
			{
				m_Shader = null;
				return false;
			}
			return true;		
    }

    @Override
    protected void RenderInternal()
    {
			// Drawing is skipped until UpdateTextureInternal has created both textures, and again
			// after DestroyTexture has released them.
			if (m_Texture == 0 || m_TextureUV == 0)
				return;
			glActiveTexture(GL_TEXTURE0);				
			glUseProgram(m_Shader.GetProgram());

			int texLoc = m_Shader.GetUTexture();
			if (texLoc != -1)
			{
 				glBindTexture(m_TexType, m_Texture);
				glUniform1i(texLoc, 0);	
			}
			// The chroma sampler is tied to unit 1; unit 0 is made active again afterwards so
			// later binds in other code land on unit 0.
			texLoc = ((VideoShaderYUV)m_Shader).GetUTextureUV();
			glActiveTexture(GL_TEXTURE1);
			if (texLoc != -1)
			{
 				glBindTexture(m_TexType, m_TextureUV);
				glUniform1i(texLoc, 1);	
			}
			glActiveTexture(GL_TEXTURE0);				

			int aPosLoc = m_Shader.GetAPosition();
			int aTexLoc = m_Shader.GetATexCoords();

			// Interleaved vertices: 2 position floats + 2 texcoord floats, 16 bytes stride
			m_Vertices.position(0);
			GLES20.glVertexAttribPointer(aPosLoc, 2, GLES20.GL_FLOAT, false, 16, m_Vertices);
			GLES20.glEnableVertexAttribArray(aPosLoc);
	
			// Moving the buffer two floats in makes the same 16-byte stride read the texture
			// coordinates that follow each position.
			m_Vertices.position(2);
			GLES20.glVertexAttribPointer(aTexLoc, 2, GLES20.GL_FLOAT, false, 16, m_Vertices);
			GLES20.glEnableVertexAttribArray(aTexLoc);
	
			GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }
    
    @Override
		protected void CheckByteBuffer(int len)
		{
			super.CheckByteBuffer(len);
			// The chroma buffer is half the luma size and is reallocated only when too small. For
			// 640x480, 307200 luma bytes need 153600 chroma bytes.
			int len2 = len >> 1;
			if (m_ByteBufferUV == null || m_ByteBufferUV.capacity() < len2)
				m_ByteBufferUV = ByteBuffer.allocate(len2).order(ByteOrder.nativeOrder());
		}

		@Override
		public void UpdateBuffer(byte[] data, int width, int height)
		{
			synchronized (m_Lock)
			{
				m_Width = width;
				m_Height = height;
				// The chroma copy is width/2 times height bytes. At 640x480 that is 153600, equal
				// to the two quarter-size planes or the interleaved UV plane.
				m_Width2 = width >> 1;
				int len = m_Width * m_Height;
				CheckByteBuffer(len);
				m_ByteBuffer.position(0);
				m_ByteBufferUV.position(0);
				m_ByteBuffer.put(data, 0, len);
				m_ByteBufferUV.put(data, len, m_Width2 * m_Height);
				m_Dirty = true;
			}
		}

	  @Override
		protected void DestroyTexture()
		{
			super.DestroyTexture();
			if (m_TextureUV != 0)
			{
				int[] texture = new int[1];
				texture[0] = m_TextureUV;
				GLES20.glDeleteTextures(1, texture, 0);
				// Zeroing the name stops RenderInternal from drawing with a deleted texture.
				m_TextureUV = 0;
			}
		}

	  @Override
	  public byte[] ReadData()
	  {
	  	// Returns whatever RenderAndReadData produces.
	  	return RenderAndReadData();
	  }

		@Override
		protected void UpdateTextureInternal()
		{
			if (m_ByteBufferUV == null)
				return;
			m_ByteBufferUV.position(0);
      // Luminance-alpha texels hold two bytes each, so interleaved chroma needs only half the
      // rows. At 640x480 that is 320x240 texels of two bytes, or 320x480 single-byte texels for
      // planar data, 153600 bytes either way.
      int height2 = m_TexUVFormat == GL_LUMINANCE_ALPHA ? (m_Height >> 1) : m_Height;
			if (m_Texture == 0 && m_Width > 0 && m_Height > 0)
			{
	      int[] textures = new int[2];
				glActiveTexture(GL_TEXTURE0);
				GLES20.glGenTextures(2, textures, 0);
				m_Texture = textures[0];
				glBindTexture(GL_TEXTURE_2D, m_Texture);
		    // Nearest minification avoids a mipmapped filter, which would leave this single-level
		    // texture incomplete in OpenGL ES 2.0.
		    glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
				glTexImage2D(GL_TEXTURE_2D, 0, GL_LUMINANCE, m_Width, m_Height, 0, GL_LUMINANCE, GL_UNSIGNED_BYTE, m_ByteBuffer);

				m_TextureUV = textures[1];
				glBindTexture(GL_TEXTURE_2D, m_TextureUV);
		    glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
				// The chroma texture is created once at the first frame's size; later frames only
				// overwrite it.
				glTexImage2D(GL_TEXTURE_2D, 0, m_TexUVFormat, m_Width2, height2, 0, m_TexUVFormat, GL_UNSIGNED_BYTE, m_ByteBufferUV);
				glFlush();
			}
			else
			{
				// Existing textures are refreshed in place with glTexSubImage2D, which writes only
				// inside the size they were created with.
				glBindTexture(GL_TEXTURE_2D, m_Texture);
				glTexSubImage2D(GL_TEXTURE_2D, 0, 0, 0, m_Width, m_Height, GL_LUMINANCE, GL_UNSIGNED_BYTE, m_ByteBuffer);

				glBindTexture(GL_TEXTURE_2D, m_TextureUV);
				glTexSubImage2D(GL_TEXTURE_2D, 0, 0, 0, m_Width2, height2, m_TexUVFormat, GL_UNSIGNED_BYTE, m_ByteBufferUV);
				glFlush();
			}
		}
}
