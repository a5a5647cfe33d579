/*
 * Immutable preview of a file: raw image bytes, stored as given, plus pixel width, height and a
 * MIME type string. The byte-array constructor decodes the MIME type from UTF-8, and
 * getMimeTypeUTF8 encodes it back.
 */
package com.vc.jnilib.data;

import com.vc.utils.txt.FormatHelper;

public class FilePreviewJni
{
    FilePreviewJni(byte[] image, int width, int height, String mime_type)
    {
        this.image = image;
        this.width = width;
        this.height = height;
        this.mime_type = mime_type;
    }

    FilePreviewJni(byte[] image, int width, int height, byte[] mime_type)
    {
        this.image = image;
        this.width = width;
        this.height = height;
        this.mime_type = FormatHelper.fromUTF8(mime_type);
    }

    public byte[] getMimeTypeUTF8()
    {
        return FormatHelper.toUTF8(mime_type);
    }

    public final String mime_type;
    public final byte[] image;
    public final int width;
    public final int height;
}
