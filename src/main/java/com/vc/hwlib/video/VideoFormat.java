/*
 * Describes one pixel or stream format code together with the frame sizes it supports and a
 * frame-rate range for each size, kept as parallel arrays where index i of each belongs together.
 * It can be built from finished arrays or from parallel width, height and rate arrays.
 * FormatToString turns the code into a readable name for toString and GetLogInfo.
 */
package com.vc.hwlib.video;

import android.graphics.ImageFormat;
import android.graphics.PixelFormat;

class VideoFormat {

    /**
     * Extra integer format codes matched in FormatToString next to the Android ImageFormat and
     * PixelFormat constants.
     */
    public static final int FCC_MJPG = 1196444237;
    public static final int FCC_H264 = 875967048;
    public static final int FCC_YUY2 = 844715353;
    public static final int FCC_NV12 = 842094158;

    private int m_Format;
    private VideoSize m_Sizes[];
    private FrameRate m_FrameRate[];

    VideoFormat(int format, VideoSize sizes[], FrameRate rates[]) {
        m_Format = format;
        m_Sizes = sizes;
        m_FrameRate = rates;
    }

    /**
     * All four arrays are read at every index below widths.length, so each must be at least that
     * long or this throws ArrayIndexOutOfBoundsException; an empty widths array gives empty size
     * and rate arrays.
     */
    VideoFormat(int format, int widths[], int heights[], int minrate[], int maxrate[]) {
        m_Format = format;

        int length = widths.length;
        m_Sizes = new VideoSize[ length ];
        m_FrameRate = new FrameRate[ length ];

        for (int i = 0; i < length; i++) {
            m_Sizes[ i ] = new VideoSize(widths[ i ], heights[ i ]);
            m_FrameRate[ i ] = new FrameRate();
            m_FrameRate[ i ].min = minrate[ i ];
            m_FrameRate[ i ].max = maxrate[ i ];
        }
    }

    /**
     * Case labels in a switch must be distinct, so these constants cannot share a value; FCC_YUY2
     * and ImageFormat.YUY2 both yield "YUY2", and any unmatched code yields "UNKNOWN".
     */
    public static String FormatToString(int format) {
        switch (format) {
            case ImageFormat.DEPTH16:
                return "DEPTH16";
            case ImageFormat.DEPTH_POINT_CLOUD:
                return "DEPTH_POINT_CLOUD";
            case PixelFormat.RGBA_8888:
                return "RGBA_8888";
            case PixelFormat.RGBX_8888:
                return "RGBX_8888";
            case PixelFormat.RGB_888:
                return "RGB_888";
            case ImageFormat.JPEG:
                return "JPEG";
            case ImageFormat.NV16:
                return "NV16";
            case ImageFormat.NV21:
                return "NV21";
            case ImageFormat.PRIVATE:
                return "PRIVATE";
            case ImageFormat.RAW10:
                return "RAW10";
            case ImageFormat.RAW_PRIVATE:
                return "RAW_PRIVATE";
            case ImageFormat.RAW_SENSOR:
                return "RAW_SENSOR";
            case ImageFormat.RGB_565:
                return "RGB_565";

            case ImageFormat.YUV_420_888:
                return "YUV_420_888";
            case ImageFormat.YUV_422_888:
                return "YUV_422_888";
            case FCC_NV12:
                return "NV12";
            case FCC_YUY2:
            case ImageFormat.YUY2:
                return "YUY2";
            case ImageFormat.YV12:
                return "YV12";

            case FCC_H264:
                return "H264";
            case FCC_MJPG:
                return "MJPG";

            default:
                return "UNKNOWN";
        }
    }

    public int GetFormat() {
        return m_Format;
    }

    public VideoSize[] GetSizes() {
        return m_Sizes;
    }

    /**
     * An index at or past the rate array length returns a new default VideoSize instead of
     * throwing, but a negative index still throws.
     */
    public VideoSize GetSize(int index) {
        return (index >= m_FrameRate.length) ? new VideoSize() : m_Sizes[ index ];
    }

    /**
     * Same fallback as GetSize: an out-of-range index gives a FrameRate with min and max of 0.
     */
    public FrameRate GetFrameRate(int index) {
        return (index >= m_FrameRate.length) ? new FrameRate() : m_FrameRate[ index ];
    }

    public FrameRate[] GetFrameRates() {
        return m_FrameRate;
    }

    /**
     * Emits one tab-indented line per size, for example "NV12:" then "<size> @ [15, 30]"; the rate
     * array must be at least as long as the size array.
     */
    public String GetLogInfo() {
        String result = FormatToString(m_Format) + ":";
        for (int i = 0; i < m_Sizes.length; i++) {
            result += "\n\t\t" + m_Sizes[ i ].toString() + " @ [" + m_FrameRate[ i ].min + ", " + m_FrameRate[ i ].max +"]";
        }
        return result;
    }
    @Override
    public String toString() {
        return FormatToString(m_Format);
    }

    /**
     * Minimum and maximum frame rate for one size; both stay 0 when not set.
     */
    public static class FrameRate {
        public long min = 0;
        public long max = 0;
    }
}
