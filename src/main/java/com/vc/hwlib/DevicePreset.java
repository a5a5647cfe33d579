/*
 * Holds per-device tuning flags and video codec states, prefilled with this device's Build
 * identifiers, as public fields that callers can overwrite. Codec lookups map a FOURCC type to the
 * VP8 or H.264 encoder or decoder field. setVCodeAvailable fills a slot only where none is set
 * yet, and getSystemProperty reads system properties by running getprop.
 */
package com.vc.hwlib;

import android.os.Build;
import android.text.TextUtils;

import com.vc.hwlib.codec.CodecState;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class DevicePreset {
    private final static String TAG = "DevicePreset";
    private final static int HWENCSTEPS_MIN = 0;
    private final static int HWENCSTEPS_MAX = 7;
    private final static int ECHO_OFFSET_MIN = -1500;
    private final static int ECHO_OFFSET_MAX = 1500;
    private final static int CAMERA_API_MAX = 2;

    public String MANUFACTURER = android.os.Build.MANUFACTURER;
    public String PLATFORM = android.os.Build.BOARD;
    public String MODEL = android.os.Build.MODEL;

    public boolean IGNORE_PROXIMITY = false;        //ignore proximity sensor
    public boolean FORCE_AEC = false;               //force turn on AEC
    public int HW_ENC_STEP = 0;
    public boolean MAX_WINDOW_GEOMETRY = false;
    public int ECHO_OFFSET = 0;                     //echo offset (in ms)
    public boolean CHECK_BAD_ECHO = false;
    public boolean USE_TV_MODE = false;             //use tv interface mode
    public boolean USE_REMAP_KEY = false;
    public boolean DONT_USE_LIBUVC = false;         //dont use usb-video capturer (use internal camera capturer)

    /**
     * Codec names to skip; null means no codec is ignored.
     */
    public String[] IGNORE_LIST;

    /**
     * 0 is the unset value that setVCodeAvailable replaces with 2; any other value is kept.
     */
    public int VP8_ENC = 0;
    public int VP8_DEC = 0;
    public int H264_ENC = 0;
    public int H264_DEC = 0;

    public int VP8_DEC_FMT = 0;
    public int H264_DEC_FMT = 0;

    public boolean VP8_DEC_SURFACE = false;
    public boolean H264_DEC_SURFACE = false;

    /**
     * Uses an exact, case-sensitive match against each entry; a null codecName throws unless the
     * list is null or empty.
     */
    public final boolean isVideoCodecIgnored(String codecName) {
        if (IGNORE_LIST == null) return false;
        for (int i = 0; i < IGNORE_LIST.length; i++) {
            if (codecName.equals(IGNORE_LIST[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each case returns in both branches, so there is no fall-through; any other type gives 0.
     */
    public final int getVCodecState(int type, boolean isEncoder) {
        switch (type) {
            case CodecState.VP8_FOURCC:
                if (isEncoder) {
                    return VP8_ENC;
                } else {
                    return VP8_DEC;
                }


            case CodecState.h264_FOURCC:
                if (isEncoder) {
                    return H264_ENC;
                } else {
                    return H264_DEC;
                }
        }

        return 0;
    }

    /**
     * A null result from a failed getprop counts as empty, so that case gives false.
     */
    public boolean isMIUI() {
        return (!TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name")));
    }

    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        java.lang.Process p = null;
        try {
            // The single-string exec splits on whitespace. Only the first output line is returned,
            // and the result is null if getprop cannot run or prints nothing.
            p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            return null;
        }
        finally {
            // Runs on both paths; closing an already closed reader has no effect.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (p != null) {
                p.destroy();
            }
        }
        return line;
    }

    /**
     * VP8_ENC at 0 becomes 2 and VP8_ENC at 1 stays 1; unknown types change nothing.
     */
    public final void setVCodeAvailable(int type, boolean isEncoder) {
        switch (type) {
            case CodecState.VP8_FOURCC:
                if (isEncoder) {
                    if (VP8_ENC == 0) {
                        VP8_ENC = 2;
                    }
                } else {
                    if (VP8_DEC == 0) {
                        VP8_DEC = 2;
                    }
                }
                break;

            case CodecState.h264_FOURCC:
                if (isEncoder) {
                    if (H264_ENC == 0) {
                        H264_ENC = 2;
                    }
                } else {
                    if (H264_DEC == 0) {
                        H264_DEC = 2;
                    }
                }
                break;
        }
    }
}
